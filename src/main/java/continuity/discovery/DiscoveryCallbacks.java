package continuity.discovery;

import continuity.scanner.ContinuityScanner;

// Uses the scanner's default methods.
public final class DiscoveryCallbacks implements ContinuityScanner {
}
