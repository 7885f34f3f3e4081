package app.state;

/** A Wi-Fi channel: number, band (1 = 2.4 GHz, 2 = 5 GHz, 3 = 6 GHz) and mode bits. */
public final class ChannelInfo {
    public final int channel;
    public final int band;
    public final int mode;
    public String deviceId;

    public ChannelInfo(int channel, int band, int mode) {
        this.channel = channel;
        this.band = band;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "ChannelInfo{ch=" + channel + ", band=" + band + ", mode=" + mode + "}";
    }
}
