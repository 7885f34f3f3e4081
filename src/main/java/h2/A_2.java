package h2;

import app.reactive.Observable;
import app.rx.core.Stream;

import observers.Observer;

import reactive.ConnectionListenHelper;

/** Delivers the source's signals on a worker of the scheduler, one at a time and in order. */
public final class A_2 extends Stream {
    public final Observable source;
    public final ConnectionListenHelper scheduler;

    public A_2(Observable source, ConnectionListenHelper scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        source.observeOn(scheduler).subscribe(observer);
    }
}
