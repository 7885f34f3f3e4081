/*
 * Gives each subscriber its own timer through the scheduler's scheduleDirect. When it fires, the
 * subscriber receives one 0L followed by completion.
 */
package e2;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/** Emits 0L after the delay on the scheduler, then completes. */
public final class t_2 extends V1.b_2 {
    public final long delay;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;

    public t_2(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        W1.a_2 handle = new W1.a_2(0);
        // The observer receives the handle before the timer is scheduled, so it can dispose it
        // before the timed run fires.
        observer.onSubscribe(handle);
        handle.c(scheduler.scheduleDirect(() -> {
            // The handle is checked when the timer fires, so a handle disposed during the delay
            // gets no signals.
            if (!handle.isDisposed()) {
                observer.onNext(0L);
                observer.onComplete();
            }
        }, delay, unit));
    }
}
