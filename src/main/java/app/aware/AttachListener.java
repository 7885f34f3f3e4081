package app.aware;

/** Result of a Wi-Fi Aware attach request. */
public interface AttachListener {
    void onAttached(android.net.wifi.aware.WifiAwareSession session);

    void onFailure();

    /** The attach session went away; listeners that keep no session state ignore it. */
    default void onDetached() {
    }
}
