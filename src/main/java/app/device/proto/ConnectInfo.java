package app.device.proto;

public class ConnectInfo {
}
