package app.channel;

public interface ChannelServer {
}
