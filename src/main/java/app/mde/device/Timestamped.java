package app.mde.device;

/// Holds a value together with the time it was created.
public final class Timestamped {
    public final String value;
    public final long createdAt;

    public Timestamped(String value) {
        this.value = value;
        // Wall-clock time, so it shifts if the system clock is changed.
        this.createdAt = System.currentTimeMillis();
    }
}
