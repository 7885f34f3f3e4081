package app.operators;

import app.chain.Chain;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * Chain under the name some callers use (kind 0: flatMap, 1: map, 2: resume after an error with
 * the task the callback returns, 3: doOnSuccess); it runs a Chain of the same source, callback
 * and kind.
 */
public final class MappedTask extends DelayedChain {
    public final Chain delegate;

    public MappedTask(Task source, Object function, int kind) {
        this.delegate = new Chain(source, function, kind);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        delegate.subscribe(observer);
    }
}
