package bluetooth;

public class PacketBuilder {
}
