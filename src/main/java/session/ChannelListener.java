package session;

/** Receives channel events. */
public interface ChannelListener {
}
