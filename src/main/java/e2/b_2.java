package e2;

import disposal.EmptyDisposable;

import observers.Observer;

/** The flowable that completes at once without a value; K is its one instance. */
public final class b_2 extends V1.b_2 implements p2.d {
    public static final b_2 K = new b_2();

    @Override
    public void subscribeInternal(Observer observer) {
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onComplete();
    }

    @Override
    public Object get() {
        return null;
    }
}
