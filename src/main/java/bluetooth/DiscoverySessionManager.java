package bluetooth;

public enum DiscoverySessionManager {
}
