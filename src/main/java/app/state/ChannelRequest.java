package app.state;

public class ChannelRequest {
}
