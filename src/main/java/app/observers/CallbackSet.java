package app.observers;

import app.functional.ObjectConsumer;

/** The side callback of a peek step (doOnNext / doOnError): AttachAction calls it before passing the signal on. */
public final class CallbackSet {
    public final ObjectConsumer callback;

    public CallbackSet(ObjectConsumer callback) {
        this.callback = callback;
    }
}
