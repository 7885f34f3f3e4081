package reactive;

import app.netutil.NetworkUtil;

import disposables.Disposable;

import tasks.PeriodicRunnable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A scheduler (top of the scheduler line): it runs work now or later on its workers (threads of an executor, or a Looper).
 * The direct forms take a fresh worker per call and dispose it when the work is done or disposed.
 */
public abstract class ConnectionListenHelper {

    public abstract Worker createWorker();

    public Disposable scheduleDirect(Runnable runnable) {
        return schedule2(runnable, 0L, TimeUnit.NANOSECONDS);
    }

    public final Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit) {
        return schedule2(runnable, delay, unit);
    }

    /** Runs the runnable once after the delay. */
    public Disposable schedule2(Runnable runnable, long delay, TimeUnit unit) {
        Worker worker = createWorker();
        DirectTask task = new DirectTask(runnable, worker, null);
        worker.schedule(task, delay, unit);
        return task;
    }

    /** Runs the runnable after the delay and then every period until disposed. */
    public Disposable schedulePeriodicallyDirect(PeriodicRunnable runnable, long delay, long period, TimeUnit unit) {
        Worker worker = createWorker();
        DirectTask task = new DirectTask(runnable, worker, unit.toNanos(period));
        worker.schedule(task, delay, unit);
        return task;
    }

    /** The work of a direct call together with the worker that runs it. */
    static final class DirectTask implements Runnable, Disposable {
        final Runnable runnable;
        final Worker worker;
        final Long periodNanos;
        final AtomicBoolean disposed = new AtomicBoolean();

        DirectTask(Runnable runnable, Worker worker, Long periodNanos) {
            this.runnable = runnable;
            this.worker = worker;
            this.periodNanos = periodNanos;
        }

        @Override
        public void run() {
            if (disposed.get()) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                dispose();
                NetworkUtil.reportUndeliverable(e);
                return;
            }
            if (periodNanos == null) {
                dispose();
            } else if (!disposed.get()) {
                worker.schedule(this, periodNanos, TimeUnit.NANOSECONDS);
            }
        }

        @Override
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                worker.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }
    }
}
