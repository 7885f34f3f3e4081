package app.mde.device;

public class HubEvent {
}
