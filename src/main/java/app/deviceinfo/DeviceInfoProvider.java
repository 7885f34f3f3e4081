package app.deviceinfo;

public class DeviceInfoProvider {
}
