package app.executor2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named "pool-worker-N" for the fixed pool of ExecutorHolder.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "pool-worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
