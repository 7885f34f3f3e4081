package app.device;

/** The registry of known peers (AppSessionManager), as the connection service sees it. */
public interface DeviceRepository {
}
