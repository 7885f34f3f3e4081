/*
 * Rebuilds the in-memory token map from stored key/value pairs, one pair per accept call, using
 * the comma-separated layout that TokenPersister writes. Each entry is parsed into an Envelope and
 * kept only if it expires after the fixed now given to the constructor. RESPONSE tokens are also
 * registered with the device registry for their remaining lifetime. Keys that are not kept are
 * appended to the caller's rejected list.
 */
package auth.token;

import app.util.AppLog;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.PairingStatus;

import app.session.AppSessionManager;

import app.registry.DeviceRegistry;

public final class TokenLoader implements BiConsumer<Object, Object> {
    /**
     * Collects keys whose values are not strings, are malformed or have expired; the caller owns
     * and reads this list.
     */
    public final ArrayList<String> rejected;
    public final AppSessionManager storage;
    /**
     * One reference time for the whole load, so every entry is judged against the same instant.
     */
    public final long now;

    public TokenLoader(AppSessionManager storage, long now, ArrayList<String> rejected) {
        this.storage = storage;
        this.now = now;
        this.rejected = rejected;
    }

    @Override
    public void accept(Object key, Object value) {
        String keyCsv = (String) key;
        if (!(value instanceof String)) {
            rejected.add(keyCsv);
            return;
        }
        String valueCsv = (String) value;

        // key is "<type code>,<text>", value is "<encoded bytes>,<expiry>"
        Envelope token;
        try {
            String[] keyParts = keyCsv.split(",");
            String[] valueParts = valueCsv.split(",");
            // Fewer than two fields on either side gives Envelope.EMPTY, which then goes through
            // the same expiry test; extra fields are ignored, so text containing a comma keeps
            // only its first segment.
            if (keyParts.length < 2 || valueParts.length < 2) {
                token = Envelope.EMPTY;
            } else {
                String typeCode = keyParts[0];
                MessageKind type;
                // Only "R" and "S" map to known kinds; any other code loads as UNKNOWN rather than
                // being rejected.
                if (typeCode.equals("R")) {
                    type = MessageKind.RESPONSE;
                } else if (typeCode.equals("S")) {
                    type = MessageKind.REQUEST;
                } else {
                    type = MessageKind.UNKNOWN;
                }
                String text = keyParts[1];
                byte[] bytes = StringUtil.decode(valueParts[0]);
                long expiry = Long.parseLong(valueParts[1]);
                token = new Envelope(type, text, bytes, expiry);
            }
        } catch (Exception e) {
            // Bad encoded bytes or a non-numeric expiry end up here and also become
            // Envelope.EMPTY.
            AppLog.error("Token", "fromCsv", "invalid input " + keyCsv + " / " + valueCsv);
            token = Envelope.EMPTY;
        }

        if (token.expiry > now) {
            AppLog.info("TokenStorage", "loadTokens", token + ", now=" + now);
            ((ConcurrentHashMap) storage.sixth).put(token.storageKey, token);
            if (token.type == MessageKind.RESPONSE) {
                DeviceRegistry registry = (DeviceRegistry) storage.second;
                // Remaining lifetime: expiry 90000 with now 30000 registers the pairing for 60000
                // ms.
                long remainingTime = token.expiry - now;
                long safeTime = Math.max(remainingTime, 0);
                ((AppSessionManager) registry).addProperty(token.text, PairingStatus.TOKEN, safeTime);
            }
        } else {
            rejected.add(keyCsv);
        }
    }
}
