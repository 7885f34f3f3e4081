package app.continuity.discovery;

/** A discovered entry with the time it was last seen. */
public class DiscoveryEntry {
    public final String id;
    public long timestamp;

    public DiscoveryEntry(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }
}
