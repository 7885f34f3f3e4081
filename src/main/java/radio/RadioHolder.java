package radio;

import api.base.ApiHost;
import app.identity.IdentityPacketContext;
import app.mde.device.LocalDevice;
import app.role.Checksum;

/** The local device's radio identity that outbound BLE packets and the request advert carry. */
public final class RadioHolder implements ApiHost {
    public LocalDevice localDevice = LocalDevice.empty();
    public boolean wifiOn;
    /** The mode the request advert announces. */
    public final IdentityPacketContext.RoleState identityStore = new IdentityPacketContext.RoleState();

    /** The account id when asked for, else the device id. */
    public final byte[] getAddress(boolean account) {
        return account ? this.localDevice.getAccountId() : this.localDevice.getDeviceId();
    }

    /** The first or the second identity of the local device. */
    public final byte[] getIdentity(boolean second) {
        return second ? this.localDevice.getIdSecond() : this.localDevice.getIdFirst();
    }

    /** Capability bits of the request advert: identity (1), family sharing (2), trusted (4), Wi-Fi on (8). */
    public final byte capabilityByte() {
        LocalDevice device = this.localDevice;
        return (byte) ((device.accountFirstValid ? 1 : 0) | (device.familySharing ? 2 : 0) | (device.trusted ? 4 : 0) | (this.wifiOn ? 8 : 0));
    }

    /** The device id, or the account-bound (first) id when asked for. */
    public final byte[] deviceId(boolean first) {
        return first ? this.localDevice.getIdFirst() : this.localDevice.deviceId();
    }

    /** The account hash, or the second account hash. */
    public final byte[] hashedId(boolean first) {
        return first ? this.localDevice.accountFirst : this.localDevice.accountSecond;
    }

    public final short checksum(byte capabilities) {
        return (short) Checksum.compute(this.localDevice.deviceId(), capabilities);
    }

    public final byte[] extraData() {
        return this.localDevice.accountSecondValid ? this.localDevice.metadata : null;
    }
}
