package app.command;

import app.identity.Advertiser;
import app.mde.device.MessageKind;

/**
 * One command being advertised: its target kind, id, type and sequence, and the advertiser that
 * sends it. Cancelling or releasing the handle closes the advertiser.
 */
public final class ResourceHandle implements app.resource.ResourceHandle {
    public final MessageKind target;
    public final int commandId;
    public final int commandType;
    public final int sequence;
    public final Advertiser advertiser;

    public ResourceHandle(MessageKind target, int commandId, int commandType, int sequence, Advertiser advertiser) {
        this.target = target;
        this.commandId = commandId;
        this.commandType = commandType;
        this.sequence = sequence;
        this.advertiser = advertiser;
    }

    public void cancel() {
        this.advertiser.close();
    }

    public void release() {
        cancel();
    }

    @Override
    public void close() {
        cancel();
    }

    @Override
    public String toString() {
        return this.target + ", cmdId=" + this.commandId + ", type=" + this.commandType + ", seq=" + this.sequence;
    }
}
