/*
 * Bundles what one Wi-Fi Aware data path to a named peer needs: the ConnectivityManager, a
 * Handler, a log tag carrying the peer name, and an AwareNetworkCallback bound to this instance.
 */
package app.wifi.aware;

import android.net.ConnectivityManager;
import android.os.Handler;

import app.sharing.AwareTaskDispatcher;
import app.text.StringUtils;

public final class AwareDataPath {
    public final ConnectivityManager connectivityManager;
    public final Handler handler;
    public final AwareNetworkCallback networkCallback = new AwareNetworkCallback(this);
    public final String logTag;
    public AwareTaskDispatcher requestListener;

    public AwareDataPath(String peerName, ConnectivityManager connectivityManager, Handler handler) {
        this.logTag = StringUtils.concat("AwareDataPath(", peerName, ")");
        this.connectivityManager = connectivityManager;
        this.handler = handler;
    }

}
