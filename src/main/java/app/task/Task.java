package app.task;

import app.chain.Chain;
import app.chain.ChainedTask;
import app.task.source.JustTask;
import app.functional.ObjectBiFunction;
import app.functional.ObjectTriFunction;
import app.netutil.NetworkUtil;

import disposables.Disposable;

import observers.ConsumerObserver;
import observers.Observer;

import reactive.ConnectionListenHelper;

import source.DelaySpec;

import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A deferred computation with one result: nothing runs until an observer subscribes, and then the
 * observer gets onSubscribe, followed by exactly one onSuccess or onError.
 */
public abstract class Task implements app.reactive.ObservableSource {

    /** Starts the work for one observer. */
    protected abstract void subscribeActual(Observer observer);

    @Override
    public final void subscribe(Observer observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable t) {
            NetworkUtil.reportUndeliverable(t);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(t);
            throw npe;
        }
    }

    public final void observe(Observer observer) {
        subscribe(observer);
    }

    /** Subscribes with a success and an error callback; disposing the result cancels the work. */
    public final Disposable then(Object onSuccess, Object onError) {
        ConsumerObserver observer = new ConsumerObserver(1, onSuccess, onError);
        subscribe(observer);
        return observer;
    }

    public static JustTask just(Object value) {
        Objects.requireNonNull(value, "item is null");
        return new JustTask(value);
    }

    public static JustTask of(Object value) {
        return just(value);
    }

    public static JustTask succeeded(Object value) {
        return just(value);
    }

    public static JustTask completed(Object value) {
        return just(value);
    }

    public static ErrorDetail error(Throwable error) {
        Objects.requireNonNull(error, "throwable is null");
        return new ErrorDetail(2, error);
    }

    public static ErrorDetail failed(Throwable error) {
        return error(error);
    }

    public static ErrorDetail fromThrowable(Throwable error) {
        return error(error);
    }

    /** Runs both tasks and combines their results once both have succeeded. */
    public static Task zip(Task first, Task second, ObjectBiFunction combiner) {
        return new ZipTask(new Task[] {first, second}, combiner);
    }

    public static Task zip(Task first, Task second, Task third, ObjectTriFunction combiner) {
        return new ZipTask(new Task[] {first, second, third}, combiner);
    }

    public static Task combine(Task first, Task second, ObjectBiFunction combiner) {
        return zip(first, second, combiner);
    }

    public static Task chain(Task first, Task second, ObjectBiFunction combiner) {
        return zip(first, second, combiner);
    }

    /** The combiner gets an Object[] with the results in source order. */
    public static Task zipAll(Iterable sources, Object combiner) {
        List list = new ArrayList();
        for (Object source : sources) {
            list.add(source);
        }
        return new ZipTask((Task[]) list.toArray(new Task[0]), combiner);
    }

    public final Chain map(Object mapper) {
        return new Chain(this, mapper, 1);
    }

    public final Chain flatMap(Object mapper) {
        return new Chain(this, mapper, 0);
    }

    public final ChainedTask doOnError(Object consumer) {
        return new ChainedTask(this, consumer, 1);
    }

    /** Fails with a TimeoutException when no result arrives within the time. */
    public final SchedulerTask timeout(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new SchedulerTask(this, scheduler, 2, time, unit);
    }

    public final SchedulerTask withTimeout(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timeout(time, unit, scheduler);
    }

    public final SchedulerTask timeoutOn(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timeout(time, unit, scheduler);
    }

    public final SchedulerTask withRetry(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timeout(time, unit, scheduler);
    }

    /** Delivers the result (or error) later by the given time. */
    public final DelayedTask delay(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new DelayedTask(2, this, new DelaySpec(time, unit, scheduler));
    }

    /** Subscribes to this task on the scheduler. */
    public final SchedulerTask subscribeOn(ConnectionListenHelper scheduler) {
        return new SchedulerTask(this, scheduler, 0, 0L, TimeUnit.MILLISECONDS);
    }

    public final SchedulerTask runOn(ConnectionListenHelper scheduler) {
        return subscribeOn(scheduler);
    }

    /** Delivers the result on the scheduler. */
    public final SchedulerTask observeOn(ConnectionListenHelper scheduler) {
        return new SchedulerTask(this, scheduler, 1, 0L, TimeUnit.MILLISECONDS);
    }

    public final SchedulerTask deliverOn(ConnectionListenHelper scheduler) {
        return observeOn(scheduler);
    }

    /** Replaces an error with the given value. */
    public final DelayedTask onErrorReturn(Object value) {
        return new DelayedTask(4, this, value);
    }

    public final DelayedTask onErrorReturnValue(Object value) {
        return onErrorReturn(value);
    }

    public final DelayedTask withArgs(Object value) {
        return onErrorReturn(value);
    }

    /** This task as an observable (a flowable here) of its one value, so observable operators apply. */
    public final EventSource toStream() {
        return new EventSource(this, EventSource.HIDE);
    }

    public final EventSource toFlowable() {
        return toStream();
    }

    public final EventSource toSubscribable() {
        return toStream();
    }

    public final app.flow.FlowSource toFlow() {
        return new app.flow.FlowSource(this);
    }
}
