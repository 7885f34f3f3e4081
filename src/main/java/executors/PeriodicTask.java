package executors;

import disposables.Disposable;

import app.netutil.NetworkUtil;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A periodic runnable handed to a ScheduledExecutorService; disposing cancels its future. If a run
 * throws, the task disposes itself and the error is reported.
 */
public final class PeriodicTask extends AtomicReference implements Runnable, Disposable {
    public static final FutureTask DISPOSED = new FutureTask(() -> null);

    public final Runnable runnable;
    public final boolean interruptOnCancel;
    public volatile Thread runner;

    public PeriodicTask(Runnable runnable, boolean interruptOnCancel) {
        this.runnable = runnable;
        this.interruptOnCancel = interruptOnCancel;
    }

    @Override
    public void run() {
        runner = Thread.currentThread();
        try {
            runnable.run();
        } catch (Throwable error) {
            dispose();
            NetworkUtil.reportUndeliverable(error);
            throw error;
        } finally {
            runner = null;
        }
    }

    /** Stores the future of the schedule; one that arrives after dispose is cancelled at once. */
    public void setFuture(Future future) {
        for (;;) {
            Object current = get();
            if (current == DISPOSED) {
                future.cancel(interruptOnCancel && runner != Thread.currentThread());
                return;
            }
            if (compareAndSet(current, future)) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        Object current = getAndSet(DISPOSED);
        if (current != DISPOSED && current != null) {
            ((Future) current).cancel(interruptOnCancel && runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == DISPOSED;
    }
}
