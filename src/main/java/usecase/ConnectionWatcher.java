package usecase;

import app.device.DeviceRepository;

/** Watches the connections of the peers in deviceRepository; session is guarded by lock. */
public final class ConnectionWatcher {
    public final Object lock = new Object();
    public final DeviceRepository deviceRepository;
    public final DiscoveryResponseUseCaseImpl responseUseCase;
    public Object session;

    public ConnectionWatcher(DeviceRepository deviceRepository, DiscoveryResponseUseCaseImpl responseUseCase) {
        this.deviceRepository = deviceRepository;
        this.responseUseCase = responseUseCase;
    }
}
