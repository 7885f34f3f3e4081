package continuity.scanner;

import java.util.function.Consumer;

/**
 * Finds nearby continuity devices and reports each as a device event to the consumer, and
 * listens (advertises) so that others find this device. The defaults are the scanner of a
 * device without continuity discovery: it finds and advertises nothing, so there is nothing to
 * stop or release.
 */
public interface ContinuityScanner {
    default void startListen() {
    }

    default void stopListen() {
    }

    default void startDiscovery(Consumer consumer) {
    }

    default void stopDiscovery() {
    }

    default void close() {
    }
}
