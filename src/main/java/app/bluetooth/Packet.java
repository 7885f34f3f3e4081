package app.bluetooth;

public class Packet {
}
