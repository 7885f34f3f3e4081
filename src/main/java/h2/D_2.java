package h2;

import chain.DelayedChain;

import observers.Observer;

import sources.DelayedTask;

/**
 * A task shaped around its source, with DelayedTask's kinds: 0 the first item of an observable
 * (argument: default, null fails when empty), 1 subscribes to the source only after the argument
 * task succeeded, 4 replaces an error with the argument.
 */
public final class D_2 extends DelayedChain {
    public final int kind;
    public final Object source;
    public final Object argument;

    public D_2(int kind, Object source, Object argument) {
        this.kind = kind;
        this.source = source;
        this.argument = argument;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        new DelayedTask(kind, source, argument).subscribe(observer);
    }
}
