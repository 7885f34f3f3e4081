package app.worker;

import android.content.SharedPreferences;

import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.PairingStatus;
import app.registry.DeviceRegistry;
import app.session.AppSessionManager;
import app.util.AppLog;

/**
 * Removes a token from persistent storage in the background after removeToken has already taken it
 * out of memory; the counterpart of TokenPersister.
 */
public final class TokenRemover implements Runnable {
    public final AppSessionManager storage;
    public final Envelope token;
    public final MessageKind type;
    public final String key;

    public TokenRemover(AppSessionManager storage, Envelope token, MessageKind type, String key) {
        this.storage = storage;
        this.token = token;
        this.type = type;
        this.key = key;
    }

    @Override
    public void run() {
        AppLog.info("TokenStorage", "removeToken", String.valueOf(token));
        SharedPreferences prefs = storage.getSharedPreferences();
        if (prefs != null) {
            // The key layout is the one TokenPersister writes: "<type code>,<text>".
            prefs.edit().remove(token.type.code + "," + token.text).apply();
            if (type == MessageKind.RESPONSE) {
                DeviceRegistry registry = (DeviceRegistry) storage.second;
                ((AppSessionManager) registry).removeProperty(key, PairingStatus.TOKEN);
            }
        }
    }
}
