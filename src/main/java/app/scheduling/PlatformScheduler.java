/*
 * Adapts either an Android Handler or a java.util.concurrent Executor to the reactive scheduler
 * API, choosing by the kind value fixed at construction. For a Handler, workers and delayed tasks
 * go to HandlerWorker and ScheduledRunnable; otherwise they go to executor task wrappers.
 * Immediate and periodic scheduling use the executor directly only for kind 1 and hand every other
 * kind to the superclass. In the paths that catch a RejectedExecutionException, the exception is
 * passed to NetworkUtil.reportUndeliverable and EmptyDisposable is returned instead of throwing.
 */
package app.scheduling;

import reactive.Worker;
import disposables.Disposable;
import disposables.ReferenceDisposable;
import disposal.EmptyDisposable;
import app.resource.ResourceReleaser;

import android.os.Handler;
import android.os.Message;

import app.netutil.NetworkUtil;

import tasks.PeriodicRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import executors.DelayScheduler;
import executors.DelayedTask;
import executors.ExecutorFutureTask;
import executors.ExecutorTask;
import executors.ExecutorWorker;
import executors.PeriodicTask;

public class PlatformScheduler extends rx.executor.ExecutorScheduler {
    // 0: executor holds a Handler; otherwise it holds an Executor.
    public final int kind;
    public final Object executor;

    /**
     * id must match the type of obj: 0 needs a Handler and any other value needs an Executor, or
     * the casts below throw ClassCastException.
     */
    public PlatformScheduler(int id, Object obj) {
        super();
        this.kind = id;
        this.executor = obj;
    }

    @Override
    public final Worker createWorker() {
        switch (this.kind) {
            case 0:
                return new HandlerWorker((Handler) this.executor);
            default:
                return new ExecutorWorker((Executor) this.executor);
        }
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable) {
        // Only kind 1 uses the executor here. Kind 0 and any other value go to the superclass.
        switch (kind) {
            case 1:
                Executor executor = (Executor) this.executor;
                Disposable exec;
                try {
                    // For an ExecutorService, the Future from submit is attached to the returned
                    // ExecutorFutureTask. A plain Executor only receives the wrapped task.
                    if (executor instanceof ExecutorService) {
                        ExecutorFutureTask eft = new ExecutorFutureTask(runnable, false);
                        eft.setFuture(((ExecutorService) executor).submit(eft));
                        exec = eft;
                    } else {
                        ExecutorTask t = new ExecutorTask(runnable);
                        executor.execute(t);
                        exec = t;
                    }
                } catch (RejectedExecutionException e) {
                    NetworkUtil.reportUndeliverable(e);
                    return EmptyDisposable.INSTANCE;
                }
                return exec;
            default:
                return super.scheduleDirect(runnable);
        }
    }

    @Override
    public final Disposable schedule2(Runnable runnable, long j, TimeUnit timeUnit) {
        switch (this.kind) {
            case 0:
                Handler handler = (Handler) this.executor;
                // A null unit throws before anything is posted.
                if (timeUnit == null) {
                    throw new NullPointerException("unit == null");
                } else {
                    ScheduledRunnable scheduledRunnable = new ScheduledRunnable(0, handler, runnable);
                    Message obtain = Message.obtain(handler, scheduledRunnable);
                    // Unlike HandlerWorker, this message carries no obj tag, so it is cancelled
                    // through the returned ScheduledRunnable, whose dispose removes it from the
                    // Handler.
                    obtain.setAsynchronous(true);
                    handler.sendMessageDelayed(obtain, timeUnit.toMillis(j));
                    return scheduledRunnable;
                }
            default:
                Executor executor = (Executor) this.executor;
                if (executor instanceof ScheduledExecutorService) {
                    try {
                        ExecutorFutureTask eft = new ExecutorFutureTask(runnable, false);
                        // Here the executor itself applies the delay of j in timeUnit.
                        eft.setFuture(((ScheduledExecutorService) executor).schedule(eft, j, timeUnit));
                        return eft;
                    } catch (RejectedExecutionException e) {
                        NetworkUtil.reportUndeliverable(e);
                        return EmptyDisposable.INSTANCE;
                    }
                } else {
                    // Plain executors cannot delay, so a helper scheduler hands the task over after the delay.
                    DelayedTask t = new DelayedTask(runnable);
                    Disposable delayed = DelayScheduler.instance.schedule2(new androidx.appcompat.widget.h_2(6, this, t), j, timeUnit);
                    // The getClass() call null-checks the task's reference before the delay's
                    // Disposable is passed to ResourceReleaser.replace together with it.
                    ReferenceDisposable ref = t.reference;
                    ref.getClass();
                    ResourceReleaser.replace(ref, delayed);
                    return t;
                }
        }
    }

    @Override
    public Disposable schedulePeriodicallyDirect(PeriodicRunnable runnable, long delay, long period, TimeUnit unit) {
        switch (kind) {
            case 1:
                Executor executor = (Executor) this.executor;

                // A ScheduledExecutorService runs the task at a fixed rate. With delay 100 and
                // period 1000 in milliseconds, runs start at 100, 1100, 2100 ms and so on. Any
                // other executor goes to the superclass.
                if (executor instanceof ScheduledExecutorService) {
                    try {
                        PeriodicTask periodicTask = new PeriodicTask(runnable, false);
                        periodicTask.setFuture(((ScheduledExecutorService) executor).scheduleAtFixedRate(periodicTask, delay, period, unit));
                        return periodicTask;
                    } catch (RejectedExecutionException e) {
                        NetworkUtil.reportUndeliverable(e);
                        return EmptyDisposable.INSTANCE;
                    }
                }
                return super.schedulePeriodicallyDirect(runnable, delay, period, unit);

            default:
                return super.schedulePeriodicallyDirect(runnable, delay, period, unit);
        }
    }
}
