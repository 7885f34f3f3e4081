package stdplus;

/** A Wi-Fi channel and its frequency in MHz. */
public final class ChannelFrequency {
    public final int channel;
    public final int freq;

    public ChannelFrequency(int channel, int freq) {
        this.channel = channel;
        this.freq = freq;
    }

    @Override
    public String toString() {
        return "ch" + channel + "(" + freq + ")";
    }
}
