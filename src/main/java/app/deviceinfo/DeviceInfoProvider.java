package app.deviceinfo;

/** The local device's advertised information (app.command.DeviceCapabilities). */
public interface DeviceInfoProvider {
}
