/*
 * Immutable status record pairing a connection type with a name, token, key, extra text and
 * integer code; EMPTY has UNKNOWN type, null strings and code 0.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;

public final class StatusInfo {
    public static final StatusInfo EMPTY = new StatusInfo(ConnectionType.UNKNOWN, null, null, null, null, 0);

    public final ConnectionType status;
    public final String name;
    public final String token;
    public final String key;
    public final String extra;
    public final int code;

    public StatusInfo(final ConnectionType status, final String name, final String token, final String sak, final String extra, final int code) {
        this.status = status;
        this.name = name;
        this.token = token;
        this.key = sak;
        this.extra = extra;
        this.code = code;
    }

    @NonNull
    @Override
    public final String toString() {
        // token and key are never printed, and extra is left out when null.
        return this.status + ", " + PrivacyMask.maskDeviceId(this.name) + (this.extra == null ? "" : ", " + this.extra);

    }
}
