package reactive;

import disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Runs work in order on one thread or handler of a scheduler; disposing it cancels all work it
 * still holds.
 */
public abstract class Worker implements Disposable {

    public abstract Disposable schedule(Runnable runnable, long delay, TimeUnit unit);

    public Disposable schedule(Runnable runnable) {
        return schedule(runnable, 0L, TimeUnit.NANOSECONDS);
    }

    public long now(TimeUnit unit) {
        return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
}
