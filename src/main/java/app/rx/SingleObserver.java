package app.rx;

import observers.Observer;

/**
 * An observer of a task: onSubscribe, then one onSuccess or onError.
 */
public interface SingleObserver extends Observer {
}
