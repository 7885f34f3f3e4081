/*
 * Subscribes to the source again each time the handler's signal stream emits, and forwards source
 * values downstream until the first terminal event. subscribeInternal builds the signal stream
 * from the handler and the errors object, subscribes the signal observer, then makes the first
 * source subscription itself. Retry serves both streams and is the downstream's disposable. Source
 * errors go to the errors object, not downstream; source completion, or the signal stream's error
 * or completion, ends downstream through finish.
 */
package app.flow;

import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.task.Fns;

import disposables.Disposable;

import disposal.EmptyDisposable;

import observers.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * kind 1: retryWhen. The handler gets a flowable of the source's errors and returns a flowable of
 * retry signals (the errors go through a t2.b_2 subject): each signal subscribes to the source again, and the signal flowable's error or
 * completion ends this one the same way.
 */
public final class RetryPublisher extends V1.b_2 {
    public final ObservableSource source;
    public final Object handler;
    public final int kind;

    public RetryPublisher(ObservableSource source, Object handler, int kind) {
        this.source = source;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        t2.b_2 errors = new t2.b_2();
        ObservableSource signals;
        try {
            // A null result from the handler becomes a NullPointerException, handled by the catch
            // below.
            signals = (ObservableSource) Objects.requireNonNull(Fns.apply(handler, errors), "The handler returned a null source");
        } catch (Throwable t) {
            Observable.throwIfFatal(t);
            // On this path the observer still gets onSubscribe before onError.
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onError(t);
            return;
        }
        Retry parent = new Retry(observer, errors);
        observer.onSubscribe(parent);
        signals.subscribe(parent.signalObserver);
        // The first source subscription comes from here, not from a signal.
        parent.subscribeNext();
    }

    /**
     * The inherited integer counts pending resubscribe requests for the trampoline in
     * subscribeNext.
     */
    final class Retry extends AtomicInteger implements Observer, Disposable {
        final Observer downstream;
        final t2.b_2 errors;
        final AtomicReference upstream = new AtomicReference();
        final AtomicReference signalUpstream = new AtomicReference();
        volatile boolean terminated;
        final Observer signalObserver = new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                ResourceReleaser.setOnce(signalUpstream, d);
            }

            @Override
            public void onNext(Object value) {
                subscribeNext();
            }

            @Override
            public void onError(Throwable e) {
                ResourceReleaser.dispose(upstream);
                finish(e);
            }

            @Override
            public void onComplete() {
                ResourceReleaser.dispose(upstream);
                finish(null);
            }
        };

        Retry(Observer downstream, t2.b_2 errors) {
            this.downstream = downstream;
            this.errors = errors;
        }

        void subscribeNext() {
            // A trampoline, so synchronous retries do not grow the stack.
            if (getAndIncrement() == 0) {
                // Example: the first call moves the count from 0 to 1 and subscribes; a signal
                // arriving during that subscribe raises it to 2 and returns at once; addAndGet(-1)
                // leaves 1, so the loop subscribes again, then 0 ends it.
                int missed = 1;
                do {
                    if (isDisposed()) {
                        return;
                    }
                    source.subscribe(this);
                    missed = addAndGet(-missed);
                } while (missed != 0);
            }
        }

        /**
         * Synchronized with onNext, and terminated makes sure only the first of the terminal paths
         * reaches downstream.
         */
        synchronized void finish(Throwable error) {
            if (terminated) {
                return;
            }
            terminated = true;
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Each resubscription stores its disposable in upstream in place of the previous one.
            ResourceReleaser.replace(upstream, d);
        }

        @Override
        public synchronized void onNext(Object value) {
            if (!terminated) {
                downstream.onNext(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            errors.d(e);
        }

        @Override
        public void onComplete() {
            // Source completion also ends the signal subscription.
            ResourceReleaser.dispose(signalUpstream);
            finish(null);
        }

        @Override
        public void dispose() {
            ResourceReleaser.dispose(upstream);
            ResourceReleaser.dispose(signalUpstream);
        }

        @Override
        public boolean isDisposed() {
            // Only the source side is checked, so subscribeNext stops once upstream has been
            // disposed.
            return ResourceReleaser.isDisposed((Disposable) upstream.get());
        }
    }
}
