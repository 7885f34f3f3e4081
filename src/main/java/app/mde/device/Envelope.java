/*
 * Immutable message record of a kind, device id, payload and expiry, stored under a key made of
 * the kind's tag followed by the id.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;
import app.util.StringUtil;

public final class Envelope {
    public static final Envelope EMPTY = new Envelope(MessageKind.UNKNOWN, "", new byte[0], 0L);

    public final MessageKind type;
    public final String text;
    public final byte[] payload;
    public final String key;
    public final long expiry;
    /** key and payload under the names the token storage reads. */
    public final String storageKey;
    public final byte[] token;
    public final byte[] value;

    public Envelope(MessageKind kind, String id, byte[] data, long timeout) {
        type = kind;
        text = id;
        payload = data;
        expiry = timeout;
        key = buildKey(id, kind);
        storageKey = key;
        token = data;
        value = data;
    }

    /**
     * Gives the same key as buildKey without creating an envelope.
     */
    public static String keyOf(String device, MessageKind kind) {
        return buildKey(device, kind);
    }

    public static String buildKey(String device, MessageKind kind) {
        final StringBuilder builder = new StringBuilder();

        // Tag first, then device: for example REQUEST with device "abc" gives "Sabc", and RESPONSE
        // gives "Rabc".
        return builder.append(kind.tag).append(device).toString();
    }

    @NonNull
    @Override
    public final String toString() {
        // The payload is printed through a key-length mask, not in full.
        return type + ", " + PrivacyMask.maskDeviceId(text) + ", " + (payload == null ? "" : PrivacyMask.maskKeyLength(StringUtil.toHex(payload)))
            + ", expiry=" + expiry;
    }
}
