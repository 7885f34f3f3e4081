/*
 * The task's state is its AtomicReference value. It starts as null, becomes the executor's future,
 * and ends at FINISHED or DISPOSED. run, setFuture and dispose race through compareAndSet, so
 * whichever of dispose and the future arrives second still cancels the future. A task that has
 * finished is never cancelled.
 */
package executors;

import app.netutil.NetworkUtil;

import disposables.Disposable;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A runnable handed to an ExecutorService once; disposing cancels its future, and a future that
 * arrives after dispose is cancelled at once. An error of the runnable is reported.
 */
public final class ExecutorFutureTask extends AtomicReference implements Runnable, Disposable {
    /**
     * These sentinel futures are never run. They are compared only by identity.
     */
    public static final FutureTask FINISHED = new FutureTask(() -> null);
    public static final FutureTask DISPOSED = new FutureTask(() -> null);

    public final Runnable runnable;
    public final boolean interruptOnCancel;
    public volatile Thread runner;

    public ExecutorFutureTask(Runnable runnable, boolean interruptOnCancel) {
        this.runnable = runnable;
        this.interruptOnCancel = interruptOnCancel;
    }

    @Override
    public void run() {
        runner = Thread.currentThread();
        try {
            runnable.run();
        } catch (Throwable error) {
            NetworkUtil.reportUndeliverable(error);
        } finally {
            // Once FINISHED is set, a late setFuture discards its future and dispose does nothing.
            lazySet(FINISHED);
            runner = null;
        }
    }

    /**
     * Loops because run or dispose may change the value between get and compareAndSet.
     */
    public void setFuture(Future future) {
        for (;;) {
            Object current = get();
            if (current == FINISHED) {
                return;
            }
            if (current == DISPOSED) {
                // Interrupts only when asked to, and never from the task's own thread, so a
                // runnable that disposes itself is not interrupted.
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
        Object current = get();
        // compareAndSet picks one winner among racing disposers. A null prior value means no
        // future yet, and setFuture will cancel that future when it arrives.
        if (current != FINISHED && current != DISPOSED && compareAndSet(current, DISPOSED) && current != null) {
            ((Future) current).cancel(interruptOnCancel && runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        Object current = get();
        return current == FINISHED || current == DISPOSED;
    }
}
