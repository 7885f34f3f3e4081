package executors;

import app.netutil.NetworkUtil;

import disposables.Disposable;
import disposables.ReferenceDisposable;

/**
 * A runnable whose delay runs on another scheduler: reference holds that timer, so disposing this
 * task cancels the timer and keeps the runnable from running.
 */
public final class DelayedTask implements Runnable, Disposable {
    public final Runnable runnable;
    public final ReferenceDisposable reference = new ReferenceDisposable();
    public volatile boolean disposed;

    public DelayedTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (disposed) {
            return;
        }
        try {
            runnable.run();
        } catch (Throwable error) {
            NetworkUtil.reportUndeliverable(error);
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        reference.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
