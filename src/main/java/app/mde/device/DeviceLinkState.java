package app.mde.device;

public class DeviceLinkState {
}
