/*
 * A one-shot timer stream: each subscriber gets its own task on the scheduler, which after delay
 * in unit emits 0L and then completes, unless the subscriber's handle was disposed first. The
 * handle's dispose and isDisposed both work through an AtomicReference that is filled with the
 * scheduler's Disposable only after onSubscribe has run.
 */
package app.rx.timer;

import app.resource.ResourceReleaser;
import app.rx.core.Stream;

import disposables.Disposable;

import observers.Cancellable;
import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Emits 0L once the delay has passed on the scheduler, then completes.
 */
public final class TimerFlow extends Stream {
    public final long delay;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;

    public TimerFlow(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    public static TimerFlow timer(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new TimerFlow(delay, unit, scheduler);
    }

    /** Subscribes with a value callback and an error callback; disposing the result stops the timer. */
    public Cancellable attach(Object onNext, Object onError) {
        Cancellable observer = new Cancellable(onNext, onError);
        subscribe(observer);
        return observer;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        // Starts empty and later holds the Disposable that scheduleDirect returns, so the handle
        // can be given out before the task exists.
        AtomicReference task = new AtomicReference();
        Disposable handle = new Disposable() {
            @Override
            public void dispose() {
                ResourceReleaser.dispose(task);
            }

            @Override
            public boolean isDisposed() {
                return ResourceReleaser.isDisposed((Disposable) task.get());
            }
        };
        // onSubscribe comes before scheduling, so the observer holds a handle before the timer can
        // fire.
        observer.onSubscribe(handle);
        // setOnce stores the scheduled task in the shared reference, which both dispose and
        // isDisposed read.
        ResourceReleaser.setOnce(task, scheduler.scheduleDirect(() -> {
            if (!handle.isDisposed()) {
                observer.onNext(0L);
                // Checked again after onNext because the observer may dispose from inside onNext;
                // onComplete is then skipped.
                if (!handle.isDisposed()) {
                    observer.onComplete();
                }
            }
        }, delay, unit));
    }
}
