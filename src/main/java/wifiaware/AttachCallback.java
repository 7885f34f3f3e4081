package wifiaware;

import android.net.wifi.aware.WifiAwareSession;

import app.aware.AttachListener;

/** Wi-Fi Aware attach callbacks. A failed attach reported as onFailure is onAttachFailed. */
public interface AttachCallback extends AttachListener {
    @Override
    void onAttached(WifiAwareSession session);

    void onAttachFailed();

    void onDetached();

    @Override
    default void onFailure() {
        onAttachFailed();
    }
}
