package c2;

import observers.CallbackObserver;

/** An observer from a value consumer and an error consumer; disposing it cancels the subscription. */
public final class f_2 extends CallbackObserver implements W1.b_2 {
    public f_2(Object onNext, Object onError) {
        super(onNext, onError);
    }
}
