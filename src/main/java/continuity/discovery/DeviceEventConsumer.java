package continuity.discovery;

public class DeviceEventConsumer {
}
