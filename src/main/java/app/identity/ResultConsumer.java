/*
 * Consumes BleScanResults for BleDiscoveryRepository by type: 0 removes an expired device, 1
 * removes one for refresh, and any other type re-emits a cached device.
 */
package app.identity;

import java.util.function.Consumer;

import app.listener.ConnectionListener;
import scan.BleScanResult;

public final class ResultConsumer implements Consumer {
    public final int type;
    public final BleDiscoveryRepository owner;

    public ResultConsumer(BleDiscoveryRepository ibleAdvertisingRepository, int i) {
        type = i;
        owner = ibleAdvertisingRepository;
    }

    @Override
    public final void accept(Object o) {
        BleScanResult result;

        switch (type) {
            case 0:
                result = (BleScanResult) o;

                // A lost event goes out only when a record was actually removed, so a device that
                // is already gone is not reported again.
                if (owner.removeDevice(result.address, "expired") != null) {
                    owner.deviceConsumer.accept(ConnectionListener.lost(result));
                }
                break;
            case 1:
                result = (BleScanResult) o;

                owner.removeDevice(result.address, "refresh");
                break;
            default:
                result = (BleScanResult) o;

                owner.emitDeviceAdded(result, "cached");
                break;
        }
    }
}
