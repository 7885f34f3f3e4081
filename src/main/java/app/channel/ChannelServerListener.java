package app.channel;

public interface ChannelServerListener {
}
