package W1;

import disposables.CompositeDisposable;
import disposables.Disposable;

/** CompositeDisposable under its obfuscated names: c adds, d adds several, e disposes, g clears. */
public final class a_2 extends CompositeDisposable implements b_2 {

    public a_2(int kind) {
        super(kind);
    }

    public final boolean c(Disposable disposable) {
        return add(disposable);
    }

    public final void d(Disposable... items) {
        addAll(items);
    }

    @Override
    public final void e() {
        dispose();
    }

    @Override
    public final boolean f() {
        return isDisposed();
    }

    public final void g() {
        clear();
    }
}
