package app.mde.device;

public class LocalDevice {
}
