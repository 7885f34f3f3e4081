package app.chain;

import app.task.Fns;
import app.task.Task;
import app.task.TaskLink;

import chain.DelayedChain;

import disposables.Disposable;

import observers.Observer;

import java.util.Objects;

/**
 * A task that runs a callback at one point of its source. kind 0: maps the result (a callback that
 * can only consume just sees it), 1: runs the callback on the error (a callback that can only map maps the result), 2: runs the callback with the
 * disposable when subscribed, 3: runs the callback on the result.
 */
public final class ChainedTask extends DelayedChain {
    public final int kind;
    public final Task source;
    public final Object function;

    public ChainedTask(Task source, Object function, int kind) {
        this.kind = kind;
        this.source = source;
        this.function = function;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        source.subscribe(new TaskLink(observer) {
            @Override
            public void onSubscribe(Disposable disposable) {
                if (kind == 2 && get() == null) {
                    try {
                        Fns.accept(function, disposable);
                    } catch (Throwable e) {
                        disposable.dispose();
                        done = true;
                        observer.onSubscribe(this);
                        observer.onError(e);
                        return;
                    }
                }
                super.onSubscribe(disposable);
            }

            @Override
            public void onSuccess(Object value) {
                if (done) {
                    return;
                }
                Object result = value;
                try {
                    if (kind == 0 && !Fns.consumerOnly(function) || kind == 1 && Fns.functionOnly(function)) {
                        result = Objects.requireNonNull(Fns.apply(function, value), "The mapper function returned a null value.");
                    } else if (kind == 0 || kind == 3) {
                        Fns.accept(function, value);
                    }
                } catch (Throwable e) {
                    fail(e);
                    return;
                }
                succeed(result);
            }

            @Override
            public void onError(Throwable error) {
                if (done) {
                    return;
                }
                if (kind == 1 && !Fns.functionOnly(function)) {
                    try {
                        Fns.accept(function, error);
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                fail(error);
            }
        });
    }
}
