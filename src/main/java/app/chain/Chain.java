/*
 * Subscribes to the source and reshapes its outcome by kind: a result is mapped, inspected or
 * replaced by a further task, and with kind 2 an error becomes a task to resume with. A callback
 * that throws fails the downstream instead of escaping, and the done flag turns late signals into
 * no-ops.
 */
package app.chain;

import app.task.Fns;
import app.task.Task;
import app.task.TaskLink;

import chain.DelayedChain;

import observers.Observer;

import java.util.Objects;

/**
 * A task built from a source task and a callback. kind 0: flatMap (the callback returns the next
 * task), 1: map (a callback that can only consume is run on the error instead), 2: on error, the
 * callback returns a task to resume with, 3: runs the callback on the result and passes it on.
 */
public final class Chain extends DelayedChain {
    public final int kind;
    public final Task source;
    public final Object function;

    public Chain(Task source, Object function, int kind) {
        this.kind = kind;
        this.source = source;
        this.function = function;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        source.subscribe(new TaskLink(observer) {
            @Override
            public void onSuccess(Object value) {
                if (done) {
                    return;
                }
                Object result;
                try {
                    switch (kind) {
                        case 0:
                            // A null next task becomes an error through the catch below. switchTo
                            // is skipped once the downstream has disposed, so no new subscription
                            // starts.
                            result = Objects.requireNonNull(Fns.apply(function, value), "The single returned by the mapper is null");
                            if (!isDisposed()) {
                                switchTo((Task) result);
                            }
                            return;
                        case 1:
                            // A consume-only callback cannot produce a value, so the result passes
                            // through unchanged, and the callback runs on the error instead.
                            if (Fns.consumerOnly(function)) {
                                result = value;
                            } else {
                                result = Objects.requireNonNull(Fns.apply(function, value), "The mapper function returned a null value.");
                            }
                            break;
                        case 3:
                            Fns.accept(function, value);
                            result = value;
                            break;
                        // Kind 2 acts only on errors, so its result passes straight on.
                        default:
                            result = value;
                            break;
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
                if (kind == 2) {
                    Task next;
                    try {
                        // A recovery function that throws or returns null fails the downstream
                        // with that new error, not the original one.
                        next = (Task) Objects.requireNonNull(Fns.apply(function, error), "The nextFunction returned a null SingleSource.");
                    } catch (Throwable e) {
                        fail(e);
                        return;
                    }
                    switchTo(next);
                    return;
                }
                // If the consumer throws, its exception replaces the original error; otherwise the
                // original error is passed on.
                if (kind == 1 && Fns.consumerOnly(function)) {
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
