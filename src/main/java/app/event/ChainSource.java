/*
 * Wraps an upstream source so that each subscription puts a FinallyObserver between it and the
 * caller's observer. The wrapper passes every event through. After the downstream has seen
 * completion or an error, or after the upstream is disposed, it runs the action once. An
 * AtomicBoolean turns any later trigger into a no-op, and a failure thrown by the action is logged
 * rather than passed on.
 */
package app.event;

import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * doFinally (kind 1): the action (an ObjectConsumer, given null) runs once when the stream
 * completes, fails or is disposed.
 */
public final class ChainSource extends Stream {
    public final ObservableSource source;
    public final Object action;
    public final int kind;

    public ChainSource(ObservableSource source, Object action, int kind) {
        this.source = source;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        source.subscribe(new FinallyObserver(observer));
    }

    final class FinallyObserver implements Observer, Disposable {
        final Observer downstream;
        final AtomicBoolean ran = new AtomicBoolean();
        Disposable upstream;

        FinallyObserver(Observer downstream) {
            this.downstream = downstream;
        }

        void runFinally() {
            // compareAndSet lets exactly one trigger win, even when a terminal event and dispose
            // arrive on different threads.
            if (ran.compareAndSet(false, true)) {
                try {
                    Fns.accept(action, null);
                } catch (Throwable t) {
                    // The stream has already ended or been disposed, so a throwing action is only
                    // logged.
                    app.util.AppLog.errorWithCause("ChainSource", "doFinally", t);
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (ResourceReleaser.validate(upstream, d)) {
                upstream = d;
                // Downstream receives this wrapper instead of upstream, so its dispose goes
                // through dispose below and still runs the action.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            // Downstream sees the terminal event before the action runs.
            downstream.onError(e);
            runFinally();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
            runFinally();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            // Runs after upstream.dispose() has returned.
            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
