package app.scan;

/** The scanner a discovery manager starts and stops. */
public interface DiscoveryScanner {
    /** Another scan can be started now. */
    boolean hasCapacity();
}
