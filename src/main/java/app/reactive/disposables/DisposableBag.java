package app.reactive.disposables;

import app.rx.group.DisposableGroup;

/**
 * A CompositeDisposable under the name some callers use (same kinds).
 */
public class DisposableBag extends DisposableGroup {
    public DisposableBag(int kind) {
        super(kind);
    }
}
