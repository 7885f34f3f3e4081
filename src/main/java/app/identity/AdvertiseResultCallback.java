package app.identity;

import app.util.AppLog;

/** Runs when the request advert's time is over: the discovery drops to low-power advertising. */
public final class AdvertiseResultCallback implements Runnable {
    public final BleDiscoveryRepository repository;
    public final int kind;

    public AdvertiseResultCallback(BleDiscoveryRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppLog.info("BleDiscoveryRepository", "onAdvertiseEnd", "mode " + this.repository.advertiseMode);
        this.repository.updateToLowPowerAdvertise();
    }
}
