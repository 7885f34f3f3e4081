package disposal;

import disposables.Disposable;

/**
 * The disposable of work that is already over or never started: always disposed, dispose does
 * nothing.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
