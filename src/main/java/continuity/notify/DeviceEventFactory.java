package continuity.notify;

public class DeviceEventFactory {
}
