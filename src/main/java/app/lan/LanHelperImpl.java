package app.lan;

import app.connection.SwitchFunction;
import app.mde.device.DeviceLinkState;
import app.nsd.NsdServerRepository;

/** Reads the LAN link a peer sent: its address message becomes our link to it on a local interface. */
public final class LanHelperImpl {
    public final NsdServerRepository nsdRepository;

    public LanHelperImpl(NsdServerRepository nsdRepository) {
        this.nsdRepository = nsdRepository;
    }

    /** DeviceLinkState.EMPTY when the bytes are missing, unreadable or name no usable interface. */
    public DeviceLinkState getLanInfo(byte[] networkAddress) {
        return (DeviceLinkState) new SwitchFunction(8, this).apply(networkAddress);
    }
}
