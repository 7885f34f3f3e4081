/*
 * Converts between String and UTF-8 bytes; decode replaces malformed byte sequences with U+FFFD
 * instead of throwing.
 */
package util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions.
 */
public final class Strings {
    private Strings() {
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
