package app.device;

import java.util.ArrayList;
import java.util.List;

import app.device4.PrivacyMask;
import app.mde.device.ConnectionType;
import app.mde.device.DecodedText;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceKind;
import app.mde.device.DeviceLinkState;

/**
 * A nearby device as the discovery shows it to clients: built from a BLE sighting under its
 * key, with the NSD (LAN) and Aware state copied in from their own maps.
 */
public final class BleDevice implements Cloneable {
    /** Stands in for "no device" where a non-null value is needed. */
    public static final BleDevice EMPTY = new BleDevice("");
    public static final BleDevice NONE = EMPTY;

    /** Connection options of the BLE link: flag set means a bonded device may connect at once. */
    public static final class Options {
        public boolean flag;

        public boolean isEnabled() {
            return flag;
        }
    }

    /** The key the discovery stores the device under; also its address and name for clients. */
    public final String id;
    public final String address;
    public final String name;
    /** The advertised BLE address; empty until seen. */
    public String rawAddress = "";
    public boolean addressChanged;
    public String nameA;
    public String nameB;
    public String serviceA;
    public DecodedText statusText = DecodedText.EMPTY;
    public DeviceIdentity identity = DeviceIdentity.EMPTY;
    public DeviceKind deviceKind = DeviceKind.UNKNOWN;
    /** Advertising data and whether it holds anything. */
    public byte[] rawBytes;
    public boolean hasRawBytes;
    public byte[] nonce;
    /** Discovery flags (DeviceFlags bits). */
    public int flags;
    public int flagsExt;
    public short advFlags;
    public int rssi;
    public int txPower;
    public boolean tagged;
    public boolean tagA;
    public boolean tagB;
    public boolean tagC;
    public boolean extendedFlag;
    public boolean extraFlag;
    public boolean pairable;
    public boolean connectable = true;
    public boolean discoverable = true;
    public boolean bonded;
    public boolean blocked;
    public boolean requiresAuth;
    public boolean verified;
    public boolean hasPreSharedKey;
    public boolean firstParty;
    public boolean preferred;
    public boolean available = true;
    /** LAN link found over NSD, and its signal. */
    public DeviceLinkState nsdLinkState = DeviceLinkState.EMPTY;
    public int nsdRssi;
    /** Seen over Wi-Fi Aware, and its signal. */
    public boolean aware;
    public int awareRssi;
    public int awareId;
    public boolean windowSupported;
    public int windowSize;
    public int port;
    public int connectionMode;
    public int media;
    public int rh;
    public int pairState;
    public int platform;
    public int serviceVersion;
    public Options options = new Options();
    /** The options the auth channel takes when enabled. */
    public Options config = new Options();
    public List<ConnectionType> connectionMethods = new ArrayList<>();

    public BleDevice(String key) {
        this.id = key;
        this.address = key;
        this.name = key;
    }

    /** Develop builds advertise flag bit 0x800. */
    public boolean isDevelopMode() {
        return (advFlags & 0x800) != 0;
    }

    /** A device reachable over LAN or Aware can retry on another transport. */
    public boolean supportsRetry() {
        return aware || nsdLinkState.isAvailable();
    }

    @Override
    public BleDevice clone() {
        try {
            BleDevice copy = (BleDevice) super.clone();
            copy.connectionMethods = new ArrayList<>(connectionMethods);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "BleDevice[" + PrivacyMask.maskDeviceId(id) + ", " + deviceKind + ", " + identity.type + ", rssi=" + rssi
                + (aware ? ", aware=" + awareRssi : "") + (nsdLinkState.isAvailable() ? ", nsd=" + nsdRssi : "")
                + ", flags=" + flags + "]";
    }
}
