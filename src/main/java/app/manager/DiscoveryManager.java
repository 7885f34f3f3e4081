package app.manager;

import java.util.concurrent.ConcurrentHashMap;

import app.device.BleDevice;

/**
 * The devices a discovery client currently sees, by name, and the observer told of each new one
 * (a DeviceObserver). One per process, shared by the discovery view models; the map is the
 * container's nearby-device store (ConnectionOptions kind 3).
 */
public final class DiscoveryManager {
    public final ConcurrentHashMap<String, BleDevice> devices;
    public Object observer;

    public DiscoveryManager(ConcurrentHashMap<String, BleDevice> devices) {
        this.devices = devices;
    }
}
