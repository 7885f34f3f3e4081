package schedulers;

import app.scheduling.PlatformScheduler;

/**
 * The shared schedulers under the names some callers use (see Threads).
 */
public final class Schedulers {
    public static final PlatformScheduler computation = Threads.computation;

    private Schedulers() {
    }
}
