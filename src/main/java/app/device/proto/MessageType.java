package app.device.proto;

public enum MessageType {
}
