package app.device.proto;

public enum CommandType {
}
