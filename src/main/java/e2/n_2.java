/*
 * Subscribes each observer to the source that the mapper returns for the stored value. Any failure
 * while mapping goes straight to the observer instead.
 */
package e2;

import app.reactive.ObservableSource;
import app.task.Fns;

import disposal.EmptyDisposable;

import observers.Observer;

/** The flowable the mapper gives for one known value. */
public final class n_2 extends V1.b_2 {
    public final Object value;
    public final Object mapper;

    public n_2(Object value, Object mapper) {
        this.value = value;
        this.mapper = mapper;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        ObservableSource mapped;
        try {
            // The cast is inside the try, so a result that is not an ObservableSource also reaches
            // onError, as a ClassCastException.
            mapped = (ObservableSource) Fns.apply(mapper, value);
        } catch (Throwable e) {
            // onSubscribe comes before onError so the observer gets its handle even when mapping
            // fails.
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onError(e);
            return;
        }
        mapped.subscribe(observer);
    }
}
