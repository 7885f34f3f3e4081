package app.reactive;

import app.netutil.NetworkUtil;
import app.rx.source.ObserveOnSource;

import observers.ConsumerObserver;
import observers.Observer;

import reactive.ConnectionListenHelper;

import rx.observable.TimeoutSource;

import source.FlatMapAll;

import sources.DelayedTask;

import stream.TaskStream;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A source of any number of values: nothing runs until an observer subscribes, and each
 * subscription runs the source again. Concrete sources implement subscribeInternal; every concrete
 * class extends app.rx.core.Stream, the bottom of the line of observable names.
 */
public abstract class Observable extends V1.e_2 implements ObservableSource {

    /** Starts the source for one observer; it must call observer.onSubscribe first. */
    public abstract void subscribeInternal(Observer observer);

    @Override
    public final void subscribe(Observer observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeInternal(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable t) {
            throwIfFatal(t);
            NetworkUtil.reportUndeliverable(t);
            NullPointerException npe = new NullPointerException("subscribeInternal failed");
            npe.initCause(t);
            throw npe;
        }
    }

    /** Subscribes with a value callback and an error callback; disposing the result cancels. */
    public final ConsumerObserver subscribe(Object onNext, Object onError) {
        ConsumerObserver observer = new ConsumerObserver(onNext, onError);
        subscribe(observer);
        return observer;
    }

    public final Observer subscribeWith(Observer observer) {
        subscribe(observer);
        return observer;
    }

    public final void attach(Observer observer) {
        subscribe(observer);
    }

    /** Delivers the signals on a worker of the scheduler, one at a time and in order. */
    public final ObserveOnSource observeOn(ConnectionListenHelper scheduler) {
        return new ObserveOnSource(this, scheduler, 0);
    }

    public final ObserveOnSource deliverOn(ConnectionListenHelper scheduler) {
        return observeOn(scheduler);
    }

    /** Subscribes to this source on the scheduler. */
    public final ObserveOnSource subscribeOn(ConnectionListenHelper scheduler) {
        return new ObserveOnSource(this, scheduler, 1);
    }

    public final ObserveOnSource runOn(ConnectionListenHelper scheduler) {
        return subscribeOn(scheduler);
    }

    /** Shifts every value (and completion) later by the time; errors are not delayed. */
    public final TimeoutSource delay(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new TimeoutSource(this, time, unit, scheduler, 0);
    }

    /** Passes a value, then drops the values that follow within the time. */
    public final TimeoutSource throttle(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new TimeoutSource(this, time, unit, scheduler, 1);
    }

    /** Fails with a TimeoutException when the time passes without a value. */
    public final TimeoutSource timeout(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new TimeoutSource(this, time, unit, scheduler, 2);
    }

    public final TimeoutSource withTimeout(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timeout(time, unit, scheduler);
    }

    /** Passes a value only after the time has passed without a newer one. */
    public final TimeoutSource debounce(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new TimeoutSource(this, time, unit, scheduler, 3);
    }

    /** Maps every value to a source and passes on the values of all of them (see FlatMapAll). */
    public final FlatMapAll flatMap(Object mapper, int maxConcurrency) {
        return new FlatMapAll(this, mapper);
    }

    /** On an error, subscribes again at most times times while the predicate accepts the error. */
    public final TaskStream retry(long times, Object predicate) {
        return new TaskStream(this, times, predicate);
    }

    /** A task with the first value; it fails with NoSuchElementException if none comes. */
    public DelayedTask toTask() {
        return new DelayedTask(0, this, null);
    }

    public final DelayedTask toDelayed() {
        return toTask();
    }

    public final DelayedTask first() {
        return toTask();
    }

    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
