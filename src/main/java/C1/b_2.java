package C1;

import chain.DelayedChain;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/**
 * A completable: a task that only reports that its work is done (its success value means nothing)
 * or failed. R, U0 and L make timers; R0 subscribes.
 */
public abstract class b_2 extends DelayedChain {

    /** Completes after the delay. */
    public static b_2 R(long delay, TimeUnit unit) {
        return new d2.c_2(delay, unit, s2.f_2.b);
    }

    /** Completes after the delay, on the scheduler. */
    public static b_2 U0(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new d2.c_2(delay, unit, scheduler);
    }

    /** Completes after the given number of seconds. */
    public static d2.c_2 L(long seconds) {
        return new d2.c_2(seconds, TimeUnit.SECONDS, s2.f_2.b);
    }

    public final void R0(Observer observer) {
        subscribe(observer);
    }
}
