/*
 * Wraps an observable so that an error can start a fresh subscription to the same source instead
 * of reaching the observer. Each subscriber gets one RetryObserver. It observes every attempt and
 * also serves as the downstream's Disposable. It counts down the retries left and holds the
 * current attempt's Disposable. Values, completion and success pass straight through.
 */
package stream;

import app.netutil.NetworkUtil;
import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resubscribes to the source after an error, at most times times and only while the predicate
 * accepts the error; values and completion pass through.
 */
public final class TaskStream extends Stream {
    public final ObservableSource source;
    public final long times;
    public final Object predicate;

    public TaskStream(ObservableSource source, long times, Object predicate) {
        this.source = source;
        this.times = times;
        this.predicate = predicate;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        RetryObserver parent = new RetryObserver(observer);
        // The downstream gets its Disposable before the first attempt, so it can cancel any
        // attempt, the first included.
        observer.onSubscribe(parent);
        parent.subscribeNext();
    }

    final class RetryObserver extends AtomicInteger implements Observer, Disposable {
        final Observer downstream;
        final AtomicReference upstream = new AtomicReference();
        /**
         * Long.MAX_VALUE is never decremented, so it means retry without limit.
         */
        long remaining = times;

        RetryObserver(Observer downstream) {
            this.downstream = downstream;
        }

        void subscribeNext() {
            // A trampoline, so synchronous failures do not grow the stack.
            if (getAndIncrement() == 0) {
                int missed = 1;
                do {
                    if (isDisposed()) {
                        return;
                    }
                    source.subscribe(this);
                    // A call that arrives while the loop is running only bumps the counter. The
                    // loop subtracts what it has handled and subscribes again until the count
                    // reaches zero, so an attempt that fails synchronously inside subscribe adds
                    // one more round here.
                    missed = addAndGet(-missed);
                } while (missed != 0);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Each attempt's Disposable replaces the previous one, so dispose and isDisposed act
            // on the current attempt.
            ResourceReleaser.replace(upstream, d);
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable error) {
            long r = remaining;
            if (r != Long.MAX_VALUE) {
                remaining = r - 1;
            }
            // r holds the count from before the decrement. With times 2, the first two errors
            // retry and the third goes downstream.
            if (r == 0) {
                downstream.onError(error);
                return;
            }
            boolean again;
            try {
                again = Fns.test(predicate, error);
            } catch (Throwable t) {
                Observable.throwIfFatal(t);
                // The original error can no longer be delivered, so it is reported as
                // undeliverable while the predicate's own failure goes downstream.
                NetworkUtil.reportUndeliverable(error);
                downstream.onError(t);
                return;
            }
            if (again) {
                subscribeNext();
            } else {
                downstream.onError(error);
            }
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSuccess(Object value) {
            downstream.onSuccess(value);
        }

        @Override
        public void dispose() {
            ResourceReleaser.dispose(upstream);
        }

        @Override
        public boolean isDisposed() {
            return ResourceReleaser.isDisposed((Disposable) upstream.get());
        }
    }
}
