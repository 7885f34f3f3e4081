package usdconfig;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One band's USD (unsynchronized service discovery) configuration; the setting-log sender keeps
 * its context in the same shape.
 */
public final class UsdBand {
    /** Tag of the band-config element in the private command. */
    public static final int CONFIG_TAG = 1;
    public final int configValue;
    public final Object context;

    public UsdBand(int configValue) {
        this.configValue = configValue;
        this.context = null;
    }

    public UsdBand(Context context) {
        this.configValue = 0;
        this.context = context;
    }

    /** The config as one TLV element: tag, length, value. */
    public byte[] encode(byte[] config) throws IOException {
        if (config.length > 255) {
            throw new IOException("config too long: " + config.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(config.length + 2);
        out.write(CONFIG_TAG);
        out.write(config.length);
        out.write(config);
        return out.toByteArray();
    }

    /** Setting logs are sent only for a band with a context. */
    public static boolean isEnabled(UsdBand band) {
        return band != null && band.context != null;
    }
}
