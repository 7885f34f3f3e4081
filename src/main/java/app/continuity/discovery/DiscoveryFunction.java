package app.continuity.discovery;

public class DiscoveryFunction {
}
