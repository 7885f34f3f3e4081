package app.rx.single;

import app.chain.Chain;
import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

/**
 * A task operator with one callback, kinds as in Chain (1: map); it runs a Chain of the same
 * source, callback and kind.
 */
public final class MappedSingle extends DelayedChain {
    public final Chain delegate;

    public MappedSingle(Task source, Object function, int kind) {
        this.delegate = new Chain(source, function, kind);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        delegate.subscribe(observer);
    }
}
