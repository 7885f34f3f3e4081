package app.discovery.event;

// PLACEHOLDER H9
public class AwareDeviceEvent {
}
