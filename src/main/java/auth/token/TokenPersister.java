/*
 * Writes one token to shared preferences in the background; SharedKeyRepository.storeToken queues
 * it after the in-memory map is already updated. The entry is stored as "<type code>,<text>"
 * mapped to "<hex bytes>,<expiry>", the layout TokenLoader parses. RESPONSE tokens are also
 * registered with the device registry for the full timeout. When no preferences are available
 * nothing is written and the registry is not touched.
 */
package auth.token;

import app.util.AppLog;
import app.util.StringUtil;

import secureprefs.EncryptedPrefs;

import android.content.SharedPreferences;

import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.PairingStatus;

import app.session.AppSessionManager;

import app.registry.DeviceRegistry;

public final class TokenPersister implements Runnable {
    public final AppSessionManager storage;
    public final Envelope token;
    public final long now;
    public final MessageKind type;
    public final String key;
    public final long timeoutMillis;

    public TokenPersister(AppSessionManager storage,
                   Envelope token, long now, MessageKind type,
                   String key, long timeoutMillis) {
        this.storage = storage;
        this.token = token;
        this.now = now;
        this.type = type;
        this.key = key;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        AppLog.info("TokenStorage", "putToken", token + ", now=" + now);

        // shared preferences update
        SharedPreferences prefs = storage.getSharedPreferences();
        if (prefs != null) {
            // Key and value are comma-joined strings; the editor's apply() then writes
            // asynchronously, so run() can return before the data reaches storage.
            String prefKey = token.type.code + "," + token.text;
            String prefValue = StringUtil.toHex(token.value) + "," + token.expiry;
            ((EncryptedPrefs) prefs).edit().putString(prefKey, prefValue).apply();

            // Uses the key and type passed to the constructor rather than the envelope's, and the
            // full timeoutMillis rather than the time left since now.
            if (type == MessageKind.RESPONSE) {
                DeviceRegistry registry = (DeviceRegistry) storage.second;
                ((AppSessionManager) registry).addProperty(key, PairingStatus.TOKEN, timeoutMillis);
            }
        }
    }
}
