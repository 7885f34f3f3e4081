/*
 * Hands out four executors, each paired with a scheduler, created on first use and kept in an
 * array guarded by one lock. The post and execute methods route runnables to a slot, except
 * postMain, which posts straight to the main-thread handler. Several scheduler getters are aliases
 * for the discovery slot. The only constructor sets enabled to true, so every post method forwards
 * its task. close shuts down the pooled slots and clears the array, after which getExecutor builds
 * fresh ones.
 */
package app.device3;

import android.os.Looper;

import app.concurrent.NamedThreadFactory;
import app.concurrent.ScheduleIoThreadFactory;
import app.core.ThreadProvider;
import app.options.ConnectionOptions;
import scheduler.SchedulerHolder;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools implements ThreadProvider, SchedulerHolder {
    /**
     * Guards both lazy creation in getExecutor and the clearing in close, so two callers cannot
     * build the same slot twice.
     */
    public final Object lock = new Object();
    public final MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper());
    /**
     * Indexed by slot number; a null entry means the slot is not built yet or was cleared by
     * close.
     */
    public final ConnectionOptions[] executors = new ConnectionOptions[4];
    public final boolean enabled;

    public ThreadPools() {
        enabled = true;
    }

    public final void postDiscovery(Runnable runnable) {
        if (enabled) {
            ((Executor) getExecutor(1).executor).execute(runnable);
        }
    }

    /**
     * Posts directly to mainHandler rather than through slot 0, so that slot is never created just
     * for this.
     */
    public final void postMain(Runnable runnable) {
        if (enabled) {
            this.mainHandler.post(runnable);
        }
    }

    public final void postMessaging(Runnable runnable) {
        if (enabled) {
            ((Executor) getExecutor(2).executor).execute(runnable);
        }
    }

    public final U1.e_2 getDiscoveryScheduler() {
        return (U1.e_2) getExecutor(1).scheduler;
    }

    public final U1.e_2 getDefaultScheduler() {
        return (U1.e_2) getExecutor(0).scheduler;
    }

    /** The discovery thread's scheduler, under the names the BLE and responder code use. */
    public final U1.e_2 background() {
        return getDiscoveryScheduler();
    }

    public final U1.e_2 scheduler() {
        return getDiscoveryScheduler();
    }

    public final U1.e_2 get() {
        return getDiscoveryScheduler();
    }

    /** Runs a background job (token persistence) on the shared pool. */
    public final void execute(Runnable task) {
        if (enabled) {
            ((Executor) getExecutor(3).executor).execute(task);
        }
    }

    @Override
    public final U1.e_2 io() {
        return (U1.e_2) getExecutor(3).scheduler;
    }

    // slots: 0 main thread, 1 discovery, 2 messaging, 3 shared pool; created lazily
    public final ConnectionOptions getExecutor(int port) {
        ConnectionOptions result;
        // Any port other than 1, 2 or 3 builds the main-thread executor, but only 0 is a valid
        // index, and values outside 0 to 3 throw ArrayIndexOutOfBoundsException at slots[port].
        synchronized (this.lock) {
            ConnectionOptions[] slots = this.executors;
            if (slots[port] == null) {
                ConnectionOptions connectionOptions;
                if (port != 1) {
                    if (port != 2) {
                        if (port != 3) {
                            MainThreadHandler handler = this.mainHandler;
                            Objects.requireNonNull(handler);
                            HandlerExecutor exec = new HandlerExecutor(handler);
                            connectionOptions = new ConnectionOptions(exec);
                        } else {
                            TimeUnit time = TimeUnit.SECONDS;
                            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                            ScheduleIoThreadFactory factory = new ScheduleIoThreadFactory(1);
                            // Core and maximum size are both 8 with an unbounded queue, so the
                            // pool never grows past 8 threads and further tasks wait in the queue.
                            // allowCoreThreadTimeOut lets even core threads end after 60 idle
                            // seconds.
                            ThreadPoolExecutor pool2 = new ThreadPoolExecutor(8, 8, 60L, time, queue, factory);
                            pool2.allowCoreThreadTimeOut(true);
                            connectionOptions = new ConnectionOptions(pool2);
                        }
                    } else {
                        // A single-thread executor runs messaging tasks one at a time in
                        // submission order, and discovery gets its own below.
                        ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory("msg", 2));
                        connectionOptions = new ConnectionOptions(service);
                    }
                } else {
                    ExecutorService discoveryExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("disco", 2));
                    connectionOptions = new ConnectionOptions(discoveryExecutor);
                }
                slots[port] = connectionOptions;
            }
            result = this.executors[port];
        }
        return result;
    }

    @Override
    public final void close() {
        // Shuts the pools down; a later request makes a slot anew.
        synchronized (this.lock) {
            for (int i = 0; i < this.executors.length; i++) {
                // Slot 0 wraps a Handler, not an ExecutorService, so it is only dropped. shutdown
                // lets queued tasks finish but takes no new ones.
                if (this.executors[i] != null && this.executors[i].executor instanceof ExecutorService) {
                    ((ExecutorService) this.executors[i].executor).shutdown();
                }
                this.executors[i] = null;
            }
        }
    }
}
