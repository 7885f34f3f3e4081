package protocol;

/** Inputs of one advertised device type byte: feature 8 and the service availability of its slot. */
public final class DeviceTypeInfo {
    public boolean featureEnabled;
    public boolean serviceAvailable;
}
