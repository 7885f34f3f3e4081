package app.aware;

/** Result of a Wi-Fi Aware attach request. */
public interface AttachListener {
    void onAttached(android.net.wifi.aware.WifiAwareSession session);

    void onFailure();
}
