package radio;

import api.base.ApiHost;
import app.mde.device.LocalDevice;

/** The local device's radio identity that outbound BLE packets carry. */
public final class RadioHolder implements ApiHost {
    public LocalDevice localDevice = LocalDevice.empty();
    public boolean wifiOn;

    /** The account id when asked for, else the device id. */
    public final byte[] getAddress(boolean account) {
        return account ? this.localDevice.getAccountId() : this.localDevice.getDeviceId();
    }

    /** The first or the second identity of the local device. */
    public final byte[] getIdentity(boolean second) {
        return second ? this.localDevice.getIdSecond() : this.localDevice.getIdFirst();
    }
}
