package app.state;

/**
 * A subject: an observable whose values are pushed in by hand (emit and its other names: set,
 * post, dispatch, d...) and
 * multicast to the observers subscribed at that moment (the t2.b_2 subject under its readable
 * names). complete and error end it; a later observer then gets only that end.
 */
public class BooleanStateHolder extends subjects.EventSubject {

    public void emit(Object value) {
        onNext(value);
    }

    public void set(Object value) {
        onNext(value);
    }

    public void setValue(Object value) {
        onNext(value);
    }

    public void update(Object value) {
        onNext(value);
    }

    @Override
    public void publish(Object value) {
        onNext(value);
    }

    public void send(Object value) {
        onNext(value);
    }

    @Override
    public void onSuccess(Object value) {
        onNext(value);
    }

    public void dispatch(Object value) {
        onNext(value);
    }

    public void post(Object value) {
        onNext(value);
    }

    public void onDecision(Object value) {
        onNext(value);
    }

    public void complete() {
        onComplete();
    }

    /** Ends the subject when its owner closes. */
    public void reset() {
        onComplete();
    }

    public void release() {
        onComplete();
    }
}
