/*
 * Tracks whether BLE is on and hands the result to BleStateRepository. The repository's state
 * stream and its delayed timer call this callback in three ways. accept re-reads the adapter and
 * calls updateState. apply decides whether a failed wait can still count as success. run drops the
 * forced BLE mode once the off-delay ends.
 */
package app.device3;

import app.device4.BluetoothApi;
import app.nsd.NsdServerRepository;
import app.util.AppLog;

import android.bluetooth.BluetoothAdapter;

public final class BleEnableCallback implements Y1.d, Y1.a_2, Y1.f_2 {
    public final BleStateRepository repository;

    public BleEnableCallback(BleStateRepository bleStateRepository) {
        this.repository = bleStateRepository;
    }

    /**
     * Reads the adapter state in full again rather than trusting bleEnabled. The changed flag is
     * then sent through updateState, which does nothing if the value has not changed. A read that
     * throws is logged and counts as disabled.
     */
    @Override
    public void accept(Object obj) {
        BleStateRepository bleStateRepository = this.repository;
        NsdServerRepository bluetooth = bleStateRepository.bluetooth;
        boolean enabled;
        if (bleStateRepository.hasBleFeature()) {
            BluetoothAdapter bluetoothAdapter = ((NsdServerRepository) bluetooth).getBluetoothAdapter();
            enabled = false;
            if (bluetoothAdapter != null) {
                try {
                    enabled = bluetoothAdapter.isEnabled();
                } catch (Exception e) {
                    AppLog.errorWithCause("BluetoothApi", "isBluetoothEnabled", e);
                    enabled = false;
                }
            }
        } else {
            enabled = BluetoothApi.isBleEnabled(((NsdServerRepository) bluetooth).getBluetoothAdapter());
        }
        bleStateRepository.updateState("package replaced", enabled);
    }

    /**
     * Error path of observeEnabled's wait. If the adapter reports BLE on at this moment, the state
     * is recorded and TRUE is returned in place of the error. Otherwise the Throwable is passed on
     * through V1.l_2.c.
     */
    @Override
    public Object apply(Object obj) {
        Throwable error = (Throwable) obj;
        BleStateRepository bleStateRepository = this.repository;
        if (!BluetoothApi.isBleEnabled(((NsdServerRepository) bleStateRepository.bluetooth).getBluetoothAdapter())) {
            return V1.l_2.c(error);
        }
        bleStateRepository.updateState("turn on ble", true);
        return V1.l_2.d(Boolean.TRUE);
    }

    /**
     * Fires when the bleOffDelay timer set in updateState runs out. setBluetoothEnabled(false)
     * only reaches the platform if forced mode is still on.
     */
    @Override
    public void run() {
        this.repository.setBluetoothEnabled(false);
    }
}
