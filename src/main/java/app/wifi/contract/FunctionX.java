package app.wifi.contract;

/**
 * The Wi-Fi scan helper: scans are blocked while a connection request holds Wi-Fi (one reason
 * key per request). Up to Android 11 there is no scan blocking, so the defaults do nothing;
 * WifiScanBlocker implements them from Android 12 on.
 */
public interface FunctionX {
    default void blockWifiScan(String reason) {
    }

    default void unblockWifiScan(String reason) {
    }

    default void handleWifiState(boolean wifiEnabled) {
    }
}
