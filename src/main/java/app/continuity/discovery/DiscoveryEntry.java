package app.continuity.discovery;

public class DiscoveryEntry {
}
