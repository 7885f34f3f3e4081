package app.device;

// PLACEHOLDER H9
public interface DeviceInfoSource {
}
