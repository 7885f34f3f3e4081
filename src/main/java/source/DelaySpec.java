package source;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/**
 * How long and on which scheduler a delay waits.
 */
public final class DelaySpec {
    public final long delay;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;

    public DelaySpec(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }
}
