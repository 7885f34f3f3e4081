/*
 * Holds an account identifier as exactly five bytes plus an optional certificate body. The hex
 * digest and the has-value flag are worked out once at construction, and toString masks the
 * identifier and shows only the certificate length.
 */
package app.device2;

import app.device4.PrivacyMask;
import app.util.StringUtil;

import java.util.Arrays;

public final class AccountInfo {

    public static final AccountInfo EMPTY = new AccountInfo(null, new byte[5]);

    public final byte[] bytes;

    public final String digest;

    public final boolean hasValue;

    public final String certificate;

    public AccountInfo(String certificate, byte[] bytes) {
        // Copying to length 5 cuts longer input short and pads shorter input with zeros, so a
        // 3-byte array gains two trailing zero bytes.
        this.bytes = Arrays.copyOf(bytes, 5);
        this.digest = StringUtil.toHex(this.bytes);
        this.hasValue = this.bytes[0] != 0 || this.bytes[1] != 0 || this.bytes[2] != 0 || this.bytes[3] != 0 || this.bytes[4] != 0;
        this.certificate = certificate != null ? certificate.replaceFirst("-----BEGIN CERTIFICATE-----\n", "").replaceFirst("\n-----END CERTIFICATE-----", "") : certificate;
    }

    @Override
    public final String toString() {
        return PrivacyMask.maskDeviceId(StringUtil.toHex(this.bytes)) +
                ", cert=" + (this.certificate != null ? this.certificate.length() : 0);
    }
}
