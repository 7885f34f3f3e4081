package app.channel;

public class PacketBuffer {
}
