package app.transport;

public class PacketTransport {
}
