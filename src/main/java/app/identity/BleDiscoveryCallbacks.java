package app.identity;

import app.functional.ActionCallback;
import app.functional.Function2;
import app.util.AppLog;

/**
 * Steps of the BLE discovery start chain: kind 8 stops discovery when the chain is disposed,
 * 9 logs that the chain ended, 10 starts discovery once BLE is enabled (yields TRUE).
 */
public final class BleDiscoveryCallbacks implements ActionCallback, Runnable, Function2 {
    public final BleDiscoveryRepository repository;
    public final int kind;

    public BleDiscoveryCallbacks(BleDiscoveryRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 8) {
            this.repository.stopDiscovery();
        } else {
            AppLog.info("BleDiscoveryRepository", "startDiscovery", "chain ended");
        }
    }

    @Override
    public Object apply(Object bleEnabled) {
        BleDiscoveryRepository.startDiscovery(this.repository);
        return Boolean.TRUE;
    }
}
