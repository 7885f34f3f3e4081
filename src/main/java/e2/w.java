/*
 * Each subscription builds a Zip that gives every source its own queue and completion flag. Each
 * inner observer's onNext and onComplete lock the Zip and call drain, and fail is synchronized on
 * the same monitor. Rows are therefore built and terminal signals sent one at a time. drain takes
 * the head of every queue as one row, so values are paired by arrival position.
 */
package e2;

import app.task.Fns;

import disposables.Disposable;

import observers.Observer;

import java.util.ArrayDeque;

/**
 * Zips the sources: each time every source has a value waiting, one value of each goes to the
 * zipper (as an Object[] in source order) and its result is emitted. Completes once a source that
 * completed has nothing waiting; the first error ends it.
 */
public final class w extends V1.b_2 {
    public final M3.a_2[] sources;
    public final Object zipper;
    public final int bufferSize;

    public w(M3.a_2[] sources, Object zipper, int bufferSize) {
        this.sources = sources;
        this.zipper = zipper;
        this.bufferSize = bufferSize;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        new Zip(observer).start();
    }

    /**
     * Per-subscription state. It is guarded by its own monitor, and finished turns true only once.
     */
    final class Zip {
        final Observer downstream;
        final W1.a_2 all = new W1.a_2(0);
        final ArrayDeque[] queues = new ArrayDeque[sources.length];
        final boolean[] completed = new boolean[sources.length];
        /**
         * Set by the first terminal signal. After that, drain stops and fail only reports.
         */
        boolean finished;

        Zip(Observer downstream) {
            this.downstream = downstream;
        }

        void start() {
            downstream.onSubscribe(all);
            for (int i = 0; i < sources.length; i++) {
                // bufferSize is only the initial capacity. The deques grow without bound if one
                // source runs ahead.
                queues[i] = new ArrayDeque(bufferSize);
            }
            // Once all reports disposed, the remaining sources are not subscribed.
            for (int i = 0; i < sources.length && !all.isDisposed(); i++) {
                int index = i;
                sources[i].subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        all.c(disposable);
                    }

                    @Override
                    public void onNext(Object value) {
                        synchronized (Zip.this) {
                            queues[index].add(value);
                            drain();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        fail(error);
                    }

                    @Override
                    public void onComplete() {
                        synchronized (Zip.this) {
                            completed[index] = true;
                            drain();
                        }
                    }
                });
            }
        }

        /**
         * Example with two sources, where queue 0 holds a and b, queue 1 holds x, and source 1 has
         * completed. The first pass emits zipper({a, x}). The next pass finds queue 1 empty and
         * completed, so it completes downstream while b is still waiting.
         */
        void drain() {
            while (!finished) {
                for (int i = 0; i < queues.length; i++) {
                    // An empty queue of a running source only ends this pass. An empty queue of a
                    // completed source can never fill a row again, so the zip ends.
                    if (queues[i].isEmpty()) {
                        if (completed[i]) {
                            finished = true;
                            all.e();
                            downstream.onComplete();
                        }
                        return;
                    }
                }
                Object[] values = new Object[queues.length];
                for (int i = 0; i < queues.length; i++) {
                    values[i] = queues[i].poll();
                }
                Object result;
                try {
                    result = Fns.apply(zipper, values);
                } catch (Throwable e) {
                    // fail re-enters the monitor already held here. Java locks are reentrant.
                    fail(e);
                    return;
                }
                downstream.onNext(result);
            }
        }

        /**
         * Only the first terminal signal reaches downstream. An error arriving after completion,
         * or after an earlier error, is passed to reportUndeliverable instead.
         */
        synchronized void fail(Throwable error) {
            if (finished) {
                app.netutil.NetworkUtil.reportUndeliverable(error);
                return;
            }
            finished = true;
            all.e();
            downstream.onError(error);
        }
    }
}
