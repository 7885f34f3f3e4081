package device;

public class PacketNano {
}
