package app.mde.device;

/** A record that expires some time after it was created. */
public class ExpiringRecord {
    public final long createdAt;

    public ExpiringRecord(long createdAt) {
        this.createdAt = createdAt;
    }
}
