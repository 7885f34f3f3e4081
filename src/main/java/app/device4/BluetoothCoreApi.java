/*
 * Applies a fixed RSSI threshold of -70 to a BLE scan settings builder on the vendor platform. It
 * picks the setter by the platform version the caller passes in. Failures are logged, and the
 * builder is left with whatever was already applied.
 */
package app.device4;

import android.bluetooth.le.ScanSettings;

import app.util.AppLog;

public abstract class BluetoothCoreApi {
    public static void setScanFilterRssiThreshold(ScanSettings.Builder builder, int platformInt) {
        if (SemPlatform.available && builder != null) {
            try {
                // Match mode 101 is set before the threshold and stays set even when the threshold
                // call fails.
                builder.setMatchMode(101);
                // Versions from 80500 up use setRssiThreshold. For example, 80100 takes the older
                // vendor-named setter instead.
                if (platformInt >= 80500) {
                    SemPlatform.invoke(builder, "setRssiThreshold", -70);
                } else {
                    // Older platform versions only expose the threshold setter via reflection
                    builder.getClass()
                            .getMethod("semSetScanFilterRssiThreshold", Integer.TYPE)
                            .invoke(builder, -70);
                }
            } catch (NoSuchMethodException exception) {
                AppLog.error("BluetoothCoreApi", "setScanFilterRssiThreshold", "semSetScanFilterRssiThreshold not available: " + exception.getMessage());
            } catch (Exception exception) {
                AppLog.errorWithCause("BluetoothCoreApi", "setScanFilterRssiThreshold", exception);
            }
        }
    }
}
