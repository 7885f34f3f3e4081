package app.async.task;

import app.chain.Chain;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * Chain under the name some callers use (kind 0: flatMap, 1: map, 2: onErrorResumeNext,
 * 3: doOnSuccess); it runs a Chain of the same source, function and kind.
 */
public final class FlatMappedTask extends DelayedChain {
    public final Chain delegate;

    public FlatMappedTask(Task source, Object function, int kind) {
        this.delegate = new Chain(source, function, kind);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        delegate.subscribe(observer);
    }
}
