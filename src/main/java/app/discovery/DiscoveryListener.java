package app.discovery;

public interface DiscoveryListener {
}
