package session;

public interface ChannelListener {
}
