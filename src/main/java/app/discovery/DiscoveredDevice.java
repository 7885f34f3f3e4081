package app.discovery;

/** A device seen by discovery; deviceKind is the ordinal of its DeviceKind. */
public class DiscoveredDevice {
    public int deviceKind;

    public DiscoveredDevice(int deviceKind) {
        this.deviceKind = deviceKind;
    }
}
