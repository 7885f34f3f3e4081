/*
 * Kind 1 hands off to i_2's mapping kind. Kind 0 subscribes a Link that turns each source value
 * into a Task and subscribes to it at once. The active counter counts the source plus each
 * unfinished task, and the stream completes only when it reaches zero. Downstream values and
 * terminal signals are sent inside synchronized(inners), so results from tasks finishing on
 * different threads reach the downstream one at a time.
 */
package h2;

import app.reactive.ObservableSource;
import app.rx.core.Stream;
import app.task.Fns;
import app.task.Task;

import disposables.CompositeDisposable;
import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An observable step over a source. kind 0 maps each value to a task, runs those tasks at the same
 * time and passes their results on as they come (completes when the source and all tasks are done,
 * the first error ends everything); kind 1 maps each value with the function.
 */
public final class s_2 extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public s_2(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        if (kind == 1) {
            new i_2(source, function, 4).subscribe(observer);
            return;
        }
        source.subscribe(new Link(observer) {
            final CompositeDisposable inners = new CompositeDisposable(1);
            // Starts at 1 for the source itself; e.g. two values raise it to 3, source completion
            // drops it to 2, the two task results to 1 and 0, and only then does onComplete go
            // downstream.
            final AtomicInteger active = new AtomicInteger(1);

            @Override
            public void onNext(Object value) {
                if (done) {
                    return;
                }
                Task task;
                try {
                    // A function that throws, or returns something that is not a Task, fails the
                    // whole stream.
                    task = (Task) Fns.apply(function, value);
                } catch (Throwable e) {
                    fail(e);
                    return;
                }
                // Counted before subscribing, so a task that succeeds at once cannot bring the
                // count to zero while the source is still running.
                active.incrementAndGet();
                task.subscribe(new Observer() {
                    Object last;
                    Disposable self;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        self = disposable;
                        inners.add(disposable);
                    }

                    @Override
                    public void onNext(Object item) {
                        last = item;
                    }

                    @Override
                    public void onComplete() {
                        // For a task that emits items, the last item is its result; with no items
                        // last stays null, nothing is emitted, but the task still counts as
                        // finished.
                        onSuccess(last);
                    }

                    @Override
                    public void onSuccess(Object item) {
                        if (self != null) {
                            // A finished task leaves the composite, so it holds only running
                            // tasks.
                            inners.delete(self);
                        }
                        synchronized (inners) {
                            if (!done && item != null) {
                                downstream.onNext(item);
                            }
                        }
                        finishOne();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Any task error ends everything: fail disposes the source and, through
                        // the dispose override below, every running task.
                        fail(error);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                synchronized (inners) {
                    super.onError(error);
                }
            }

            @Override
            public void onComplete() {
                finishOne();
            }

            void finishOne() {
                if (active.decrementAndGet() == 0) {
                    synchronized (inners) {
                        super.onComplete();
                    }
                }
            }

            @Override
            public void dispose() {
                // Disposes the source first, then every task still running.
                super.dispose();
                inners.dispose();
            }
        });
    }
}
