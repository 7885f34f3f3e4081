package observers;

import disposables.Disposable;

/**
 * Receives the signals of an observable or of a task: onSubscribe first, then any number of onNext
 * and at most one onError or onComplete. A task ends with one onSuccess or one onError.
 */
public interface Observer {

    void onSubscribe(Disposable disposable);

    void onNext(Object value);

    void onError(Throwable error);

    void onComplete();

    /** The one result of a task; observers made only for tasks replace this. */
    default void onSuccess(Object value) {
        onNext(value);
        onComplete();
    }
}
