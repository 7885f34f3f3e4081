/*
 * Runs when a connection step is subscribed (it receives the Disposable) and tells a buddy device
 * over the command channel that an Aware connection is being prepared. It acts only for the AWARE
 * role and only for a buddy device that is not yet on Aware and has the preview flag set. In that
 * case it marks the ConnectionRequest as prepared and sends a REQUEST command with code 6 to the
 * peer's network name.
 */
package app.connection;

import api.base.BaseContract;
import app.functional.ObjectConsumer;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.device.BleDevice;
import disposables.Disposable;
import app.flags.DeviceFlags;
import app.command.ActionCommandCommunicator;
import app.tlv.TlvEncoder;

public final class BuddyAwareNotifier implements ObjectConsumer {

    public final PeerInfo request;
    public final BleDevice device;
    public final ConnectionManager manager;
    public final ConnectionType role;
    public final ConnectionRequest connection;

    public BuddyAwareNotifier(ConnectionManager manager, ConnectionType role,
                              BleDevice device, ConnectionRequest connection,
                              PeerInfo request) {
        this.manager = manager;
        this.role = role;
        this.device = device;
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void accept(Object o) {
        Disposable disposable = (Disposable) o;
        manager.getClass();
        ConnectionType aware = ConnectionType.AWARE;
        if(role == aware) { // ConnectionType.AWARE
            // All three checks must hold. A device that already reports aware, or that lacks
            // PRE_VIEW, gets no message and the request stays unprepared.
            boolean z = !device.aware && DeviceFlags.PRE_VIEW.isSet(device.flags)
                               && device.identity.type == DeviceType.BUDDY_DEVICE;
            if(z) {
                connection.prepared = true;
                BaseContract sender = manager.sender;
                int commandId = connection.command.commandId;
                String string = request.netName;
                ActionCommandCommunicator messageSender = (ActionCommandCommunicator) sender;
                messageSender.getClass();
                MessageKind messageKind = MessageKind.REQUEST;
                byte byte_ = (byte) role.value;
                TlvEncoder version = TlvEncoder.ADV_CONTROL_VERSION;
                // Only byte 0 carries data, the role value cut to one byte, so bytes 1 and 2 stay
                // zero.
                byte[] payload = new byte[3];
                payload[0] = byte_;
                messageSender.sendCommand(messageKind, commandId, string, 6, payload, true);
            }
        }
    }
}
