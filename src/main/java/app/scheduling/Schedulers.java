/*
 * Exposes the main-thread PlatformScheduler under a second name, copied from MainThreadSchedulers
 * during class initialization.
 */
package app.scheduling;

import reactive.ConnectionListenHelper;

public abstract class Schedulers {
    public static final PlatformScheduler scheduler;

    static {
        try {
            PlatformScheduler mainScheduler = MainThreadSchedulers.mainThread;
            // A null value here, or any other failure, goes through Exceptions.propagate and is
            // thrown, which fails class initialization.
            if (mainScheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            } else {
                scheduler = mainScheduler;
            }
        } catch (Throwable th) {
            throw errors.Exceptions.propagate(th);
        }
    }
}
