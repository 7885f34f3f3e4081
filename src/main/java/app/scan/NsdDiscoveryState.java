package app.scan;

public class NsdDiscoveryState {
}
