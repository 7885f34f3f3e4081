/*
 * Applies a callback, chosen by kind, to each signal of an upstream observable and passes the
 * result to a downstream observer. Each subscription puts a new FunctionObserver between the
 * source and the downstream. That FunctionObserver is also the downstream's Disposable, so a
 * cancel from downstream reaches the upstream. A done flag, set by the first terminal signal,
 * turns every later signal into a no-op.
 */
package source;

import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.Objects;

/**
 * One-function operators over an observable. kind 0: map (function), 1: doOnNext (the consumer
 * sees each value, which then passes on), 3: filter (only values the predicate accepts pass),
 * 4: onErrorReturn (an error is replaced by the function's value for it, then completion).
 * A throwing callback disposes the upstream and ends the stream with its error.
 */
public class MappedSource extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public MappedSource(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        source.subscribe(new FunctionObserver(observer));
    }

    final class FunctionObserver implements Observer, Disposable {
        final Observer downstream;
        Disposable upstream;
        boolean done;

        FunctionObserver(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The Disposable is stored and the wrapper handed downstream only when validate
            // accepts it; otherwise the downstream gets no handle to cancel with.
            if (ResourceReleaser.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            // Drops values that arrive after a terminal signal or after a callback has failed.
            if (done) {
                return;
            }
            Object out = value;
            try {
                switch (kind) {
                    case 0:
                        // A null from the mapper becomes a NullPointerException, which the catch
                        // below treats like a throw.
                        out = Objects.requireNonNull(Fns.apply(function, value), "The mapper function returned a null value.");
                        break;
                    case 1:
                        Fns.accept(function, value);
                        break;
                    case 3:
                        if (!Fns.test(function, value)) {
                            // A rejected value is skipped: nothing goes downstream and the stream
                            // carries on.
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                Observable.throwIfFatal(t);
                // The upstream is disposed before onError so that it stops emitting; onError then
                // sets done, which drops anything the upstream still sends.
                upstream.dispose();
                onError(t);
                return;
            }
            downstream.onNext(out);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                return;
            }
            done = true;
            if (kind == 4) {
                Object value;
                try {
                    // Example: the upstream fails with E and the function maps E to V, so the
                    // downstream sees onNext(V) and then onComplete instead of the error; if the
                    // function throws or returns null, that error is sent in place of E.
                    value = Objects.requireNonNull(Fns.apply(function, e), "The valueSupplier returned a null value");
                } catch (Throwable t) {
                    Observable.throwIfFatal(t);
                    downstream.onError(t);
                    return;
                }
                downstream.onNext(value);
                downstream.onComplete();
                return;
            }
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
