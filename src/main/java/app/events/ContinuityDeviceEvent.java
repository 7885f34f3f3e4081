package app.events;

import app.mde.device.DeviceKind;

/**
 * A device the continuity service reports: its Bluetooth address, kind and whether it is usable
 * here (local). name and model come from the account's device list once it is looked up.
 */
public class ContinuityDeviceEvent {
    public static final ContinuityDeviceEvent EMPTY = new ContinuityDeviceEvent("", DeviceKind.UNKNOWN, false);
    /** No device: the address is unknown or the permission is missing. */
    public static final ContinuityDeviceEvent NONE = EMPTY;

    public final String deviceId;
    /** deviceId and kind under the names the discovery use case reads. */
    public final String address;
    public final DeviceKind kind;
    public final DeviceKind deviceKind;
    public final boolean isLocal;
    /** The Bluetooth address the device detail is built from. */
    public final String secret;
    /** The device name from the account's list. */
    public String name;
    public String model;

    public ContinuityDeviceEvent(String deviceId, DeviceKind kind, boolean isLocal) {
        this.deviceId = deviceId;
        this.address = deviceId;
        this.secret = deviceId;
        this.kind = kind;
        this.deviceKind = kind;
        this.isLocal = isLocal;
    }

    @Override
    public String toString() {
        return "ContinuityDeviceEvent{" + app.device4.PrivacyMask.maskAdId(deviceId) + ", " + kind + (isLocal ? ", local" : "") + "}";
    }
}
