package app.bluetooth;

public class PacketContext {
}
