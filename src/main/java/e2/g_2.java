/*
 * Emits the ints 0 to count - 1 synchronously on subscribe and checks disposal before each one; a
 * zero or negative count completes at once.
 */
package e2;

import observers.Observer;

/** Emits 0, 1, ... count - 1 and completes. */
public final class g_2 extends V1.b_2 {
    public final int count;

    public g_2(int count) {
        this.count = count;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        W1.a_2 handle = new W1.a_2(0);
        observer.onSubscribe(handle);
        for (int i = 0; i < count && !handle.isDisposed(); i++) {
            observer.onNext(i);
        }
        if (!handle.isDisposed()) {
            observer.onComplete();
        }
    }
}
