package scan;

import app.discovery.DiscoveredPeer;
import app.mde.device.DecodedText;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceKind;

/**
 * What the BLE discovery knows about one advertising address: merged from every packet seen
 * from it and emitted as a device event when it changes. The identity responder's requesters
 * (RequestEntry) are records of this kind too.
 */
public class BleScanResult extends DiscoveredPeer {
    /** Returned where a packet changed nothing. */
    public static final BleScanResult EMPTY = new BleScanResult("");
    public static final BleScanResult EMPTY_RESULT = EMPTY;

    public final String address;
    public DeviceIdentity identity = DeviceIdentity.EMPTY;
    public int identityHash;
    public int signal;
    /** Time of the last identity packet, and of the last packet of any kind (elapsed realtime). */
    public long timestamp;
    public long lastSeen;

    /** Advertised flags (16: NSD requester, 32: Aware) and status flags. */
    public int flags;
    public int flags2;
    public int statusFlags;
    public int statusLevel;
    public byte kindCode;
    public int length;
    public int capabilities;
    public int keyIndex;
    public int groupId;
    public int txValue;
    public boolean screenOff;
    public boolean contactOnly;
    public boolean extraFlag;
    public boolean tagA;
    public boolean tagB;
    public boolean tagC;
    public byte[] extraData;
    public byte[] rawBytes;
    public byte[] derivedKey;
    public byte[] scanData;
    public String label;
    public String nameA;
    public String nameB;
    public String serviceA;
    public DecodedText serviceInfo = DecodedText.EMPTY;
    public Object deviceInfo;
    public DeviceDetail deviceDetail;

    public BleScanResult(String address) {
        super(DeviceKind.UNKNOWN.ordinal());
        this.address = address;
    }

    /** deviceInfo is the advertised device-type byte: its low four bits are the DeviceKind code. */
    public void setDeviceInfo(byte deviceInfo, DeviceDetail deviceDetail) {
        this.deviceInfo = deviceInfo;
        this.kindCode = (byte) (deviceInfo & 0xf);
        this.deviceDetail = deviceDetail;
    }

    /** The device kind from the advertised kind code; UNKNOWN when out of range. */
    public DeviceKind deviceKind() {
        DeviceKind[] kinds = DeviceKind.values();
        return kindCode >= 0 && kindCode < kinds.length ? kinds[kindCode] : DeviceKind.UNKNOWN;
    }

    @Override
    public String toString() {
        return "BleScanResult[" + app.device4.PrivacyMask.maskDeviceId(address) + ", " + identity.type
                + ", flags=" + flags + ", rssi=" + signal + "]";
    }
}
