package app.single;

import app.task.Fns;
import app.task.Task;
import app.task.TaskLink;

import chain.DelayedChain;

import observers.Observer;

/**
 * A task operator with one callback. kind 2: filter, the result passes only if the predicate
 * accepts it, otherwise the task ends empty (onComplete without a value; see withDefault);
 * 3: doOnSuccess, the consumer sees the result, which then passes on.
 */
public final class TypeCastObservable extends DelayedChain {
    public final Task source;
    public final Object function;
    public final int kind;

    public TypeCastObservable(Task source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        source.subscribe(new TaskLink(observer) {
            @Override
            public void onSuccess(Object value) {
                if (done) {
                    return;
                }
                try {
                    if (kind == 2) {
                        if (!Fns.test(function, value)) {
                            done = true;
                            downstream.onComplete();
                            return;
                        }
                    } else {
                        Fns.accept(function, value);
                    }
                } catch (Throwable t) {
                    fail(t);
                    return;
                }
                succeed(value);
            }
        });
    }

    /** A task with this one's result, or the value when it ends empty. */
    public DelayedChain withDefault(Object value) {
        TypeCastObservable self = this;
        return new DelayedChain() {
            @Override
            protected void subscribeActual(Observer observer) {
                self.subscribe(new TaskLink(observer) {
                    @Override
                    public void onComplete() {
                        succeed(last != null ? last : value);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        succeed(result);
                    }
                });
            }
        };
    }
}
