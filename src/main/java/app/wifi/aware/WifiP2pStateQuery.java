package app.wifi.aware;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.lang.reflect.Method;

import app.connection.ListenCallback;
import app.device4.P2pStateListener;
import app.device4.SemPlatform;
import app.device4.WifiP2pApi;
import app.functional.Function2;
import app.stream.BooleanValue;
import app.task.AwaitableAction;
import emitters.ConnectionEmitter;
import app.util.AppLog;

/**
 * Reads the Wi-Fi P2P state via {@link WifiP2pManager} and maps updates to the current Wi-Fi state.
 */
public final class WifiP2pStateQuery implements AwaitableAction, Function2 {
    public final int mode;
    public final WifiStateManagerImpl manager;
    public final int sdkVersion;

    public WifiP2pStateQuery(WifiStateManagerImpl value, int sdkVersion, int mode) {
        this.mode = mode;
        this.manager = value;
        this.sdkVersion = sdkVersion;
    }

    /**
     * The input value is ignored. Both modes re-read the manager when they run: below Android 13
     * the Wi-Fi switch, from 13 on Aware availability.
     */
    @Override
    public Object apply(Object value) {
        // Mode 1 maps a state update; the other mode answers a timeout or error with the current state
        switch (mode) {
            case 1: {
                Boolean result = sdkVersion < Build.VERSION_CODES.TIRAMISU
                        ? manager.wifiEnabled : manager.isAwareAvailable();
                return new BooleanValue(result);
            }
            default: {
                Boolean result = sdkVersion < Build.VERSION_CODES.TIRAMISU
                        ? manager.wifiEnabled : manager.isAwareAvailable();
                return new BooleanValue(result);
            }
        }
    }

    /**
     * Queries whether Wi-Fi P2P is enabled, and delivers the result to the provided connection.
     *
     * @param connection the consumer connection to receive the boolean result
     */
    @Override
    public void subscribe(ConnectionEmitter connection) {
        WifiP2pApi wifiHelper = manager.wifiHelper;
        Context context = manager.context;
        ListenCallback captured = new ListenCallback(manager, sdkVersion, connection);

        WifiP2pManager p2pManager = wifiHelper.getP2pManager(context);
        WifiP2pManager.Channel p2pChannel = wifiHelper.getP2pChannel(context);

        // A missing P2P manager or channel is reported as false at once, not as an error.
        if (p2pManager == null || p2pChannel == null) {
            captured.accept(false);
            return;
        }

        // On SemPlatform devices up to Android 11, the answer comes synchronously by reflection. A
        // failed lookup, a failed call or a null result all report false.
        if (SemPlatform.available && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            boolean result = false;
            try {
                Method method =
                    WifiP2pManager.class.getMethod("semIsWifiP2pEnabled");
                Boolean ret = (Boolean) method.invoke(p2pManager);
                AppLog.debug("WifiApi", "getP2pEnabled", "ret:" + ret);
                if (ret != null) {
                    result = ret;
                }
            } catch (Exception e) {
                AppLog.errorWithCause("WifiApi", "getP2pEnabled", e);
            }

            captured.accept(result);
            return;
        }

        // On other devices, the result arrives later through the listener that wraps the same
        // callback.
        p2pManager.requestP2pState(p2pChannel, new P2pStateListener(captured));
    }
}
