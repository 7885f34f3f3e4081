package app.channel;

/** Receives accepted channels. */
public interface ChannelServerListener {
}
