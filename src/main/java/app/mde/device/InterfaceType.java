/*
 * Network interface kinds with a numeric code and a name prefix; fromInterfaceName classifies an
 * interface name by those prefixes.
 */
package app.mde.device;

import androidx.annotation.NonNull;

public enum InterfaceType {
    NONE(0, ""),
    WLAN(1, "wlan"),
    AWARE(2, "aware"),
    P2P(3, "p2p"),
    P2P_WLAN(4, "p2p-wlan"),
    HOTSPOT(5, "swlan");

    public final int code;
    public final String prefix;

    InterfaceType(int typeCode, String prefixString) {
        this.code = typeCode;
        this.prefix = prefixString;
    }

    public static @NonNull InterfaceType fromInterfaceName(@NonNull String name) {
        // Checks run in this order: "swlan" anywhere in the name wins, and "p2p-wlan" is tested
        // before "p2p", so "p2p-wlan0" gives P2P_WLAN rather than P2P. A name matching nothing
        // gives NONE.
        if (name.contains("swlan")) {
            return HOTSPOT;
        }

        if (name.startsWith("p2p-wlan")) {
            return P2P_WLAN;
        }

        if (name.startsWith("aware")) {
            return AWARE;
        }

        if (name.startsWith("p2p")) {
            return P2P;
        }

        if (name.startsWith("wlan")) {
            return WLAN;
        }

        return NONE;
    }
}
