package stdplus;

public class ChannelFrequency {
}
