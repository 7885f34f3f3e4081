/*
 * Builds a ResourceReleaser for one command id and type from the local address bytes, the
 * Advertiser mode from classifyCommandType, a SequenceSupplier and a ValueSupplier over the
 * settings.
 */
package app.command;

import java.util.function.Function;

import app.device2.LocalDeviceRepository;
import component.ValueSupplier;

public final class CommandCreator implements Function {
    public final ActionCommandCommunicator owner;
    public final int cmdId;
    public final int type;

    public CommandCreator(ActionCommandCommunicator actionCommandCommunicator, int cmdId, int type) {
        this.owner = actionCommandCommunicator;
        this.cmdId = cmdId;
        this.type = type;
    }

    @Override
    public final Object apply(Object obj) {
        Integer num = (Integer) obj;
        ActionCommandCommunicator actionCommandCommunicator = this.owner;
        // lastResponses is read when apply runs, so a releaser made later gets the newer local
        // address bytes.
        byte[] source = (byte[]) ((LocalDeviceRepository) actionCommandCommunicator.localAddressHolder).lastResponses;
        int type = this.type;
        int type2 = ActionCommandCommunicator.classifyCommandType(type);
        int commandId = this.cmdId;
        SequenceSupplier sequenceProvider = new SequenceSupplier(actionCommandCommunicator, commandId, type);
        ValueSupplier attrSupplier = new ValueSupplier(3, actionCommandCommunicator.settings);
        return new ResourceReleaser(commandId, type, source, type2, sequenceProvider, attrSupplier);
    }
}
