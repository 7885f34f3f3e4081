package awarescanner;

import java.util.function.Consumer;

/** Finds nearby devices over NSD (or Aware) and reports each as a device event to the consumer. */
public interface AwareScanner {
    void startDiscovery(Consumer consumer);

    void stopDiscovery();

    void close();
}
