package i2;

import app.chain.ChainedTask;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * A side effect on a task, with ChainedTask's kinds: 1 on error, 2 on subscribe (gets the
 * disposable), 3 on success. The result passes unchanged.
 */
public final class d extends DelayedChain {
    public final Task source;
    public final Object function;
    public final int kind;

    public d(Task source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        new ChainedTask(source, function, kind).subscribe(observer);
    }
}
