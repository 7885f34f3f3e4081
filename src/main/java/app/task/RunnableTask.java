/*
 * Wraps a source task in one of three operators picked by kind, each implemented by one TaskLink
 * subscribed to the source. Kind 0 switches to the task that the function returns. Kind 1 runs the
 * function once, on the first of success, error, or a dispose before any result. Kind 2 moves the
 * outcome onto the scheduler. The first constructor serves kinds 0 and 1; the second, which has no
 * function, serves kind 2.
 */
package app.task;

import app.scheduling.Scheduler;

import chain.DelayedChain;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task operators around an action or a time. kind 0: flatMap (the callback returns the next
 * task; the discovery start's local-device fetch), 1: doFinally (the action runs once after success, error or dispose),
 * 2: delay (the result, or the error without delay, is delivered later on the scheduler; its
 * scheduler, delay and unit are what AwareTaskDispatcher reads as the delay observer).
 */
public final class RunnableTask extends DelayedChain {
    public final Task source;
    public final Object function;
    public final int kind;
    public final Scheduler scheduler;
    public final long delay;
    public final TimeUnit unit;

    public RunnableTask(Task source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
        this.scheduler = null;
        this.delay = 0L;
        this.unit = TimeUnit.MILLISECONDS;
    }

    public RunnableTask(Task source, long delay, TimeUnit unit, ConnectionListenHelper scheduler, int kind) {
        this.source = source;
        this.function = null;
        this.kind = kind;
        this.scheduler = (Scheduler) scheduler;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        // The flag is shared by this subscription's callbacks, so the kind 1 action runs at most
        // once even if dispose races with a result.
        AtomicBoolean once = new AtomicBoolean();
        source.subscribe(new TaskLink(observer) {
            @Override
            public void onSuccess(Object value) {
                switch (kind) {
                    case 0:
                        try {
                            // A null next task becomes a NullPointerException and, like a throwing
                            // function, reaches the observer through fail.
                            switchTo((Task) java.util.Objects.requireNonNull(Fns.apply(function, value)));
                        } catch (Throwable e) {
                            fail(e);
                        }
                        return;
                    case 2:
                        // Only success waits the delay; an error below is scheduled with no delay.
                        scheduler.scheduleDirect(() -> succeed(value), delay, unit);
                        return;
                    default:
                        succeed(value);
                        // The result goes down before the action runs; for kinds other than 1,
                        // runAction does nothing.
                        runAction(kind == 1);
                }
            }

            @Override
            public void onError(Throwable error) {
                switch (kind) {
                    case 2:
                        scheduler.scheduleDirect(() -> fail(error));
                        return;
                    default:
                        fail(error);
                        runAction(kind == 1);
                }
            }

            @Override
            public void dispose() {
                boolean wasDisposed = isDisposed();
                super.dispose();
                // Only the first dispose can get here, and it must come before the link is done.
                // The once flag also stops a dispose after a result from running the action a
                // second time.
                if (!wasDisposed && !done) {
                    runAction(kind == 1);
                }
            }

            void runAction(boolean wanted) {
                if (wanted && function != null && once.compareAndSet(false, true)) {
                    try {
                        Fns.run(function);
                    } catch (Throwable t) {
                        // The observer already has its outcome, so a failure of the action is
                        // reported instead.
                        app.netutil.NetworkUtil.reportUndeliverable(t);
                    }
                }
            }
        });
    }
}
