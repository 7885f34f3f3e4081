package t2;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A subject: what is given to it (d or onNext) goes to every observer subscribed at that moment.
 * After onError or onComplete it is terminated, and later observers get only that end signal.
 */
public class b_2 extends V1.b_2 implements Observer {
    final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    volatile Throwable error;
    volatile boolean terminated;

    @Override
    public void subscribeInternal(Observer observer) {
        Subscription subscription = new Subscription(observer);
        observer.onSubscribe(subscription);
        subscriptions.add(subscription);
        // A subject that ended meanwhile gives this observer only the end signal.
        if (terminated && subscriptions.remove(subscription) && !subscription.isDisposed()) {
            if (error != null) {
                observer.onError(error);
            } else {
                observer.onComplete();
            }
        }
    }

    /** Emits the value to the current observers. */
    public final void d(Object value) {
        onNext(value);
    }

    /** Same as d(value). */
    public void publish(Object value) {
        onNext(value);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (terminated) {
            disposable.dispose();
        }
    }

    @Override
    public void onNext(Object value) {
        if (value == null) {
            onError(new NullPointerException("onNext called with a null value."));
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (!subscription.isDisposed()) {
                subscription.downstream.onNext(value);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (terminated) {
            app.netutil.NetworkUtil.reportUndeliverable(throwable);
            return;
        }
        error = throwable;
        terminated = true;
        for (Subscription subscription : subscriptions) {
            subscriptions.remove(subscription);
            if (!subscription.isDisposed()) {
                subscription.downstream.onError(throwable);
            }
        }
    }

    @Override
    public void onComplete() {
        if (terminated) {
            return;
        }
        terminated = true;
        for (Subscription subscription : subscriptions) {
            subscriptions.remove(subscription);
            if (!subscription.isDisposed()) {
                subscription.downstream.onComplete();
            }
        }
    }

    /** One observer's place in the subject; disposing it removes the observer. */
    final class Subscription extends AtomicBoolean implements W1.b_2 {
        final Observer downstream;

        Subscription(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                subscriptions.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
