/*
 * Adapts a vendor P2P action listener to a ResultConsumer: a failure passes the framework's reason
 * code through, and success is reported as the fixed value 100.
 */
package app.device4;

import com.samsung.android.wifi.p2p.SemWifiP2pManager;

import wifi.p2p.ResultConsumer;

public final class ActionResultListener implements SemWifiP2pManager.ActionListener {
    public final ResultConsumer callback;

    public ActionResultListener(ResultConsumer callback) {
        this.callback = callback;
    }

    public final void onFailure(int i) {
        callback.accept(i);
    }

    public final void onSuccess() {
        callback.accept(100);
    }
}
