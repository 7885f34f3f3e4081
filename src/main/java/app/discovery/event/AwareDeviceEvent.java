package app.discovery.event;

import app.mde.device.DecodedText;

/**
 * A device found over Wi-Fi Aware through its identify response: its peer name (also its id and
 * address), device type, name, service fields and the signal it was seen with.
 */
public class AwareDeviceEvent {
    public final String id;
    public final String address;
    public byte deviceType;
    public int deviceSubType;
    public short serviceType;
    public byte feature;
    public int maxLength;
    /** Media type from the identify response, -1 when none. */
    public byte mediaType = -1;
    public boolean contactOnly;
    public DecodedText decoded;
    public int signal;
    public long timestamp;

    public AwareDeviceEvent(String peerName) {
        this.id = peerName;
        this.address = peerName;
    }

    public void setTypeAndSubType(byte type, int subType) {
        this.deviceType = type;
        this.deviceSubType = subType;
    }

    @Override
    public String toString() {
        return "AwareDeviceEvent{" + app.device4.PrivacyMask.maskDeviceId(id) + ", type=" + deviceType + "/" + deviceSubType
                + ", service=" + serviceType + ", media=" + mediaType + (contactOnly ? ", contactOnly" : "") + "}";
    }
}
