package app.provider;

/** Provides the device services (Wi-Fi Aware manager and the like). */
public interface DeviceProvider {
}
