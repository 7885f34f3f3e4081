package app.flow;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import rx.observable.TimeoutSource;

import schedulers.Threads;

import java.util.concurrent.TimeUnit;

/** A flowable view of a source (a task's one value, or an observable's values). */
public final class FlowSource extends Stream {
    public final ObservableSource source;

    public FlowSource(ObservableSource source) {
        this.source = source;
    }

    /** Passes a value only after the time has passed without a newer one, timed on the computation scheduler. */
    public FlowSource debounce(long time, TimeUnit unit) {
        return new FlowSource(new TimeoutSource(this, time, unit, Threads.computation, 3));
    }

    @Override
    public void subscribeInternal(Observer observer) {
        source.subscribe(observer);
    }
}
