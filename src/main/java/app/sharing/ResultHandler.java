package app.sharing;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets one thread wait for a result that another delivers. complete marks the result and wakes
 * the waiter; release wakes it too, so a waiter never outlives the handler.
 */
public final class ResultHandler {
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile boolean completed;

    public void complete() {
        completed = true;
        done.countDown();
    }

    public void release() {
        done.countDown();
    }

    /** True when completed within the timeout, false when timed out or only released. */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit) && completed;
    }
}
