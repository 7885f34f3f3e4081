package i2;

import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

import reactive.ConnectionListenHelper;

/** A task moved to a scheduler: kind 0 subscribes to the source there, 1 delivers the result there. */
public final class j_2 extends DelayedChain {
    public final Task source;
    public final ConnectionListenHelper scheduler;
    public final int kind;

    public j_2(Task source, ConnectionListenHelper scheduler, int kind) {
        this.source = source;
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        (kind == 0 ? source.subscribeOn(scheduler) : source.observeOn(scheduler)).subscribe(observer);
    }
}
