package app.aware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import broadcast.BroadcastManagerImpl;

import java.util.HashMap;

/**
 * Wi-Fi Aware data paths: one AwareDataPath per peer in peers; receiver gets the peers whose path
 * was lost.
 */
public final class AwareConnectionManager extends BroadcastManagerImpl {
    public AwareConnectionManager(Context context) {
        super(AWARE_NETWORK);
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        this.peers = new HashMap();
    }
}
