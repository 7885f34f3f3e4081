package app.scheduling;

import disposables.Disposable;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/**
 * A scheduler under the name some callers use; every concrete scheduler extends the bottom of
 * this line (ConnectionListenHelper > Scheduler > TaskScheduler > WorkScheduler).
 */
public abstract class Scheduler extends ConnectionListenHelper {

    /** Runs the runnable once after the delay. */
    public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        return scheduleDirect(runnable, delay, unit);
    }
}
