package timing;

import java.util.concurrent.TimeUnit;

/** How long the connection service waits for a settings change it asked for. */
public enum TimeoutSpec {
    DEFAULT(10L, TimeUnit.SECONDS);

    public final long duration;
    public final TimeUnit unit;

    TimeoutSpec(long duration, TimeUnit unit) {
        this.duration = duration;
        this.unit = unit;
    }
}
