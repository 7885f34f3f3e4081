package app.social;

import android.content.pm.ApplicationInfo;

/** Feature flags read from the meta-data of the sharing packages. */
public final class PackageMeta {
    public final int flags;
    public String fsaProtocol;

    public PackageMeta(int flags) {
        this.flags = flags;
    }

    /** True when the package's meta-data holds the key as boolean true. */
    public static boolean hasMetaFlag(ApplicationInfo info, String key) {
        return info != null && info.metaData != null && info.metaData.getBoolean(key, false);
    }

    /** The protocol field as a number (decimal, or hex with a 0x prefix); 0 when absent or malformed. */
    public static int parseFsaFlags(String protocol) {
        if (protocol == null || protocol.isEmpty()) {
            return 0;
        }
        try {
            return protocol.startsWith("0x") ? Integer.parseInt(protocol.substring(2), 16) : Integer.parseInt(protocol);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "PackageMeta(flags=" + this.flags + ", fsaProtocol=" + this.fsaProtocol + ")";
    }
}
