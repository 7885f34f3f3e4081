/*
 * Mode-selected callback over an AwareAttachManager. As a test, mode 0 passes when a Wi-Fi Aware
 * manager exists and reports the device as not attached; other modes pass while attach requests
 * are queued or a session is held. As a consumer it detaches everything on the owner, ignoring the
 * value.
 */
package app.wifi.aware;

import android.net.wifi.aware.WifiAwareManager;

import app.functional.ErrorHandler;
import app.functional.ObjectConsumer;

public final class WifiAwareCondition implements ErrorHandler, ObjectConsumer {
    public final int mode;
    public final AwareAttachManager owner;

    public WifiAwareCondition(AwareAttachManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        owner.detachAll();
    }

    @Override
    public boolean test(Object value) {
        switch (mode) {
            case 0:
                WifiAwareManager wifiAwareManager = owner.wifiAwareManager;
                // A null manager makes mode 0 fail rather than pass.
                if (wifiAwareManager != null && !wifiAwareManager.isDeviceAttached()) {
                    return true;
                }
                return false;
            default:
                AwareAttachManager awareAttachManager = owner;
                if (!awareAttachManager.requests.isEmpty() || awareAttachManager.wifiAwareSession != null) {
                    return true;
                }
                return false;
        }
    }
}
