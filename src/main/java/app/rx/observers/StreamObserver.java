package app.rx.observers;

import observers.ConsumerObserver;

/**
 * ConsumerObserver for observables under the name some callers use: a value callback and an error
 * callback; disposing it cancels the subscription.
 */
public class StreamObserver extends ConsumerObserver {

    public StreamObserver(Object onNext, Object onError) {
        super(onNext, onError);
    }
}
