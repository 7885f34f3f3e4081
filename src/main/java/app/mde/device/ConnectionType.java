/*
 * Maps the integer transport codes 0 to 3 to constants; fromValue logs any other code as an error
 * and falls back to UNKNOWN.
 */
package app.mde.device;

import app.util.AppLog;

public enum ConnectionType {
    UNKNOWN(0), P2P(1), AWARE(2), LAN(3);

    public final int value;

    ConnectionType(int value) {
        this.value = value;
    }

    public static ConnectionType fromValue(int value) {
        return switch (value) {
            case 0 -> UNKNOWN;
            case 1 -> P2P;
            case 2 -> AWARE;
            case 3 -> LAN;
            default -> {
                AppLog.error("ConnectionType", "valueOf", "state: " + value);
                yield UNKNOWN;
            }
        };
    }
}
