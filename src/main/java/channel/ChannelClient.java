package channel;

public interface ChannelClient {
}
