package app.device.proto;

public class ByeInfo {
}
