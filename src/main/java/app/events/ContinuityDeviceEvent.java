package app.events;

// PLACEHOLDER H9
public class ContinuityDeviceEvent {
}
