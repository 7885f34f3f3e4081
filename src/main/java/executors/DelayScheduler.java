/*
 * Offers one shared single-thread scheduled executor. schedule2 wraps a runnable in an
 * ExecutorFutureTask and submits it at once when the delay is zero or negative, and schedules it
 * otherwise. Workers created here run on the same executor.
 */
package executors;

import app.concurrent.NamedThreadFactory;
import app.netutil.NetworkUtil;
import app.reactive.WorkScheduler;

import disposal.EmptyDisposable;

import disposables.Disposable;

import reactive.Worker;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One daemon thread that waits out the delays of schedulers whose executors cannot delay.
 */
public final class DelayScheduler extends WorkScheduler {
    public static final DelayScheduler instance = new DelayScheduler();

    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RxSingleScheduler-", 0));

    @Override
    public Worker createWorker() {
        return new ExecutorWorker(executor);
    }

    @Override
    public Disposable schedule2(Runnable runnable, long delay, TimeUnit unit) {
        ExecutorFutureTask task = new ExecutorFutureTask(runnable, false);
        try {
            // The future is stored only after submission. If the task already finished or was
            // disposed, setFuture drops or cancels it. The false flag means cancelling never
            // interrupts a running run.
            task.setFuture(delay <= 0L ? executor.submit(task) : executor.schedule(task, delay, unit));
        } catch (RejectedExecutionException e) {
            // A shut-down executor rejects the task. The error is reported and a no-op disposable
            // returned, so the runnable never runs.
            NetworkUtil.reportUndeliverable(e);
            return EmptyDisposable.INSTANCE;
        }
        return task;
    }
}
