/*
 * A single constant, RETRY_DELAY, holds one second as an amount and unit; callers convert it
 * themselves.
 */
package app.config;

import java.util.concurrent.TimeUnit;

/** Fixed delays used by retrying operations. */
public enum TimeoutConfig {
    RETRY_DELAY(1L, TimeUnit.SECONDS);

    public final long delay;
    public final TimeUnit unit;

    TimeoutConfig(long delay, TimeUnit unit) {
        this.delay = delay;
        this.unit = unit;
    }
}
