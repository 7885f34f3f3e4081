package V1;

import disposables.Disposable;

import observers.Observer;

/**
 * Observer of a source with at most one value under its obfuscated names: b(d) on subscribe, c(v)
 * on the value, a() on completion without value, onError. The Observer signals forward to them.
 */
public interface d extends Observer {
    void a();

    void b(W1.b_2 disposable);

    void c(Object value);

    @Override
    default void onSubscribe(Disposable disposable) {
        if (disposable instanceof W1.b_2) {
            b((W1.b_2) disposable);
        } else {
            b(new W1.b_2() {
                @Override
                public void dispose() {
                    disposable.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return disposable.isDisposed();
                }
            });
        }
    }

    @Override
    default void onNext(Object value) {
        c(value);
    }

    @Override
    default void onSuccess(Object value) {
        c(value);
    }

    @Override
    default void onComplete() {
        a();
    }
}
