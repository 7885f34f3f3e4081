package app.scan;

// PLACEHOLDER H9
public class DiscoveryScanner {
}
