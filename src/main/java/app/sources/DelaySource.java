/*
 * Delays a source on the scheduler or acts as a one-shot timer, chosen by kind when an observer
 * subscribes. The timer path, built by timer with a null source, emits 0L after the time and then
 * completes on one worker. Every other kind hands the source, time, unit and scheduler to a
 * TimeoutSource with kind 0.
 */
package app.sources;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import reactive.ConnectionListenHelper;

import rx.observable.TimeoutSource;

import java.util.concurrent.TimeUnit;

/**
 * A source shifted in time, on the scheduler. kind 1: the values of the source, each delivered
 * the time later; 2 (timer): 0L once after the time, then completion.
 */
public final class DelaySource extends Stream {
    public final ObservableSource source;
    public final long time;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;
    public final int kind;

    public DelaySource(ObservableSource source, long time, TimeUnit unit, ConnectionListenHelper scheduler, int kind) {
        this.source = source;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.kind = kind;
    }

    public static DelaySource timer(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new DelaySource(null, time, unit, scheduler, 2);
    }

    @Override
    public void subscribeInternal(Observer observer) {
        if (kind == 2) {
            reactive.Worker worker = scheduler.createWorker();
            // The worker is the observer's disposable, so disposing it before the time cancels the
            // scheduled emission.
            observer.onSubscribe(worker);
            worker.schedule(() -> {
                observer.onNext(0L);
                observer.onComplete();
                // Each subscription creates its own worker, so it is released once the timer has
                // completed.
                worker.dispose();
            }, time, unit);
            return;
        }
        // Reached for every kind other than 2, so source must be non-null here.
        new TimeoutSource(source, time, unit, scheduler, 0).subscribe(observer);
    }
}
