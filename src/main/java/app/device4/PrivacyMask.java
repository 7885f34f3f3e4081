/*
 * Builds log-safe tags for device and ad identifiers, integers, IP addresses, keys and free text.
 * The ship-build flag is computed once when the class loads. On a ship build the maskers keep only
 * a few characters, a hash or an encoding. Otherwise they wrap the raw value in a labelled tag.
 * maskIpAddress and maskKeyLength mask the same way in every build.
 */
package app.device4;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class PrivacyMask {
    /**
     * Off the vendor platform the property lookup returns "none", so this flag is false there.
     */
    public static final boolean productShip = "user".equals(Build.TYPE) && SystemApi.getSystemProperty("ro.product_ship", "none").equals("true");

    public static String maskAdId(String adId) {
        if (!productShip) {
            return "@ad[" + adId + "]";
        }
        if (adId == null) {
            return "@ad[]";
        }
        // A 17-character value is treated as a MAC string and keeps its last two octets. For
        // example, "aa:bb:cc:dd:ee:ff" becomes "@ad[ee:ff]".
        if (adId.length() == 17) {
            return "@ad[" + adId.substring(12, 17) + "]";
        }
        // Any other length is replaced by its hashCode in hex.
        return "@ad[" + Integer.toHexString(adId.hashCode()) + "]";
    }

    public static String maskDeviceId(String deviceId) {
        if (!productShip) {
            return "@id[" + deviceId + "]";
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            int length = deviceId.length();
            if (length > 10) {
                // For example, "aa:bb:cc:dd:ee:ff" keeps characters 4 and 5 plus the last two,
                // giving "@id[*b:*ff]".
                return "@id[*" + deviceId.charAt(4) + deviceId.charAt(5) + "*" + deviceId.charAt(length - 2) + deviceId.charAt(length - 1) + "]";
            }
            if (length > 5) {
                // Values of 6 to 10 characters keep only characters 4 and 5. Values of 1 to 5
                // characters keep only the first character.
                return "@id[*" + deviceId.charAt(4) + deviceId.charAt(5) + "]";
            }
            return "@id[*" + deviceId.charAt(0) + "*]";
        }
        return "@id[]";
    }

    public static String maskInt(int i) {
        if (!productShip) {
            return "@int[" + i + "]";
        }
        // Keeps the last two decimal digits, e.g. 1234 gives "@int[34]". A negative input keeps
        // its sign, e.g. -1234 gives "@int[-34]".
        return "@int[" + (i % 100) + "]";
    }

    public static String maskIpAddress(String ipAddress) {
        if (ipAddress != null) {
            String[] parts;
            if (ipAddress.contains(".")) {
                parts = ipAddress.split("\\.");
                if (parts.length < 4) {
                    return "invalid ipv4 address";
                }
                return "*.*." + parts[2] + "." + parts[3];
            } else if (ipAddress.contains(":")) {
                // Only compressed IPv6 addresses containing "::" pass. For example,
                // "fe80::1:2:3:4" gives "*::1:*:3:*".
                parts = ipAddress.split("::");
                if (parts.length < 2) {
                    return "invalid ipv6 address";
                }
                String[] parts2 = parts[1].split(":");
                if (parts2.length < 4) {
                    return "invalid ipv6 network id";
                }
                return "*::" + parts2[0] + ":*:" + parts2[2] + ":*";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String maskKeyLength(String key) {
        int length = key.length();
        if (length >= 4) {
            StringBuilder sb = new StringBuilder();
            // For example, "abcdef" becomes "@k[l=6, *cd*ef]".
            sb.append("@k[l=").append(length).append(", *");
            sb.append(key.charAt(2)).append(key.charAt(3)).append("*");
            sb.append(key.charAt(length - 2)).append(key.charAt(length - 1)).append("]");
            return sb.toString();
        } else if (length > 0) {
            key = "@k[l=" + length + ", " + key.charAt(0) + "*]";
        } else {
            key = "@k[l=" + length + ", ]";
        }
        return key;
    }

    public static String maskText(String text) {
        if (!productShip) {
            return "@text[" + text + "]";
        }
        // Null and empty text are returned unchanged rather than tagged.
        if (text == null || text.length() == 0) {
            return text;
        }
        return "@text[" + new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8), 11), StandardCharsets.UTF_8) + "]";
    }
}
