/*
 * Binds a source task to a scheduler in one of three ways chosen by kind, each through a TaskLink
 * given to the observer. Kind 0 subscribes to the source on the scheduler. Kind 1 schedules the
 * delivery of the success or the error. Any other kind races the source against a timer, and a
 * shared once flag decides which of result, error or timer ends the task.
 */
package app.task;

import app.resource.ResourceReleaser;

import chain.DelayedChain;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task bound to a scheduler. kind 0: subscribes to the source on the scheduler, 1: delivers the
 * result on the scheduler, 2: fails with TimeoutException when the source has not ended within
 * the time (the timer runs on the scheduler and the source is disposed).
 */
public final class SchedulerTask extends DelayedChain {
    public final Task source;
    public final ConnectionListenHelper scheduler;
    public final int kind;
    public final long time;
    public final TimeUnit unit;

    public SchedulerTask(Task source, ConnectionListenHelper scheduler, int kind, long time, TimeUnit unit) {
        this.source = source;
        this.scheduler = scheduler;
        this.kind = kind;
        this.time = time;
        this.unit = unit;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        switch (kind) {
            case 0: {
                TaskLink link = new TaskLink(observer) {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The source's disposable replaces the scheduled subscription, so
                        // disposing the link reaches whichever one is current.
                        ResourceReleaser.replace(this, disposable);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        succeed(value);
                    }
                };
                // The observer gets the link before the subscription is scheduled, so it can
                // dispose early.
                observer.onSubscribe(link);
                ResourceReleaser.replace(link, scheduler.scheduleDirect(() -> source.subscribe(link)));
                return;
            }
            case 1:
                source.subscribe(new TaskLink(observer) {
                    @Override
                    public void onSuccess(Object value) {
                        // The scheduled delivery replaces the source's disposable, so disposing
                        // the link cancels a pending delivery.
                        ResourceReleaser.replace(this, scheduler.scheduleDirect(() -> succeed(value)));
                    }

                    @Override
                    public void onError(Throwable error) {
                        ResourceReleaser.replace(this, scheduler.scheduleDirect(() -> fail(error)));
                    }
                });
                return;
            default: {
                // Set by whichever of success, error or timer comes first; the others then do
                // nothing.
                AtomicBoolean once = new AtomicBoolean();
                var link = new TaskLink(observer) {
                    Disposable timer;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        ResourceReleaser.replace(this, disposable);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        if (once.compareAndSet(false, true)) {
                            cancelTimer();
                            succeed(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (once.compareAndSet(false, true)) {
                            cancelTimer();
                            fail(error);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // A completion goes down the success path with last and passes the same
                        // once check.
                        onSuccess(last);
                    }

                    // If a result arrives before the timer is set, nothing is cancelled, but the
                    // timer's own once check then does nothing.
                    synchronized void cancelTimer() {
                        if (timer != null) {
                            timer.dispose();
                        }
                    }

                    synchronized void startTimer() {
                        timer = scheduler.schedule2(() -> {
                            if (once.compareAndSet(false, true)) {
                                // The link is disposed, which also disposes the source, before the
                                // error goes down. With time 5 and SECONDS the message reads "The
                                // source did not signal an event for 5 seconds and has been
                                // terminated."
                                dispose();
                                done = false;
                                fail(new TimeoutException("The source did not signal an event for " + time + " "
                                        + unit.toString().toLowerCase() + " and has been terminated."));
                            }
                        }, time, unit);
                    }

                    @Override
                    public void dispose() {
                        super.dispose();
                        cancelTimer();
                    }
                };
                observer.onSubscribe(link);
                // The timer starts before subscribe, so a source that answers during subscribe
                // finds the timer set and cancels it.
                link.startTimer();
                source.subscribe(link);
            }
        }
    }
}
