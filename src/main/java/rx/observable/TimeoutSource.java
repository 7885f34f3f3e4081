/*
 * Applies one of four timing rules, picked by kind, to a source's values. Each subscriber gets a
 * TimedObserver that holds the downstream observer and its own worker, and values pass on at once
 * or from worker tasks. Shared state sits under the observer's lock, and a done flag lets only the
 * first terminal event through.
 */
package rx.observable;

import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;
import reactive.Worker;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The time-based operators, on a worker of the scheduler. kind 0: delay (values and completion
 * arrive later by the time), 1: throttle (a value passes, the ones within the time after it are
 * dropped), 2: timeout (fails with TimeoutException when the time passes without a value),
 * 3: debounce (a value passes once the time has passed without a newer one).
 */
public final class TimeoutSource extends Stream {
    public final ObservableSource source;
    public final long time;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;
    public final int kind;

    public TimeoutSource(ObservableSource source, long time, TimeUnit unit, ConnectionListenHelper scheduler, int kind) {
        this.source = source;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        // Each subscription gets its own worker, which is disposed on error, completion, timeout
        // or dispose.
        source.subscribe(new TimedObserver(observer, scheduler.createWorker()));
    }

    final class TimedObserver implements Observer, Disposable {
        final Observer downstream;
        final Worker worker;
        Disposable upstream;
        volatile boolean disposed;
        boolean done;
        boolean gate;
        /**
         * Counts values; timer and debounce tasks compare against it so that only the newest one
         * acts.
         */
        long index;
        Disposable timer;
        Object pending;

        TimedObserver(Observer downstream, Worker worker) {
            this.downstream = downstream;
            this.worker = worker;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (ResourceReleaser.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
                // Timeout starts its clock at index 0, so a source that never emits still fails
                // after time.
                if (kind == 2) {
                    startTimer(0L);
                }
            }
        }

        @Override
        public void onNext(Object value) {
            switch (kind) {
                case 0:
                    // Delay: each value gets its own task, run time later.
                    worker.schedule(() -> emit(value), time, unit);
                    return;
                case 1:
                    // Throttle: with time 100 ms and values at 0, 50 and 120 ms, the first closes
                    // the gate and the second is dropped. The gate reopens at 100, so the third
                    // passes.
                    synchronized (this) {
                        if (gate || done) {
                            return;
                        }
                        gate = true;
                    }
                    emit(value);
                    worker.schedule(() -> {
                        synchronized (this) {
                            gate = false;
                        }
                    }, time, unit);
                    return;
                case 2: {
                    long idx;
                    // Timeout: with time 100 and values at 0 and 80, index 1's timer fires at 100,
                    // sees index 2 and returns. Index 2's timer fails the stream at 180 unless
                    // another value comes.
                    synchronized (this) {
                        if (done) {
                            return;
                        }
                        idx = ++index;
                    }
                    emit(value);
                    startTimer(idx);
                    return;
                }
                default: {
                    long idx;
                    synchronized (this) {
                        if (done) {
                            return;
                        }
                        idx = ++index;
                        pending = value;
                        if (timer != null) {
                            timer.dispose();
                        }
                    }
                    Disposable d = worker.schedule(() -> emitDebounced(idx), time, unit);
                    // The timer is stored only if no newer value arrived meanwhile, so the stored
                    // timer belongs to the newest value.
                    synchronized (this) {
                        if (index == idx) {
                            timer = d;
                        }
                    }
                }
            }
        }

        void startTimer(long idx) {
            // Fails only if no value came after index idx and nothing ended the stream first.
            // Setting done makes any later signal return early.
            Disposable d = worker.schedule(() -> {
                synchronized (this) {
                    if (index != idx || done) {
                        return;
                    }
                    done = true;
                }
                upstream.dispose();
                // With time 5 and SECONDS this reads "...for 5 seconds and has been terminated."
                downstream.onError(new TimeoutException("The source did not signal an event for " + time + " " + unit.toString().toLowerCase() + " and has been terminated."));
                worker.dispose();
            }, time, unit);
            synchronized (this) {
                if (timer != null) {
                    timer.dispose();
                }
                timer = d;
            }
        }

        /**
         * With time 100 and values a at 0 and b at 50, a's task finds index 2 and returns, and b
         * goes out at 150. pending is null once onComplete has taken it, so nothing is sent twice.
         */
        void emitDebounced(long idx) {
            Object value;
            synchronized (this) {
                if (index != idx || pending == null) {
                    return;
                }
                value = pending;
                pending = null;
            }
            emit(value);
        }

        /**
         * Serializes onNext calls from the upstream thread and from worker tasks, and sends
         * nothing after dispose.
         */
        synchronized void emit(Object value) {
            if (!disposed) {
                downstream.onNext(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            // The error goes out on the worker, which is disposed even if downstream throws.
            worker.schedule(() -> {
                try {
                    downstream.onError(e);
                } finally {
                    worker.dispose();
                }
            });
        }

        @Override
        public void onComplete() {
            Object last;
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
                // Debounce flushes its waiting value before completing.
                last = kind == 3 ? pending : null;
                pending = null;
            }
            Runnable complete = () -> {
                try {
                    if (last != null) {
                        emit(last);
                    }
                    if (!disposed) {
                        downstream.onComplete();
                    }
                } finally {
                    worker.dispose();
                }
            };
            // Delay keeps completion behind the values by the same time.
            if (kind == 0) {
                worker.schedule(complete, time, unit);
            } else {
                worker.schedule(complete);
            }
        }

        @Override
        public void dispose() {
            // Disposing the worker cancels the timers and tasks it still holds.
            disposed = true;
            upstream.dispose();
            worker.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
