package app.channel;

/** A server side of a channel. */
public interface ChannelServer {
}
