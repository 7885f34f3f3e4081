package app.discovery;

import android.os.IBinder;

/**
 * Client side of the device discovery service in another process: wraps its binder.
 */
public final class DeviceDiscoveryProxy implements DeviceDiscoveryInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
