/*
 * Wraps a runnable for a plain Executor. Its AtomicBoolean value turns true on dispose and after a
 * run, and run does nothing once it is true.
 */
package executors;

import app.netutil.NetworkUtil;

import disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A runnable handed to a plain Executor; once disposed it no longer runs.
 */
public final class ExecutorTask extends AtomicBoolean implements Runnable, Disposable {
    public final Runnable runnable;

    public ExecutorTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // A dispose that races with a run already past this check does not stop that run.
        if (get()) {
            return;
        }
        try {
            runnable.run();
        } catch (Throwable error) {
            // There is no subscriber here to tell, so errors go to reportUndeliverable.
            NetworkUtil.reportUndeliverable(error);
        } finally {
            lazySet(true);
        }
    }

    @Override
    public void dispose() {
        lazySet(true);
    }

    @Override
    public boolean isDisposed() {
        return get();
    }
}
