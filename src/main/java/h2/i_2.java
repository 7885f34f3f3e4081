/*
 * Chooses an operator by kind and subscribes a Link subclass to the source. The function field is
 * a consumer, mapper or predicate called through Fns, or for the default kind a scheduler. An
 * exception from the function goes through Link.fail, which disposes the upstream before passing
 * the error on, so the source stops and the downstream sees a single error.
 */
package h2;

import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;

/**
 * An observable step over a source. kind 1 passes each value on after the consumer has seen it (the
 * packet/device loggers), 4 maps each value with the function (s_2 kind 1), 2 calls the consumer
 * with the subscription (a W1.b_2) before anything else, 3 passes the values the predicate accepts,
 * 5 subscribes to the source on the scheduler given as argument.
 */
public final class i_2 extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public i_2(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        switch (kind) {
            case 1:
            case 4:
                source.subscribe(new Link(observer) {
                    @Override
                    public void onNext(Object value) {
                        if (done) {
                            return;
                        }
                        Object mapped;
                        try {
                            // For kind 1 the consumer runs first and the original value goes on
                            // unchanged; for kind 4 the mapped value replaces it.
                            if (kind == 1) {
                                Fns.accept(function, value);
                                mapped = value;
                            } else {
                                mapped = Fns.apply(function, value);
                            }
                        } catch (Throwable e) {
                            fail(e);
                            return;
                        }
                        downstream.onNext(mapped);
                    }
                });
                return;
            case 2:
                source.subscribe(new Link(observer) {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // A second subscription is refused here, so the callback runs at most
                        // once.
                        if (!ResourceReleaser.setOnce(this, disposable)) {
                            return;
                        }
                        try {
                            // The callback receives this Link, so it can dispose the subscription
                            // before the downstream ever sees it.
                            Fns.accept(function, this);
                        } catch (Throwable e) {
                            // On failure the upstream is disposed and done is set, so any later
                            // signal is dropped or reported as undeliverable; the downstream still
                            // gets onSubscribe before the error.
                            dispose();
                            done = true;
                            downstream.onSubscribe(this);
                            downstream.onError(e);
                            return;
                        }
                        downstream.onSubscribe(this);
                    }
                });
                return;
            case 3:
                source.subscribe(new Link(observer) {
                    @Override
                    public void onNext(Object value) {
                        if (done) {
                            return;
                        }
                        boolean pass;
                        try {
                            pass = Fns.test(function, value);
                        } catch (Throwable e) {
                            fail(e);
                            return;
                        }
                        // A value the predicate rejects is dropped with no signal.
                        if (pass) {
                            downstream.onNext(value);
                        }
                    }
                });
                return;
            // Here the source must be an Observable and the function a scheduler, or the casts
            // throw ClassCastException.
            default:
                ((Observable) source).subscribeOn((ConnectionListenHelper) function).subscribe(observer);
        }
    }
}
