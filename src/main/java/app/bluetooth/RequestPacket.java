package app.bluetooth;

public class RequestPacket {
}
