package app.async.task;

import app.chain.ChainedTask;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * ChainedTask under the name some callers use (kind 0: map, 1: doOnError, 2: doOnSubscribe,
 * 3: doOnSuccess); it runs a ChainedTask of the same source, callback and kind.
 */
public final class TaskOperator extends DelayedChain {
    public final ChainedTask delegate;

    public TaskOperator(Task source, Object function, int kind) {
        this.delegate = new ChainedTask(source, function, kind);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        delegate.subscribe(observer);
    }
}
