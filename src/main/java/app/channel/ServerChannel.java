package app.channel;

import app.protocol.ResponseData;

/** An auth server channel (socket, L2CAP or GATT) that requesters connect to. */
public interface ServerChannel {
    boolean start(ServerCallback listener);

    boolean isStarted();

    int getPort();

    void stop();

    /** Sends the response to the requester the callback stands for. */
    boolean notifyResponse(ActionCallback channel, ResponseData data);
}
