package app.observer;

import observers.ConsumerObserver;

/**
 * ConsumerObserver under the name some callers use: kind, success callback, error callback.
 */
public final class TaskObserver extends ConsumerObserver {

    public TaskObserver(int kind, Object onSuccess, Object onError) {
        super(kind, onSuccess, onError);
    }
}
