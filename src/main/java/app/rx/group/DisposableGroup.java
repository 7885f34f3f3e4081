package app.rx.group;

import disposables.CompositeDisposable;

/**
 * A CompositeDisposable under the name some callers use (same kinds).
 */
public class DisposableGroup extends CompositeDisposable {
    public DisposableGroup(int kind) {
        super(kind);
    }
}
