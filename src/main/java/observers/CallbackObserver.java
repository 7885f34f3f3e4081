package observers;

/**
 * An observer from a value consumer and an error consumer (ConsumerObserver kind 1); disposing it
 * cancels the subscription.
 */
public class CallbackObserver extends ConsumerObserver {
    public CallbackObserver(Object onNext, Object onError) {
        super(1, onNext, onError);
    }
}
