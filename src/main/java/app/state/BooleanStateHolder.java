package app.state;

import app.netutil.NetworkUtil;
import app.rx.core.Stream;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subject: an observable whose values are pushed in by hand (emit and its other names: set,
 * post, dispatch, d...) and
 * multicast to the observers subscribed at that moment. complete and error end it; a later
 * observer then gets only that end.
 */
public class BooleanStateHolder extends Stream {
    public final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
    public volatile boolean terminated;
    public volatile Throwable error;

    @Override
    public void subscribeInternal(Observer observer) {
        Subscription subscription = new Subscription(observer);
        observer.onSubscribe(subscription);
        if (terminated) {
            if (error != null) {
                observer.onError(error);
            } else {
                observer.onComplete();
            }
            return;
        }
        observers.add(subscription);
        if (subscription.disposed) {
            observers.remove(subscription);
        }
    }

    public void emit(Object value) {
        if (value == null) {
            onError(new NullPointerException("onNext called with a null value."));
            return;
        }
        if (terminated) {
            return;
        }
        for (Object o : observers) {
            Subscription s = (Subscription) o;
            if (!s.disposed) {
                s.downstream.onNext(value);
            }
        }
    }

    public void set(Object value) {
        emit(value);
    }

    public void setValue(Object value) {
        emit(value);
    }

    public void update(Object value) {
        emit(value);
    }

    public void publish(Object value) {
        emit(value);
    }

    public void send(Object value) {
        emit(value);
    }

    public void onNext(Object value) {
        emit(value);
    }

    public void onSuccess(Object value) {
        emit(value);
    }

    public void d(Object value) {
        emit(value);
    }

    public void dispatch(Object value) {
        emit(value);
    }

    public void post(Object value) {
        emit(value);
    }

    public void onDecision(Object value) {
        emit(value);
    }

    public void complete() {
        if (terminated) {
            return;
        }
        terminated = true;
        for (Object o : observers) {
            ((Subscription) o).downstream.onComplete();
        }
        observers.clear();
    }

    public void onComplete() {
        complete();
    }

    /** Ends the subject when its owner closes. */
    public void reset() {
        complete();
    }

    public void release() {
        complete();
    }

    public void onError(Throwable t) {
        if (terminated) {
            NetworkUtil.reportUndeliverable(t);
            return;
        }
        error = t;
        terminated = true;
        for (Object o : observers) {
            ((Subscription) o).downstream.onError(t);
        }
        observers.clear();
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    /** One observer's place in the subject; disposing it removes the observer. */
    final class Subscription implements Disposable {
        final Observer downstream;
        volatile boolean disposed;

        Subscription(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            if (!disposed) {
                disposed = true;
                observers.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
