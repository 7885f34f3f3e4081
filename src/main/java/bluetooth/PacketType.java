package bluetooth;

public enum PacketType {
}
