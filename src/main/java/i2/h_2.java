package i2;

import app.chain.Chain;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * A step after a task, with Chain's kinds: 0 flatMap (function gives the next task), 1 map,
 * 2 on error continue with the task the function gives for the throwable.
 */
public final class h_2 extends DelayedChain {
    public final Task source;
    public final Object function;
    public final int kind;

    public h_2(Task source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        new Chain(source, function, kind).subscribe(observer);
    }
}
