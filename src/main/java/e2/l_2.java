/*
 * Resubscribes to a failing source. Retry serves as the downstream's disposable and as the
 * observer of each source subscription, and holds the current upstream in its AtomicReference. On
 * an error it spends one attempt and asks the predicate, and it resubscribes only if both allow.
 * Otherwise the error goes downstream, while values and completion pass straight through.
 */
package e2;

import app.resource.ResourceReleaser;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Subscribes to the source again after an error, at most times times and while the predicate accepts the error. */
public final class l_2 extends V1.b_2 {
    public final V1.b_2 source;
    public final long times;
    public final Object predicate;

    public l_2(V1.b_2 source, long times, Object predicate) {
        this.source = source;
        this.times = times;
        this.predicate = predicate;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        Retry retry = new Retry(observer);
        observer.onSubscribe(retry);
        retry.next();
    }

    final class Retry extends AtomicReference implements Observer, W1.b_2 {
        final Observer downstream;
        final AtomicInteger wip = new AtomicInteger();
        /**
         * The count is shared across all resubscriptions. With times 2, the first two errors are
         * retried and the third is delivered.
         */
        long remaining = times;

        Retry(Observer downstream) {
            this.downstream = downstream;
        }

        /** Subscribes again; a loop instead of recursion when the source fails at once. */
        void next() {
            // Only the caller that raises wip from 0 runs the loop. A next() made during
            // source.subscribe just bumps wip and the loop subscribes again, so synchronous
            // failures do not deepen the stack.
            if (wip.getAndIncrement() == 0) {
                do {
                    if (isDisposed()) {
                        return;
                    }
                    source.subscribe(this);
                } while (wip.decrementAndGet() != 0);
            }
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            ResourceReleaser.replace(this, disposable);
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            boolean again;
            try {
                // The predicate runs only while attempts remain. If it throws, no retry happens
                // and the downstream gets an error built from both the source error and the
                // predicate's.
                again = remaining-- > 0 && Fns.test(predicate, error);
            } catch (Throwable e) {
                downstream.onError(new X1.b_2(error, e));
                return;
            }
            if (again) {
                next();
            } else {
                downstream.onError(error);
            }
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
