package schedulers;

import app.concurrent.NamedThreadFactory;
import app.scheduling.MainThreadSchedulers;
import app.scheduling.PlatformScheduler;

import java.util.concurrent.Executors;

/**
 * The shared schedulers. io: a pool for blocking work; computation: one thread per processor;
 * background and timer: one thread each; main: the main Looper. The other names are the same
 * schedulers under the names callers use.
 */
public final class Threads {
    public static final PlatformScheduler io = new PlatformScheduler(1,
            Executors.newScheduledThreadPool(Math.max(4, Runtime.getRuntime().availableProcessors() * 2), new NamedThreadFactory("RxCachedThreadScheduler-", 0)));
    public static final PlatformScheduler computation = new PlatformScheduler(1,
            Executors.newScheduledThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()), new NamedThreadFactory("RxComputationThreadPool-", 0)));
    public static final PlatformScheduler background = new PlatformScheduler(1,
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RxBackgroundScheduler", 2)));
    public static final PlatformScheduler timer = new PlatformScheduler(1,
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RxTimerScheduler", 2)));
    public static final PlatformScheduler main = MainThreadSchedulers.mainThread;

    public static final PlatformScheduler IO = io;
    public static final PlatformScheduler ioScheduler = io;
    public static final PlatformScheduler executor = io;
    public static final PlatformScheduler COMPUTATION = computation;
    public static final PlatformScheduler DEFAULT = computation;
    public static final PlatformScheduler scheduler = computation;
    public static final PlatformScheduler BACKGROUND = background;
    public static final PlatformScheduler observeScheduler = background;

    private Threads() {
    }
}
