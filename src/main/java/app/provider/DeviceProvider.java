package app.provider;

public class DeviceProvider {
}
