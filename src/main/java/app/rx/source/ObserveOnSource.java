/*
 * Moves an observable's signals onto a scheduler, in the way kind chooses. With kind 0,
 * ObserveOnObserver queues each value and the terminal signal, and one drain loop on a single
 * worker delivers them in arrival order. Any other kind wraps the observer in SubscribeOnObserver,
 * hands that wrapper downstream first, and only then schedules the upstream subscription.
 * Disposing the wrapper cancels both the scheduled task and the upstream it later receives.
 */
package app.rx.source;

import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;
import reactive.Worker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * kind 0 (observeOn) hands every signal to one worker of the scheduler, which delivers them in
 * order; kind 1 (subscribeOn) subscribes to the source on the scheduler.
 */
public final class ObserveOnSource extends Stream {
    public final ObservableSource source;
    public final ConnectionListenHelper scheduler;
    public final int kind;

    public ObserveOnSource(ObservableSource source, ConnectionListenHelper scheduler, int kind) {
        this.source = source;
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        switch (kind) {
            case 0:
                source.subscribe(new ObserveOnObserver(observer, scheduler.createWorker()));
                return;
            default:
                SubscribeOnObserver parent = new SubscribeOnObserver(observer);
                // The wrapper goes downstream before scheduling, so the downstream can dispose it
                // even before the scheduled subscription has run.
                observer.onSubscribe(parent);
                // If the downstream has already disposed the wrapper, task holds DISPOSED. setOnce
                // then disposes the scheduled work at once and reports nothing.
                ResourceReleaser.setOnce(parent.task, scheduler.scheduleDirect(() -> source.subscribe(parent)));
        }
    }

    /** Queues signals and drains them on the worker. */
    static final class ObserveOnObserver extends AtomicInteger implements Observer, Disposable, Runnable {
        final Observer downstream;
        final Worker worker;
        final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        /**
         * Set once by onSubscribe; validate rejects a second or null subscription.
         */
        Disposable upstream;
        volatile boolean done;
        volatile boolean disposed;
        Throwable error;

        ObserveOnObserver(Observer downstream, Worker worker) {
            this.downstream = downstream;
            this.worker = worker;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (ResourceReleaser.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            if (!done) {
                queue.offer(value);
                schedule();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!done) {
                error = e;
                done = true;
                schedule();
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                schedule();
            }
        }

        void schedule() {
            // The counter counts pending signals. Only its move from 0 to 1 schedules a drain, so
            // at most one run is active at a time. Example: the first onNext takes it from 0 to 1
            // and schedules run; two more arrive meanwhile and take it to 3. run subtracts 1, sees
            // 2, loops again, subtracts 2, reaches 0 and returns.
            if (getAndIncrement() == 0) {
                worker.schedule(this);
            }
        }

        @Override
        public void run() {
            int missed = 1;
            for (;;) {
                for (;;) {
                    if (disposed) {
                        queue.clear();
                        return;
                    }
                    // done is read before polling. An empty poll with d set therefore means every
                    // value offered before done has already been delivered.
                    boolean d = done;
                    Object v = queue.poll();
                    if (d && v == null) {
                        // Setting disposed stops any further drain, and a later dispose() call
                        // does nothing.
                        disposed = true;
                        Throwable e = error;
                        if (e != null) {
                            downstream.onError(e);
                        } else {
                            downstream.onComplete();
                        }
                        worker.dispose();
                        return;
                    }
                    if (v == null) {
                        break;
                    }
                    downstream.onNext(v);
                }
                // Subtracting exactly what this pass accounted for leaves any signals that arrived
                // meanwhile to be drained in another pass.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
            }
        }

        @Override
        public void dispose() {
            if (!disposed) {
                disposed = true;
                upstream.dispose();
                worker.dispose();
                // The queue is cleared here only when no drain is running; a running drain sees
                // disposed and clears it itself.
                if (getAndIncrement() == 0) {
                    queue.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /** Passes the signals on; disposing it cancels the scheduled subscription too. */
    static final class SubscribeOnObserver extends AtomicReference implements Observer, Disposable {
        final Observer downstream;
        final AtomicReference task = new AtomicReference();

        SubscribeOnObserver(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream is stored in this reference, so dispose(this) reaches it and isDisposed
            // reads it.
            ResourceReleaser.setOnce(this, d);
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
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
            // Disposes the upstream subscription and the scheduled subscribe task; either may
            // still be empty, and setOnce disposes whichever arrives later.
            ResourceReleaser.dispose(this);
            ResourceReleaser.dispose(task);
        }

        @Override
        public boolean isDisposed() {
            return ResourceReleaser.isDisposed((Disposable) get());
        }
    }
}
