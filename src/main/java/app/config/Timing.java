package app.config;

import java.util.concurrent.TimeUnit;

/**
 * Timings of the identity responder: retry and throttle durations and the advertising
 * intervals of response packets.
 */
public final class Timing {
    public static final Timing IDENTITY_RETRY = new Timing(3L, TimeUnit.SECONDS);
    public static final Timing RESPONSE_THROTTLE = new Timing(300L, TimeUnit.MILLISECONDS);
    public static final Timing CAPABILITY_TIMEOUT = new Timing(30L, TimeUnit.SECONDS);
    /** Without requests for this long the responder is idle. */
    public static final Timing IDLE_TIMEOUT = new Timing(60L, TimeUnit.SECONDS);
    /** After the last requester was lost, NSD stays paused this long. */
    public static final Timing LOST_COOLDOWN = new Timing(10L, TimeUnit.SECONDS);

    /** Advertising intervals in milliseconds (AdvertisingSetParameters.INTERVAL_*  * 0.625). */
    public static final int FAST_INTERVAL = 100;
    public static final int SLOW_INTERVAL = 1000;

    public final long amount;
    public final TimeUnit unit;

    public Timing(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long toMillis() {
        return unit.toMillis(amount);
    }

    public boolean hasElapsed(long now, long since) {
        return now - since > toMillis();
    }
}
