package app.scan;

/** The scanner a discovery manager starts and stops. */
public interface DiscoveryScanner {
}
