package app.observer;

import app.device.BleDevice;

/** Told of each device a discovery client newly sees. */
public interface DeviceObserver {
    void onDeviceFound(BleDevice device);
}
