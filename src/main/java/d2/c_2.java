package d2;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/** Completes (with 0L) after the delay, on the scheduler. */
public final class c_2 extends C1.b_2 {
    public final long delay;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;

    public c_2(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        W1.a_2 handle = new W1.a_2(0);
        observer.onSubscribe(handle);
        // A timer added after dispose is disposed at once by the container.
        handle.c(scheduler.scheduleDirect(() -> {
            if (!handle.isDisposed()) {
                observer.onSuccess(0L);
            }
        }, delay, unit));
    }
}
