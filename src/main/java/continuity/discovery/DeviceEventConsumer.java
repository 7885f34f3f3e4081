package continuity.discovery;

import android.os.SystemClock;

import app.identity.BleDiscoveryRepository;
import app.identity.DeviceExpiryFilter;
import app.listener.ConnectionListener;
import scan.BleScanResult;

import java.util.function.Consumer;

/**
 * Replays discovered devices to the repository's device consumer: kind 0 announces an active
 * device again, 1 announces a device left over from an earlier run, 2 drops a left-over device
 * that expired meanwhile and reports it lost; 3 hands the continuity service's found and lost
 * events to the continuity repository's consumer.
 */
public class DeviceEventConsumer implements Consumer {
    public final BleDiscoveryRepository repository;
    public final int kind;
    public final Consumer target;

    public DeviceEventConsumer(BleDiscoveryRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
        this.target = null;
    }

    public DeviceEventConsumer(Consumer target) {
        this.repository = null;
        this.kind = 3;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        if (this.kind == 3) {
            this.target.accept(value);
            return;
        }
        BleScanResult result = (BleScanResult) value;
        switch (this.kind) {
            case 0:
                this.repository.emitDeviceAdded(result, "notify");
                return;
            case 1:
                this.repository.emitDeviceAdded(result, "restart");
                return;
            default:
                if (new DeviceExpiryFilter(0, SystemClock.elapsedRealtime()).test(result)
                        && this.repository.removeDevice(result.address, "expired") != null) {
                    this.repository.deviceConsumer.accept(ConnectionListener.lost(result));
                }
        }
    }
}
