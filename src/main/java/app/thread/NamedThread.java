package app.thread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A worker thread named "Worker-N" in creation order.
 */
public final class NamedThread extends Thread {
    public static final AtomicInteger counter = new AtomicInteger();

    public NamedThread(Runnable runnable) {
        super(runnable, "Worker-" + counter.incrementAndGet());
    }
}
