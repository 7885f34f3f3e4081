/*
 * Identifies a device either by a text id or by raw bytes, keeping both forms: of fills in the
 * missing one and marks with binary which form was given. Hashing uses only the bytes.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;
import app.util.StringUtil;

import java.util.Arrays;
import java.util.Objects;

public final class DeviceId {
    public static final DeviceId EMPTY = new DeviceId("", new byte[0], false);

    public final String text;
    public final byte[] bytes;
    public final boolean binary;
    public final int bytesHash;

    public DeviceId(final String deviceId, final byte[] content, final boolean dataPath) {
        text = deviceId;
        bytes = content;
        binary = dataPath;
        bytesHash = Arrays.hashCode(content);
    }

    public static DeviceId of(final String deviceId, final byte[] content) {
        // Non-empty bytes win and the text becomes their colon-separated hex; otherwise the bytes
        // are parsed from the text.
        if (content != null && content.length > 0) {
            return new DeviceId(StringUtil.toColonHex(content), content, true);
        } else {
            return new DeviceId(deviceId, StringUtil.parseColonHex(deviceId), false);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DeviceId.class != o.getClass()) {
            return false;
        }

        final DeviceId another = (DeviceId) o;
        // Bytes must match; the text is compared too only when there are no bytes, so with bytes
        // present differing text does not matter.
        return bytesHash == another.bytesHash && Arrays.equals(bytes, another.bytes)
                && (bytes != null && bytes.length > 0 || Objects.equals(text, another.text));
    }

    @Override
    public final int hashCode() {
        return bytesHash;
    }

    @NonNull
    @Override
    public final String toString() {
        return PrivacyMask.maskAdId(text) + (binary ? "(EXT)" : "");
    }
}
