package app.state;

public class ChannelInfo {
}
