/*
 * Runs runnables one at a time on an Executor through a queue and the wip counter. The enqueue
 * that lifts wip from zero submits the worker itself, and run drains the queue until wip returns
 * to zero. Delayed runnables wait on DelayScheduler and are enqueued when their timer fires.
 * Pending timers are tracked in tasks, so dispose cancels them, and the disposed flag blocks new
 * work.
 */
package executors;

import app.netutil.NetworkUtil;

import disposables.CompositeDisposable;
import disposables.Disposable;

import reactive.Worker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A worker over an Executor: its runnables run one at a time and in order. Delayed ones wait on
 * DelayScheduler and are then queued. Disposing drops what is still queued.
 */
public final class ExecutorWorker extends Worker implements Runnable {
    public final Executor executor;
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    /**
     * Counts enqueues that run has not yet accounted for. A nonzero value means a drain is
     * scheduled or running.
     */
    public final AtomicInteger wip = new AtomicInteger();
    public final CompositeDisposable tasks = new CompositeDisposable(1);
    public volatile boolean disposed;

    public ExecutorWorker(Executor executor) {
        this.executor = executor;
    }

    @Override
    public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        if (disposed) {
            return disposal.EmptyDisposable.INSTANCE;
        }
        ExecutorTask task = new ExecutorTask(runnable);
        if (delay > 0L) {
            // The timer leaves tasks once it fires or is cancelled, so a long-lived worker keeps none.
            disposables.ReferenceDisposable timer = new disposables.ReferenceDisposable();
            tasks.add(timer);
            app.resource.ResourceReleaser.replace(timer, DelayScheduler.instance.schedule2(() -> {
                tasks.remove(timer);
                enqueue(task);
            }, delay, unit));
            // The returned handle disposes the task, so it is skipped even if already queued. It
            // also untracks and cancels its timer.
            return new disposables.ReferenceDisposable((Object) (Runnable) () -> {
                task.dispose();
                tasks.delete(timer);
                timer.dispose();
            });
        }
        enqueue(task);
        return task;
    }

    void enqueue(ExecutorTask task) {
        if (disposed) {
            return;
        }
        queue.offer(task);
        // Only the caller that moves wip from 0 to 1 submits. The others leave their task to the
        // drain already under way.
        if (wip.getAndIncrement() == 0) {
            try {
                executor.execute(this);
            } catch (RejectedExecutionException e) {
                // A rejected submission means nothing will ever drain the queue, so the worker
                // shuts itself down.
                disposed = true;
                queue.clear();
                NetworkUtil.reportUndeliverable(e);
            }
        }
    }

    @Override
    public void run() {
        // Example: wip is 1 when run starts, and two enqueues during the drain raise it to 3.
        // Subtracting 1 leaves missed at 2, so the queue is drained again. Subtracting 2 then
        // reaches 0 and run exits.
        int missed = 1;
        for (;;) {
            Runnable next;
            while ((next = (Runnable) queue.poll()) != null) {
                // Checked for each item, so a dispose during a drain stops the rest of the
                // runnables.
                if (disposed) {
                    queue.clear();
                    return;
                }
                next.run();
            }
            missed = wip.addAndGet(-missed);
            if (missed == 0) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            tasks.dispose();
            // With no drain active, the queue is cleared here. Otherwise the running drain clears
            // it at its next poll.
            if (wip.getAndIncrement() == 0) {
                queue.clear();
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
