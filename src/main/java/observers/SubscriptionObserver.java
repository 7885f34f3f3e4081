package observers;

import app.rx.observers.StreamObserver;

/**
 * StreamObserver under the name some callers use.
 */
public final class SubscriptionObserver extends StreamObserver {

    public SubscriptionObserver(Object onNext, Object onError) {
        super(onNext, onError);
    }
}
