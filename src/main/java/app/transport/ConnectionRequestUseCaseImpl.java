package app.transport;

import api.base.BaseContract;

import app.mde.device.MessageKind;

/** The side of a connection request that sends protocol messages to the peer. */
public abstract class ConnectionRequestUseCaseImpl implements BaseContract {
    /** Sends a message of the given kind for the command id, with the given message code. */
    public abstract void sendMessage(MessageKind kind, int commandId, int code);
}
