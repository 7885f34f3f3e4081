package disposables;

import app.reactive.disposables.DisposableBag;

/**
 * A CompositeDisposable under the name some callers use (same kinds).
 */
public class DisposableSet extends DisposableBag {
    public DisposableSet(int kind) {
        super(kind);
    }
}
