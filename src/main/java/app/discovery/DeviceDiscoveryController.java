package app.discovery;

public class DeviceDiscoveryController {
}
