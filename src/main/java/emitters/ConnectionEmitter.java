package emitters;

import disposables.Disposable;

/**
 * Handed to the body of a created task: it reports the one result (emit, onSuccess or deliver
 * are the same call) or the error. Signals after the first, or after the subscriber disposed, are
 * dropped.
 */
public interface ConnectionEmitter extends tasks.ResultTarget {

    void onSuccess(Object value);

    void onError(Throwable error);

    /** Ties a resource to the emitter: it is disposed when the task ends or is disposed. */
    void setDisposable(Disposable disposable);

    boolean isDisposed();

    default void emit(Object value) {
        onSuccess(value);
    }

    default void deliver(Object value) {
        onSuccess(value);
    }
}
