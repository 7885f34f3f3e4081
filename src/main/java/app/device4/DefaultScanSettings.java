package app.device4;

import android.bluetooth.le.ScanSettings;

import java.lang.reflect.Method;

/** A custom scan duty cycle (interval and window in 0.625 ms units) where the platform offers one. */
public final class DefaultScanSettings {
    private DefaultScanSettings() {
    }

    /**
     * Uses the vendor builder method when present; elsewhere the nearest standard mode
     * (continuous scanning is low latency, anything else low power).
     */
    public static void set(ScanSettings.Builder builder, int interval, int window) throws ReflectiveOperationException {
        Method custom = null;
        try {
            custom = ScanSettings.Builder.class.getMethod("semSetCustomScanParams", int.class, int.class);
        } catch (NoSuchMethodException e) {
            builder.setScanMode(window >= interval ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER);
        }
        if (custom != null) {
            custom.invoke(builder, interval, window);
        }
    }
}
