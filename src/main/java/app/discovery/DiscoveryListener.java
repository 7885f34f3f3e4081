package app.discovery;

/** Receives discovery results. */
public interface DiscoveryListener {
    void close();
}
