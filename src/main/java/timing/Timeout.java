package timing;

import java.util.concurrent.TimeUnit;

/**
 * Time limits of the local device repository: DEBOUNCE groups bursts of change events, POLLING is
 * the period of the device cache expiry timer, the others bound one lookup each.
 */
public enum Timeout {
    DEBOUNCE(500L, TimeUnit.MILLISECONDS),
    IDENTITY_KEY(5L, TimeUnit.SECONDS),
    BUDDY_STATE(5L, TimeUnit.SECONDS),
    MAC_ADDRESS(3L, TimeUnit.SECONDS),
    POLLING(10L, TimeUnit.SECONDS);

    public final long duration;
    public final TimeUnit unit;

    Timeout(long duration, TimeUnit unit) {
        this.duration = duration;
        this.unit = unit;
    }
}
