package app.task;

import disposables.Disposable;

/**
 * An action run once on a worker; MultiTaskRunnable (kind 5) executes it and then disposes the
 * disposable, even when the action throws.
 */
public final class ManagedTask {
    public final Action action;
    public final Disposable disposable;

    public ManagedTask(Action action, Disposable disposable) {
        this.action = action;
        this.disposable = disposable;
    }

    /** The work itself. */
    public interface Action {
        void execute();
    }
}
