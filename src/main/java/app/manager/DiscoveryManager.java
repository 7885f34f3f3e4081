package app.manager;

import java.util.concurrent.ConcurrentHashMap;

import app.device.BleDevice;

/**
 * The devices a discovery client currently sees, by name, and the observer told of each new one
 * (a DeviceObserver). One per process, shared by the discovery view models.
 */
public final class DiscoveryManager {
    public final ConcurrentHashMap<String, BleDevice> devices = new ConcurrentHashMap<>(16);
    public Object observer;
}
