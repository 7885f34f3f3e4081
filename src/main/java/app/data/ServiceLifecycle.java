package app.data;

/** The NSD and system-service repository; it is also the provider of device and Wi-Fi state. */
public interface ServiceLifecycle extends app.provider.DeviceProvider, repository.WifiStateSource {
    void close();
}
