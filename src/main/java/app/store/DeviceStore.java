package app.store;

/** Wi-Fi standard-plus device information store. */
public interface DeviceStore {
}
