package app.transport;

public class PacketChannel {
}
