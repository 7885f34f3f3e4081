package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;

/**
 * Immutable answer to a command from a device: accepted is 1 for accept and any other value prints
 * as decline, and reason 0 means no reason is given. EMPTY holds zeros and an empty device name.
 */
public final class Decision {
    public static final Decision EMPTY = new Decision(0, 0, 0, "");

    public final int commandId;
    public final int accepted;
    public final int reason;
    public final String deviceName;

    public Decision(final int id, final int accept, final int reason, final String deviceName) {
        this.deviceName = deviceName;
        this.commandId = id;
        this.accepted = accept;
        this.reason = reason;
    }

    @NonNull
    @Override
    public final String toString() {
        return (this.accepted == 1 ? "Accept" : "Decline") + " " + PrivacyMask.maskDeviceId(deviceName)
            + ", cmdId=" + commandId + (this.reason == 0 ? "" : ", reason=" + this.reason);
    }
}
