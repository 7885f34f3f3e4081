package app.channel;

/** A server side of a channel. */
public interface ChannelServer {
    /** Answers the requester the callback stands for. */
    boolean sendResponse(app.channel.ActionCallback target, app.protocol.ResponseData response);

    void stop();
}
