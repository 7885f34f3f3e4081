package app.capability;

public enum DeviceCapability {
}
