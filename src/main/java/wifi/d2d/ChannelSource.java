package wifi.d2d;

/** Source of the Wi-Fi channel state. */
public interface ChannelSource {
}
