package wifi.d2d;

public interface ChannelSource {
}
