package d2;

import app.task.Fns;

import observers.Observer;

/** kind 0: runs the action on subscribe and then completes (with Boolean.TRUE), or fails with its error. */
public final class a_2 extends C1.b_2 {
    public final int kind;
    public final Object action;

    public a_2(int kind, Object action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        W1.b_2 handle = new W1.a_2(0);
        observer.onSubscribe(handle);
        try {
            Fns.run(action);
        } catch (Throwable e) {
            if (!handle.isDisposed()) {
                observer.onError(e);
            }
            return;
        }
        if (!handle.isDisposed()) {
            observer.onSuccess(Boolean.TRUE);
        }
    }
}
