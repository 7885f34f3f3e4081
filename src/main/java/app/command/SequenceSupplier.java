/*
 * Creates a fresh Advertiser on each get, named from the command id and type, with stopped and
 * alarmEnabled set as registerCommand sets them.
 */
package app.command;

import bluetooth.SourceHolder;

import app.identity.Advertiser;
import app.identity.PacketFactory;

import java.util.function.Supplier;

public final class SequenceSupplier implements Supplier {
    public final ActionCommandCommunicator owner;
    public final int cmdId;
    public final int type;

    public SequenceSupplier(ActionCommandCommunicator actionCommandCommunicator, int cmdId, int type) {
        this.owner = actionCommandCommunicator;
        this.cmdId = cmdId;
        this.type = type;
    }

    @Override
    public final Object get() {
        SourceHolder sourceHolder = this.owner.commandRegistry;
        StringBuilder sb = new StringBuilder();
        // The full cmdId goes in, not only its low byte, so cmdId 261 with type 6 gives SEQ_261_6.
        sb.append("SEQ_");
        sb.append(this.cmdId);
        sb.append('_');
        sb.append(this.type);
        PacketFactory factory = (PacketFactory) sourceHolder;
        Advertiser device = new Advertiser(sb.toString(), factory.context);
        device.stopped = true;
        device.alarmEnabled = true;
        return device;
    }
}
