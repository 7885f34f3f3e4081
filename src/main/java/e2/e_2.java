/*
 * Flat-maps a source. mapper turns each source value into an ObservableSource, which is subscribed
 * at once with one shared inner observer. A counter of active sources starts at one for the outer
 * source, rises with each mapped source and falls on each completion, and the downstream completes
 * only when it reaches zero. A done flag allows a single terminal event, and every upstream
 * subscription is added to the container given to the downstream.
 */
package e2;

import app.netutil.NetworkUtil;
import app.reactive.ObservableSource;
import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps each value of the source to a flowable and passes on the values of all of them as they come.
 * Completes when the source and every mapped flowable completed; the first error ends it.
 */
public final class e_2 extends V1.b_2 {
    public final ObservableSource source;
    public final Object mapper;
    public final int maxConcurrency;
    public final int bufferSize;

    public e_2(ObservableSource source, Object mapper, int maxConcurrency, int bufferSize) {
        this.source = source;
        this.mapper = mapper;
        this.maxConcurrency = maxConcurrency;
        this.bufferSize = bufferSize;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        W1.a_2 all = new W1.a_2(0);
        // For example, a source with two values that all complete raises the count from 1 to 3,
        // and three completions bring it back to 0.
        AtomicInteger active = new AtomicInteger(1);
        AtomicBoolean done = new AtomicBoolean();
        observer.onSubscribe(all);
        Observer inner = new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                all.c(disposable);
            }

            @Override
            public void onNext(Object value) {
                // Locking serializes values from mapped sources that may run on different threads,
                // and the done check drops values that arrive after a terminal event.
                synchronized (all) {
                    if (!done.get()) {
                        observer.onNext(value);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Only the first error wins the flag. Later errors, including one after
                // completion, go to reportUndeliverable instead of the downstream.
                if (done.compareAndSet(false, true)) {
                    all.e();
                    synchronized (all) {
                        observer.onError(error);
                    }
                } else {
                    NetworkUtil.reportUndeliverable(error);
                }
            }

            @Override
            public void onComplete() {
                if (active.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                    observer.onComplete();
                }
            }
        };
        source.subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                all.c(disposable);
            }

            @Override
            public void onNext(Object value) {
                // After a terminal event, new source values are ignored and never mapped.
                if (done.get()) {
                    return;
                }
                ObservableSource mapped;
                try {
                    mapped = (ObservableSource) Fns.apply(mapper, value);
                } catch (Throwable e) {
                    inner.onError(e);
                    return;
                }
                // The count is raised before subscribing, so a mapped source that completes
                // synchronously cannot drop it to zero while the outer source is still running.
                active.incrementAndGet();
                mapped.subscribe(inner);
            }

            @Override
            public void onError(Throwable error) {
                inner.onError(error);
            }

            @Override
            public void onComplete() {
                inner.onComplete();
            }
        });
    }
}
