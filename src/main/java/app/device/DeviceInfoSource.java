package app.device;

/** Source of the local device information a discovery manager advertises. */
public interface DeviceInfoSource {
}
