package app.proto;

// PLACEHOLDER H9
public class DeviceInfo {
}
