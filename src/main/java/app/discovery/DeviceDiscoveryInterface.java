package app.discovery;

import android.os.IInterface;

/**
 * The binder interface of the device discovery service.
 */
public interface DeviceDiscoveryInterface extends IInterface {
}
