/*
 * Outer is the single observer of the upstream and creates one anonymous observer per mapped inner
 * source. All of them share Outer's CompositeDisposable, its active counter and its terminated
 * flag. Values from every inner source pass through the synchronized emit, and the terminated
 * flag, set under the same lock, lets at most one terminal signal through.
 */
package source;

import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.rx.core.Stream;
import app.task.Fns;

import disposables.CompositeDisposable;
import disposables.Disposable;

import observers.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * flatMap: every value is mapped to a source (an observable or a task) and the values of all
 * those sources are passed on as they come, serialized. It completes when the upstream and every
 * inner source have completed; the first error ends it and disposes the rest.
 */
public final class FlatMapAll extends Stream {
    public final ObservableSource source;
    public final Object mapper;

    public FlatMapAll(ObservableSource source, Object mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        // mapperRef must be set before subscribing, because the upstream may call onNext during
        // subscribe.
        Outer outer = new Outer(observer);
        outer.mapperRef = mapper;
        source.subscribe(outer);
    }

    static final class Outer implements Observer, Disposable {
        final Observer downstream;
        final CompositeDisposable set = new CompositeDisposable(1);
        // The upstream counts as one active source until it completes.
        final AtomicInteger active = new AtomicInteger(1);
        boolean terminated;
        Object mapperRef;

        Outer(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            set.add(d);
            // Downstream receives Outer itself, so its dispose reaches the upstream and every
            // inner held in the set.
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(Object value) {
            ObservableSource inner;
            try {
                // If the mapper throws or returns null, the error goes to Outer.onError, which
                // disposes the upstream and the inners; throwIfFatal rethrows fatal errors first.
                inner = (ObservableSource) Objects.requireNonNull(Fns.apply(mapperRef, value), "The mapper returned a null source");
            } catch (Throwable t) {
                Observable.throwIfFatal(t);
                onError(t);
                return;
            }
            // The inner is counted before it subscribes, so one that completes at once only undoes
            // its own count. For example, the upstream starts at 1, one value makes 2, the inner
            // completing gives 1, and the upstream completing gives 0 and completes downstream.
            active.incrementAndGet();
            inner.subscribe(new Observer() {
                Disposable upstream;

                @Override
                public void onSubscribe(Disposable d) {
                    upstream = d;
                    set.add(d);
                }

                @Override
                public void onNext(Object v) {
                    emit(v);
                }

                @Override
                public void onError(Throwable e) {
                    Outer.this.onError(e);
                }

                @Override
                public void onComplete() {
                    // Removes the finished inner's disposable from the set so that completed
                    // sources don't pile up there.
                    if (upstream != null) {
                        set.delete(upstream);
                    }
                    Outer.this.onComplete();
                }
            });
        }

        /**
         * Inner sources may emit on different threads; the lock keeps downstream onNext calls one
         * at a time and drops values after termination.
         */
        synchronized void emit(Object value) {
            if (!terminated) {
                downstream.onNext(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            synchronized (this) {
                if (terminated) {
                    return;
                }
                terminated = true;
            }
            // Disposes the upstream and the inners before telling downstream.
            set.dispose();
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (active.decrementAndGet() == 0) {
                synchronized (this) {
                    if (terminated) {
                        return;
                    }
                    terminated = true;
                }
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            set.dispose();
        }

        @Override
        public boolean isDisposed() {
            return set.isDisposed();
        }
    }
}
