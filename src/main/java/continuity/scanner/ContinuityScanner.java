package continuity.scanner;

import java.util.function.Consumer;

/**
 * Finds nearby continuity devices and reports each as a device event to the consumer. The
 * defaults are the scanner of a device without continuity discovery: it finds nothing, so there
 * is nothing to stop or release.
 */
public interface ContinuityScanner {
    default void startDiscovery(Consumer consumer) {
    }

    default void stopDiscovery() {
    }

    default void close() {
    }
}
