package app.discovery;

import app.mde.device.DeviceLinkState;

/** A service found or lost by NSD discovery, with its LAN link and when it was last seen. */
public final class NsdServiceEvent {
    public final String serviceName;
    public final String deviceId;
    public final String id;
    public final DeviceLinkState linkState;
    public final DeviceLinkState link;
    public final DeviceLinkState lanInfo;
    public int rssi;
    public int flags;
    public long timestamp;

    public NsdServiceEvent(String serviceName, String deviceId, DeviceLinkState linkState) {
        this.serviceName = serviceName;
        this.deviceId = deviceId;
        this.id = deviceId;
        this.linkState = linkState;
        this.link = linkState;
        this.lanInfo = linkState;
    }
}
