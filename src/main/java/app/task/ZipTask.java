/*
 * Subscribes to every source task, stores each result at its source's index, and hands the full
 * array to finish once a shared countdown reaches zero. One CompositeDisposable collects all the
 * source subscriptions and is the handle the downstream gets. The countdown also lets only the
 * first error through.
 */
package app.task;

import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectTriFunction;
import app.resource.ResourceReleaser;

import chain.DelayedChain;

import disposables.CompositeDisposable;
import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs all source tasks and, when every one has succeeded, passes their results (in source order)
 * to the combiner: an ObjectBiFunction for two, an ObjectTriFunction for three, otherwise a
 * Function2 that gets the Object[] of results. The first error ends the task and disposes the rest.
 */
public final class ZipTask extends DelayedChain {
    public final Task[] sources;
    public final Object combiner;

    public ZipTask(Task[] sources, Object combiner) {
        this.sources = sources;
        this.combiner = combiner;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        int n = sources.length;
        // The downstream gets this handle before any source is subscribed, so disposing it early
        // stops the loop below from subscribing the rest.
        CompositeDisposable all = new CompositeDisposable(1);
        observer.onSubscribe(all);
        // With no sources the countdown could never reach zero, so the combiner is called at once
        // with an empty array.
        if (n == 0) {
            finish(observer, all, new Object[0]);
            return;
        }
        Object[] results = new Object[n];
        // Successes count down and the one that hits 0 finishes. An error sets it to -1, so later
        // decrements give -2, -3 and never 0. With 3 sources, after two successes it is 1; an
        // error then reads 1 > 0 and is delivered.
        AtomicInteger remaining = new AtomicInteger(n);
        for (int i = 0; i < n && !all.isDisposed(); i++) {
            int index = i;
            sources[i].subscribe(new Observer() {
                Object last;

                @Override
                public void onSubscribe(Disposable disposable) {
                    all.add(disposable);
                }

                @Override
                public void onNext(Object value) {
                    // An observable-style source completes with its last value as the result, or
                    // null if it sent none.
                    last = value;
                }

                @Override
                public void onComplete() {
                    onSuccess(last);
                }

                @Override
                public void onSuccess(Object value) {
                    results[index] = value;
                    if (remaining.decrementAndGet() == 0) {
                        finish(observer, all, results);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Only the first error reaches the downstream; any later one sees -1 and is
                    // reported as undeliverable.
                    if (remaining.getAndSet(-1) > 0) {
                        all.dispose();
                        observer.onError(error);
                    } else {
                        app.netutil.NetworkUtil.reportUndeliverable(error);
                    }
                }
            });
        }
    }

    void finish(Observer observer, Disposable all, Object[] results) {
        Object value;
        try {
            if (combiner instanceof ObjectBiFunction && results.length == 2) {
                value = ((ObjectBiFunction) combiner).apply(results[0], results[1]);
            } else if (combiner instanceof ObjectTriFunction && results.length == 3) {
                value = ((ObjectTriFunction) combiner).combine(results[0], results[1], results[2]);
            } else {
                value = ((Function2) combiner).apply(results);
            }
            if (value == null) {
                throw new NullPointerException("The zipper returned a null value");
            }
        } catch (Throwable e) {
            observer.onError(e);
            return;
        }
        // No success is sent if the downstream disposed while the combiner ran.
        if (!all.isDisposed()) {
            observer.onSuccess(value);
        }
    }
}
