/*
 * Wraps a task so it can be run and disposed, in one of two modes chosen by kind: a one-shot
 * Runnable posted to a Handler, or a PeriodicRunnable whose failure disposes an owning Worker. The
 * volatile disposed flag is written by dispose, read by isDisposed and, in periodic mode, also
 * read by run.
 */
package app.scheduling;

import reactive.Worker;
import disposables.Disposable;

import android.os.Handler;

import tasks.PeriodicRunnable;

import app.netutil.NetworkUtil;

public final class ScheduledRunnable implements Runnable, Disposable {
    public volatile boolean disposed;
    // 0: runnable posted to a Handler; otherwise a periodic task bound to a worker.
    public final int kind;
    public final Object target;
    public final Object payload;

    public ScheduledRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void dispose() {
        switch (kind) {
            // Removing the callback is what stops a still-pending post from running, because run()
            // in this mode does not check disposed.
            case 0:
                ((Handler) target).removeCallbacks(this);
                disposed = true;
                return;
            default:
                disposed = true;
                ((Worker) payload).dispose();
                return;
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (kind) {
            case 0:
                return disposed;
            default:
                return disposed;
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Failures are reported, not rethrown, so a failing task does not throw out onto
                // the Handler's thread.
                try {
                    ((Runnable) payload).run();
                } catch (Throwable e) {
                    NetworkUtil.reportUndeliverable(e);
                }
                return;
            default:
                if (!disposed) {
                    try {
                        ((PeriodicRunnable) target).run();
                    } catch (Throwable error) {
                        // A failing periodic task disposes itself and its Worker before reporting
                        // and rethrowing, so later calls to run() on this object skip the task.
                        dispose();
                        NetworkUtil.reportUndeliverable(error);
                        throw error;
                    }
                }
        }
    }
}
