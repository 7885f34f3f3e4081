package app.identity;

import app.bluetooth.PacketContext;
import app.component.ComponentHolder;
import app.deviceinfo.DeviceInfoProvider;

/** The identity responder's packet sources: the holder its channels advertise for, the device info and the role. */
public final class IdentityPacketContext extends PacketContext {
    /** Whether identity and response packets carry the device's extra data. */
    public static boolean includeExtraData;
    public final ComponentHolder channelKey;
    public final DeviceInfoProvider deviceInfo;
    public final RoleState roleState = new RoleState();

    public IdentityPacketContext(ComponentHolder channelKey, DeviceInfoProvider deviceInfo) {
        this.channelKey = channelKey;
        this.deviceInfo = deviceInfo;
    }

    /** The role the device currently answers in (low four bits of the flags byte). */
    public static final class RoleState {
        public volatile int role;

        public int currentRole() {
            return this.role;
        }

        public int currentMode() {
            return this.role;
        }
    }
}
