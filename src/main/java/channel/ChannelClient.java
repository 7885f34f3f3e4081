package channel;

/** A client side of a channel. */
public interface ChannelClient {
}
