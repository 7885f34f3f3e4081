package app.nsd;

public class DeviceExpiryCollector {
}
