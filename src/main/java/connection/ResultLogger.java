package connection;

import android.net.wifi.p2p.WifiP2pManager;

import app.util.AppLog;

/** Logs the outcome of a fire-and-forget P2P call (kind 17: stopping P2P listening). */
public final class ResultLogger implements WifiP2pManager.ActionListener {
    public final int kind;

    public ResultLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        AppLog.info("WifiApi", "onSuccess", "kind " + this.kind);
    }

    @Override
    public void onFailure(int reason) {
        AppLog.error("WifiApi", "onFailure", "kind " + this.kind + ", reason " + reason);
    }
}
