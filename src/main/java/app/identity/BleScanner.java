/*
 * Starts and stops Bluetooth LE scans, choosing scan settings from the filter set and the screen
 * state. sendCommand starts a scan: it fetches the scanner lazily, then sends results either to
 * scanCallback or to a broadcast PendingIntent that a MultiEventReceiver, registered once, listens
 * for. connect stops the scan and picks its target from the same pendingIntent field, so a stop
 * reaches whichever target the start used. The scanning flag turns repeated starts or stops into
 * logged no-ops.
 */
package app.identity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.component.ComponentHolder;
import app.connection.ActionDispatcher;
import app.device4.DefaultScanSettings;
import app.device4.ScanSettingsHelper;
import app.device4.SemPlatform;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.state.ConnectionState;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.StringUtil;
import bluetooth.Communicator;
import bluetooth.ScanFilterSet;
import java.util.ArrayList;
import java.util.function.Consumer;

public final class BleScanner implements Communicator {
    /**
     * Replaced by the caller's consumer on every sendCommand, even when a scan is already running.
     */
    public Consumer resultCallback = new ActionDispatcher(4);
    public final Context context;
    public final NsdServerRepository contextHelper;
    public BluetoothLeScanner scanner;
    /**
     * Fixed at construction: true only on API 34 or later when the host also reports extended
     * advertising support.
     */
    public final boolean extendedSupported;
    public final BleScanCallback scanCallback;
    public MultiEventReceiver receiver;
    public final NsdServerRepository bluetoothHost;

    /**
     * Non-null means results go to this broadcast for both start and stop; an ALL scan clears it
     * when SemPlatform is unavailable.
     */
    public PendingIntent pendingIntent;

    public boolean scanning;

    public BleScanner(ComponentHolder source) {
        this.scanCallback = new BleScanCallback(this);
        ServiceContainer serviceContainer = (ServiceContainer) source;
        this.context = serviceContainer.getAppContext();
        this.contextHelper = serviceContainer.getStoreA();
        this.bluetoothHost = serviceContainer.getStoreB();
        ((ConnectionState) serviceContainer.getClock()).getClass();
        this.extendedSupported = android.os.Build.VERSION.SDK_INT >= 34 && this.bluetoothHost.isBleExtendedAdvSupported();
    }

    @Override
    public final void sendCommand(ScanFilterSet aBleScanFilterType, boolean aScreenOn, final ActionConsumer callback) {
        // The callback is swapped before any checks, so a call that ends up not starting a scan
        // still replaces it.
        this.resultCallback = callback;
        if (this.scanner == null) {
            BluetoothAdapter adapter = this.bluetoothHost.getBluetoothAdapter();
            if (adapter != null) {
                this.scanner = adapter.getBluetoothLeScanner();
            }
        }
        if (this.scanner == null) {
            AppLog.info("BleScanner", "startBleScan", "BluetoothLeScanner is null");
        } else if (this.scanning) {
            AppLog.debug("BleScanner", "startBleScan", "startBleScan - already started");
        } else {
            this.scanning = true;
            // When SemPlatform.available is true, pendingIntent is left unchanged, so a scan keeps
            // whatever delivery mode an earlier call chose.
            if (!SemPlatform.available) {
                if (aBleScanFilterType == ScanFilterSet.ALL) {
                    this.pendingIntent = null;
                } else if (this.pendingIntent == null) {
                    this.registerReceiver();
                    Intent resultIntent = new Intent();
                    resultIntent.setPackage("com.samsung.android.mdx.kit");
                    resultIntent.setAction("com.samsung.android.mdx.kit.ACTION_SCAN_RESULT");
                    // FLAG_MUTABLE lets the system add scan results to the intent as extras.
                    // Request code 0 with the same intent returns the same PendingIntent on later
                    // calls.
                    this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }
            }
            try {
                ArrayList scanFilters = aBleScanFilterType.buildFilters();
                ArrayList filters = scanFilters;
                ScanSettings scanSettings = this.buildScanSettings(aBleScanFilterType, aScreenOn);
                if (this.pendingIntent != null) {
                    String msg = ", pd=" + this.pendingIntent.hashCode();
                    AppLog.info("BleScanner", "startBleScan", BleScanner.describeFilters(filters) + msg);
                    // Registering again does nothing if a receiver exists. It covers a
                    // pendingIntent left over from an earlier call that never registered one.
                    this.registerReceiver();
                    this.scanner.startScan(filters, scanSettings, this.pendingIntent);
                    return;
                }

                String msg2 = ", cb=" + this.scanCallback.hashCode();
                AppLog.info("BleScanner", "startBleScan", BleScanner.describeFilters(filters) + msg2);
                this.scanner.startScan(filters, scanSettings, this.scanCallback);
            } catch (Exception ex) {
                // Resetting the flag lets a later call try again instead of being treated as
                // already started.
                this.scanning = false;
                AppLog.errorWithCause("BleScanner", "startBleScan", ex);
            }
        }
    }

    /**
     * Examples: on API 34 an ALL scan gives LOW_LATENCY whatever the screen state; on API 33 a
     * screen-on filtered scan gives LOW_POWER; below API 33 every scan uses the custom interval
     * and window values.
     */
    public final ScanSettings buildScanSettings(ScanFilterSet scanMode, boolean aScreenOn) {
        boolean safeUsage;
        // Extended (non-legacy) scanning on the 1M PHY is used only when the filter set's
        // legacyOnly flag and device support are both true.
        safeUsage = scanMode.legacyOnly && this.extendedSupported;
        this.bluetoothHost.getClass();
        ScanSettings.Builder builder = new ScanSettings.Builder().setCallbackType(1).setLegacy(!safeUsage);
        if (safeUsage) {
            builder.setPhy(BluetoothDevice.PHY_LE_1M_MASK);
        }
        // From API 33, only screen-off filtered scans fall through to the custom values.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            String message;
            if (scanMode == ScanFilterSet.ALL) {
                message = "LOW_LATENCY (full scan), ext= " + safeUsage;
                AppLog.debug("BleScanner", "getScanSettings", message);
                ScanSettings res = builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                return res;
            }
            if (aScreenOn) {
                message = "LOW_POWER (screen on), ext= " + safeUsage;
                AppLog.debug("BleScanner", "getScanSettings", message);
                ScanSettings res2 = builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
                return res2;
            }
        }

        int scanInterval;
        int scanWindow;
        // Values go to DefaultScanSettings.set as interval then window: a screen-on ALL scan gets
        // 520/520, a screen-on filtered scan 520/60, and a screen-off scan 3120/55.
        if (aScreenOn && scanMode == ScanFilterSet.ALL) {
            scanInterval = 520;
            scanWindow = 520;
        } else if (aScreenOn) {
            scanInterval = 520;
            scanWindow = 60;
        } else {
            // Only the screen-off path gets the extra helper settings, keyed by the version
            // reported by contextHelper.
            ScanSettingsHelper.apply(builder, this.contextHelper.getOneUiVersion());
            scanInterval = 3120;
            scanWindow = 55;
        }
        try {
            String message = "CUSTOM " + scanWindow
                    + "/" + scanInterval
                    + ", ext=" + safeUsage;
            AppLog.debug("BleScanner", "getScanSettings", message);
            DefaultScanSettings.set(builder, scanInterval, scanWindow);
            ScanSettings res3 = builder.build();
            return res3;
        } catch (Exception e) {
            // If the custom values or build throw, the scan still gets settings: BALANCED with the
            // screen on, LOW_POWER with it off.
            String fallbackMode;
            ScanSettings.Builder fallbackBuilder;
            if (aScreenOn) {
                fallbackMode = "BALANCED";
                fallbackBuilder = builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            } else {
                fallbackMode = "LOW_POWER";
                fallbackBuilder = builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
            }
            String msg = fallbackMode + " due to Exception : " + e.getMessage();
            AppLog.error("BleScanner", "getScanSettings", msg);
            return fallbackBuilder.build();
        }
    }

    /**
     * Log text for the filters. For example, a filter with manufacturer data and a mask gives
     * "(data:[hex],mask:[hex]) "; an empty list gives "".
     */
    public static String describeFilters(ArrayList aFilters) {
        StringBuilder serviceData = new StringBuilder(64);
        
        int index = 0;
        int drain = aFilters.size();
        while (index < drain) {
            Object entry = aFilters.get(index);
            index++;
            ScanFilter filter = (ScanFilter) entry;
            serviceData.append("(");
            byte[] manufacturerData = filter.getManufacturerData();
            if (manufacturerData != null) {
                serviceData.append("data:[");
                serviceData.append(StringUtil.toHex(manufacturerData));
                serviceData.append("]");
            }
            byte[] manufacturerMask = filter.getManufacturerDataMask();
            if (manufacturerMask != null) {
                serviceData.append(",mask:[");
                serviceData.append(StringUtil.toHex(manufacturerMask));
                serviceData.append("]");
            }
            if (filter.getServiceUuid() != null) {
                // Only a marker is added, not the UUID itself, and with no separator before it.
                serviceData.append("uuid");
            }
            serviceData.append(") ");
        }
        return serviceData.toString();
    }

    /**
     * Creates and registers the receiver only once; later calls leave the existing one in place.
     */
    public final void registerReceiver() {
        if (this.receiver == null) {
            MultiEventReceiver handler = new MultiEventReceiver(0, this);
            this.receiver = handler;
            
            AppLog.debug("BleScanner", "registerPendingIntentReceiver", "registerReceiver");
            IntentFilter filter = new IntentFilter("com.samsung.android.mdx.kit.ACTION_SCAN_RESULT");
            this.contextHelper.registerReceiver(handler, filter, null);
        }
    }

    /**
     * Stops the scan that sendCommand started; it fetches the scanner the same way so a missing
     * adapter is only logged.
     */
    @Override
    public final void connect() {
        if (this.scanner == null) {
            BluetoothAdapter adapter = this.bluetoothHost.getBluetoothAdapter();
            if (adapter != null) {
                this.scanner = adapter.getBluetoothLeScanner();
            }
        }
        
        if (this.scanner == null) {
            AppLog.info("BleScanner", "stopBleScan", "BluetoothLeScanner is null");
            return;
        } else if (!this.scanning) {
            AppLog.debug("BleScanner", "stopBleScan", "stopBleScan - already stopped");
            return;
        }

        try {
            // The flag is cleared before stopScan, so even if stopping throws, the next start is
            // not blocked.
            this.scanning = false;
            // The stop target follows pendingIntent, the same choice sendCommand made when
            // starting.
            if (this.pendingIntent != null) {
                String msg = ", pd=" + this.pendingIntent.hashCode();
                AppLog.info("BleScanner", "stopBleScan", msg);
                this.scanner.stopScan(this.pendingIntent);
            } else {
                String msg2 = ", cb=" + this.scanCallback.hashCode();
                AppLog.info("BleScanner", "stopBleScan", msg2);
                this.scanner.stopScan(this.scanCallback);
            }
        } catch (Exception ex) {
            AppLog.errorWithCause("BleScanner", "stopBleScan", ex);
        }
    }

    @Override
    public final void close() {
        throw null;
    }
}
