/*
 * Receives the start and stop results of the advertising set for one BleAdvertiser and writes them
 * back into its state and retry counter, which that advertiser's message handling reads on its
 * next pass.
 */
package app.identity;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import bluetooth.ServiceState;
import app.util.AppLog;

public final class AdvertisingCallback extends AdvertisingSetCallback {
    public final BleAdvertiser owner;

    public AdvertisingCallback(BleAdvertiser obj) {
        super();
        this.owner = obj;
    }

    @Override
    public final void onAdvertisingSetStarted(AdvertisingSet set, int i, int i2) {
        AppLog.info(this.owner.tag, "onStartSuccess", "status=" + i2);
        if (i2 == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
            this.owner.state = ServiceState.STARTED;
            this.owner.retryCount = 0;
            return;
        }
        // A failed start only logs: the state stays as tryUpdate set it before the call, and later
        // handler passes decide what happens next.
        AppLog.error(this.owner.tag, "onStartFail", "Adv errorCode : " + i2);
    }

    @Override
    public final void onAdvertisingSetStopped(AdvertisingSet set) {
        AppLog.info(this.owner.tag, "onStopSuccess", "");
        this.owner.state = ServiceState.STOPPED;
        this.owner.retryCount = 0;
    }
}
