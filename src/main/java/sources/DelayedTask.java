/*
 * Builds single-result tasks whose behaviour is chosen by kind. Each subscription wires the
 * source, an observable or a task, to the observer through a new TaskLink subclass. The link's
 * succeed and fail deliver the one result. Timer and upstream Disposables are stored into the link
 * with ResourceReleaser.replace, so disposing the link can reach them. source and argument are
 * untyped and each kind casts them: kinds 2 and 5 expect a DelaySpec in argument, and kind 1
 * expects a Task.
 */
package sources;

import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.task.Fns;
import app.task.Task;
import app.task.TaskLink;

import chain.DelayedChain;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;

import source.DelaySpec;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * A task shaped in time or around its end. kind 0: the first item of an observable, or the
 * default when it completes empty; 1: subscribes to the source only after the other task
 * succeeded; 2: delivers the source's result after a DelaySpec; 3: runs the action after the
 * source ended or was disposed; 4: replaces an error with the value; 5: succeeds with 0L after a
 * DelaySpec.
 */
public final class DelayedTask extends DelayedChain {
    public final int kind;
    public final Object source;
    public final Object argument;

    public DelayedTask(int kind, Object source, Object argument) {
        this.kind = kind;
        this.source = source;
        this.argument = argument;
    }

    /** Succeeds with 0L after the delay, on the scheduler. */
    public static DelayedTask timer(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        // source is unused for this kind; the DelaySpec carries the delay, unit and scheduler to
        // the default branch.
        return new DelayedTask(5, null, new DelaySpec(delay, unit, scheduler));
    }

    @Override
    protected void subscribeActual(Observer observer) {
        switch (kind) {
            case 0:
                ((ObservableSource) source).subscribe(new TaskLink(observer) {
                    @Override
                    public void onNext(Object item) {
                        if (!done) {
                            // Disposing on the first item stops the upstream from sending more.
                            dispose();
                            succeed(item);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // An empty source ends with argument as its default. With a null argument,
                        // as ErrorDetail and StreamTask build it, the task fails with
                        // NoSuchElementException.
                        if (argument != null) {
                            succeed(argument);
                        } else {
                            fail(new NoSuchElementException());
                        }
                    }

                    @Override
                    public void onSuccess(Object item) {
                        // The single value of a task source is handled like a first item.
                        onNext(item);
                    }
                });
                return;
            case 1:
                ((Task) argument).subscribe(new TaskLink(observer) {
                    @Override
                    public void onSuccess(Object ignored) {
                        // If the link has already finished or been disposed, the source task is
                        // never subscribed.
                        if (!done && !isDisposed()) {
                            switchTo((Task) source);
                        }
                    }
                });
                return;
            case 2:
                ((Task) source).subscribe(new TaskLink(observer) {
                    @Override
                    public void onSuccess(Object value) {
                        // Success and error are held back by the same delay; a 2-second DelaySpec,
                        // for example, delivers a failure 2 seconds after it happened.
                        later(() -> succeed(value));
                    }

                    @Override
                    public void onError(Throwable error) {
                        later(() -> fail(error));
                    }

                    void later(Runnable signal) {
                        DelaySpec spec = (DelaySpec) argument;
                        // Storing the scheduled Disposable in the link ties the pending signal to
                        // the link's disposal.
                        ResourceReleaser.replace(this, spec.scheduler.schedule2(signal, spec.delay, spec.unit));
                    }
                });
                return;
            case 3:
                ((Task) source).subscribe(new TaskLink(observer) {
                    // ran records whether the action has run. first() flips it under the lock, so
                    // a success or error racing with dispose runs the action only once.
                    boolean ran;

                    @Override
                    public void onSuccess(Object value) {
                        // The observer is signalled first and the action runs afterwards.
                        succeed(value);
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        fail(error);
                        finish();
                    }

                    @Override
                    public void dispose() {
                        super.dispose();
                        finish();
                    }

                    synchronized boolean first() {
                        boolean first = !ran;
                        ran = true;
                        return first;
                    }

                    void finish() {
                        if (first()) {
                            try {
                                Fns.run(argument);
                            } catch (Throwable e) {
                                // The observer has already had its signal, so a failure in the
                                // action can only be reported as undeliverable.
                                app.netutil.NetworkUtil.reportUndeliverable(e);
                            }
                        }
                    }
                });
                return;
            case 4:
                ((Task) source).subscribe(new TaskLink(observer) {
                    @Override
                    public void onSuccess(Object value) {
                        succeed(value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Any error is dropped, and the task succeeds with argument instead.
                        succeed(argument);
                    }
                });
                return;
            default: {
                DelaySpec spec = (DelaySpec) argument;
                TaskLink link = new TaskLink(observer) {
                    @Override
                    public void onSuccess(Object value) {
                        succeed(value);
                    }
                };
                // The observer gets the link before the timer is scheduled, so it can dispose
                // before the delay ends.
                observer.onSubscribe(link);
                // The timer always delivers 0L; a bare TaskLink is enough because nothing upstream
                // feeds it.
                Disposable timer = spec.scheduler.schedule2(() -> link.succeed(0L), spec.delay, spec.unit);
                ResourceReleaser.replace(link, timer);
            }
        }
    }
}
