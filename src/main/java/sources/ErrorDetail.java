/*
 * Turns one stored value into a task, with kind choosing whether that value is an observable, an
 * action, an error, a Callable or the result itself. Kinds that run code give the observer an
 * Emitter before running it. The observer can then dispose early, and at most one signal gets
 * through. The fixed kinds signal at once after handing over an EmptyDisposable.
 */
package sources;

import app.netutil.NetworkUtil;
import app.resource.ResourceReleaser;
import app.task.AwaitableAction;

import chain.DelayedChain;

import disposal.EmptyDisposable;

import disposables.Disposable;

import emitters.ConnectionEmitter;

import observers.Observer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A task made from one value. kind 0: the first item of an observable (an empty one fails with
 * NoSuchElementException), 1: created by an AwaitableAction, 2: fails with the throwable,
 * 3: the result of a Callable, called per subscription, 4: succeeds with the value.
 */
public class ErrorDetail extends DelayedChain {
    public final int kind;
    public final Object value;

    public ErrorDetail(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        switch (kind) {
            case 0:
                // A null default makes an empty observable fail with NoSuchElementException.
                new DelayedTask(0, value, null).subscribe(observer);
                return;
            case 1: {
                Emitter emitter = new Emitter(observer);
                // The observer gets the emitter before the action runs, so a disposable is already
                // in place when the action first signals.
                observer.onSubscribe(emitter);
                try {
                    ((AwaitableAction) value).subscribe(emitter);
                } catch (Throwable e) {
                    // A throw from the action becomes an error signal; if the action has already
                    // signalled, the emitter reports the throw as undeliverable.
                    emitter.onError(e);
                }
                return;
            }
            case 2:
                observer.onSubscribe(EmptyDisposable.INSTANCE);
                observer.onError((Throwable) value);
                return;
            case 3: {
                Emitter emitter = new Emitter(observer);
                observer.onSubscribe(emitter);
                Object result;
                try {
                    // The Callable runs once per subscription, so each subscriber gets its own
                    // result.
                    result = ((Callable) value).call();
                    if (result == null) {
                        throw new NullPointerException("The callable returned a null value");
                    }
                } catch (Throwable e) {
                    emitter.onError(e);
                    return;
                }
                // If the observer disposed while call() ran, the emitter drops this result.
                emitter.onSuccess(result);
                return;
            }
            default:
                observer.onSubscribe(EmptyDisposable.INSTANCE);
                observer.onSuccess(value);
        }
    }

    /** Delivers at most one signal, and none after dispose. */
    static final class Emitter extends AtomicReference implements ConnectionEmitter, tasks.ActionEmitter, i2.a_2, Disposable {
        final Observer downstream;

        Emitter(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSuccess(Object value) {
            if (get() != ResourceReleaser.DISPOSED) {
                // getAndSet claims the single signal. The first caller gets the stored resource,
                // or null. Every later caller gets DISPOSED and does nothing.
                Disposable d = (Disposable) getAndSet(ResourceReleaser.DISPOSED);
                if (d != ResourceReleaser.DISPOSED) {
                    try {
                        if (value == null) {
                            downstream.onError(new NullPointerException("onSuccess called with a null value."));
                        } else {
                            downstream.onSuccess(value);
                        }
                    } finally {
                        // The resource from setDisposable is disposed in finally, so it is
                        // released even if the downstream throws.
                        if (d != null) {
                            d.dispose();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            if (error == null) {
                error = new NullPointerException("onError called with a null Throwable.");
            }
            if (get() != ResourceReleaser.DISPOSED) {
                Disposable d = (Disposable) getAndSet(ResourceReleaser.DISPOSED);
                if (d != ResourceReleaser.DISPOSED) {
                    try {
                        downstream.onError(error);
                    } finally {
                        if (d != null) {
                            d.dispose();
                        }
                    }
                    return;
                }
            }
            // Reached when the emitter has already signalled or been disposed. For example,
            // onSuccess followed by onError sends the error here instead of downstream.
            NetworkUtil.reportUndeliverable(error);
        }

        @Override
        public void setDisposable(Disposable disposable) {
            // Storing the action's resource here lets the terminal signal or a dispose release it.
            ResourceReleaser.set(this, disposable);
        }

        @Override
        public void dispose() {
            ResourceReleaser.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return ResourceReleaser.isDisposed((Disposable) get());
        }
    }
}
