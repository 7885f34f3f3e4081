/*
 * Wraps vendor-only Bluetooth adapter and LE builder members, each reached by name through
 * SemPlatform.invoke, so the same code also runs on stock Android. Most methods do nothing unless
 * SemPlatform.available is true and the argument is non-null. Exceptions are logged and swallowed,
 * and the caller gets null, false or no change instead.
 */
package app.device4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.ScanSettings;

import app.util.AppLog;
import app.util.StringUtil;

public abstract class BluetoothApi {
    public static byte[] getLocalIrk(BluetoothAdapter adapter) {
        if (SemPlatform.available && adapter != null) {
            try {
                byte[] irk = (byte[]) SemPlatform.invoke(adapter, "semGetLocalBleIrk");
                // Only a 16-byte key is returned. A null or wrongly sized result is turned into an
                // exception so that it reaches the same log-and-return-null path as a failed call.
                if (irk != null && irk.length == 16) {
                    return irk;
                }
                throw new IllegalStateException("invalid irk=" + StringUtil.toHex(irk));
            } catch (Exception e) {
                AppLog.errorWithCause("BluetoothApi", "getLocalIrk", e);
            }
        }
        return null;
    }

    public static boolean isBleEnabled(BluetoothAdapter adapter) {
        try {
            if (adapter != null) {
                if (SemPlatform.available) {
                    try {
                        // Only a missing member falls through to the stock state. Any other
                        // failure goes to the outer catch and yields false.
                        return (boolean) SemPlatform.invoke(adapter, "semIsBleEnabled");
                    } catch (NoSuchMethodException e) {
                        // Without the platform call this is the AOSP adapter state below.
                    }
                }
                return adapter.isEnabled();
            }
        } catch (Exception e) {
            AppLog.errorWithCause("BluetoothApi", "isBleEnabled", e);
        }
        return false;
    }

    public static void setStrictIntervalEnabled(AdvertisingSetParameters.Builder builder) {
        if (SemPlatform.available && builder != null) {
            try {
                SemPlatform.invoke(builder, "semSetStrictIntervalEnabled", true);
            } catch (Exception e) {
                AppLog.errorWithCause("BluetoothApi", "setStrictIntervalEnabled", e);
            }
        }
    }

    public static void setCustomScanParams(ScanSettings.Builder builder, int pattern, int cycle) {
        if (SemPlatform.available && builder != null) {
            try {
                // setScanMode returns the same builder, so the vendor call targets it. Mode 100
                // stays set even if the custom-parameter call then throws.
                SemPlatform.invoke(builder.setScanMode(100), "semSetCustomScanParams", pattern, cycle);
            } catch (Exception e) {
                AppLog.errorWithCause("BluetoothApi", "setCustomScanParams", e);
            }
        }
    }

    public static void setStandAloneBleMode(BluetoothAdapter adapter, boolean on) {
        if (adapter != null && SemPlatform.available) {
            try {
                // The vendor call's return value is logged with the requested setting, and is not
                // passed back to the caller.
                AppLog.info("BluetoothApi", "setStandAloneBleMode", "set=" + on + ", ret=" + SemPlatform.invoke(adapter, "semSetStandAloneBleMode", on));
            } catch (Exception e) {
                AppLog.errorWithCause("BluetoothApi", "setStandAloneBleMode", e);
            }
        }
    }
}
