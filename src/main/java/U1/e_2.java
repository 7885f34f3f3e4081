package U1;

import app.netutil.NetworkUtil;
import app.reactive.WorkScheduler;
import app.resource.ResourceReleaser;

import disposables.CompositeDisposable;
import disposables.Disposable;

import reactive.Worker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A scheduler on an executor: each worker runs its work one at a time, in order, on the executor;
 * delayed work waits on one shared timer thread and is then handed to the executor.
 */
public final class e_2 extends WorkScheduler {
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ExecutorScheduler-timer");
        thread.setDaemon(true);
        return thread;
    });

    public final Executor executor;

    public e_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public Worker createWorker() {
        return new SerialWorker();
    }

    final class SerialWorker extends Worker {
        final ConcurrentLinkedQueue<Item> queue = new ConcurrentLinkedQueue<>();
        final AtomicInteger wip = new AtomicInteger();
        final CompositeDisposable items = new CompositeDisposable(1);

        @Override
        public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
            if (items.isDisposed()) {
                return ResourceReleaser.DISPOSED;
            }
            Item item = new Item(runnable, this);
            items.add(item);
            if (delay <= 0L) {
                enqueue(item);
            } else {
                item.future = TIMER.schedule(() -> enqueue(item), delay, unit);
            }
            return item;
        }

        void enqueue(Item item) {
            queue.offer(item);
            if (wip.getAndIncrement() == 0) {
                executor.execute(this::drain);
            }
        }

        void drain() {
            do {
                Item item = queue.poll();
                if (item != null && !items.isDisposed()) {
                    item.run();
                }
            } while (wip.decrementAndGet() != 0);
        }

        @Override
        public void dispose() {
            items.dispose();
            queue.clear();
        }

        @Override
        public boolean isDisposed() {
            return items.isDisposed();
        }
    }

    /** One piece of work; disposing it before it runs cancels it. */
    static final class Item extends AtomicBoolean implements Runnable, Disposable {
        final Runnable runnable;
        final SerialWorker worker;
        volatile Future future;

        Item(Runnable runnable, SerialWorker worker) {
            this.runnable = runnable;
            this.worker = worker;
        }

        @Override
        public void run() {
            if (compareAndSet(false, true)) {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    NetworkUtil.reportUndeliverable(e);
                } finally {
                    worker.items.remove(this);
                }
            }
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                Future pending = future;
                if (pending != null) {
                    pending.cancel(false);
                }
                worker.items.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
