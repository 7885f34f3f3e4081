package app.registry;

/**
 * The store of connection properties and pending requests per nearby device
 * (AppSessionManager); released when the service stops.
 */
public interface DeviceRegistry extends app.device.DeviceRepository {
    void close();
}
