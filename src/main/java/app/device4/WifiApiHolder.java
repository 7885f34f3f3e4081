package app.device4;

/** The process-wide Wi-Fi API helper: its managers and P2P channel are fetched once and shared. */
public final class WifiApiHolder {
    public static final WifiP2pApi INSTANCE = new WifiP2pApi();

    private WifiApiHolder() {
    }
}
