package app.flow;

import app.reactive.ObservableSource;

import chain.DelayedChain;

import observers.Observer;

import sources.DelayedTask;

/**
 * A task with the first value of a flowable (it fails with NoSuchElementException if none comes).
 */
public final class Publisher extends DelayedChain {
    public final DelayedTask delegate;

    public Publisher(ObservableSource source) {
        this.delegate = new DelayedTask(0, source, null);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        delegate.subscribe(observer);
    }
}
