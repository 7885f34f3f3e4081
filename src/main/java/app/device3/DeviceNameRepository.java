/*
 * Supplies the device name from a cache and keeps that cache current through change notifications.
 * getDeviceName fills the cache on its first call and, at that point, registers one listener. On
 * SemPlatform devices this is a settings broadcast receiver, and otherwise a content observer on
 * DEVICE_NAME_URI. Those listeners feed updateDeviceName, which stores each new name and emits it
 * on nameSubject. close unregisters whichever listener was registered.
 */
package app.device3;

import app.continuity.discovery.SettingsChangeObserver;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.identity.MultiEventReceiver;
import app.lifecycle.Closeable;
import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.util.AppLog;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class DeviceNameRepository implements Closeable {
    public static final Uri DEVICE_NAME_URI = Uri.parse("content://com.samsung.android.sharelive.external/deviceName");
    public String deviceName;
    public final Context context;
    public final DataStore registry;
    public MultiEventReceiver settingsReceiver;
    public SettingsChangeObserver settingsObserver;
    /**
     * Emits only names that differ from the cached one. The initial read in getDeviceName does not
     * go through here.
     */
    public final t2.b_2 nameSubject = new t2.b_2();

    /**
     * A null name is ignored, and so is a name equal to the cached one, so subscribers never see
     * duplicates. The name is masked before it is logged.
     */
    public static final void updateDeviceName(DeviceNameRepository deviceNameRepository, String str) {
        if (str != null) {
            if (str.equals(deviceNameRepository.deviceName)) {
                return;
            }
            AppLog.info("DeviceNameRepository", "updateDeviceName", "deviceName: " + PrivacyMask.maskText(str));
            deviceNameRepository.deviceName = str;
            deviceNameRepository.nameSubject.d(str);
        }
    }

    /**
     * Each field is set to null before it is unregistered, so a second close finds nothing to
     * unregister.
     */
    @Override
    public final void close() {
        MultiEventReceiver multiEventReceiver = this.settingsReceiver;
        if (multiEventReceiver != null) {
            this.settingsReceiver = null;
            ((NsdServerRepository) this.registry).unregisterReceiver(multiEventReceiver);
        }
        SettingsChangeObserver settingsChangeObserver = this.settingsObserver;
        if (settingsChangeObserver != null) {
            this.settingsObserver = null;
            ((NsdServerRepository) this.registry).unregisterContentObserver(settingsChangeObserver);
        }
    }

    public DeviceNameRepository(Context context, NsdServerRepository registry) {
        this.context = context;
        this.registry = registry;
    }

    /**
     * Registration is guarded by the listener fields, so repeated calls add no duplicate
     * listeners. A null read returns "" without caching it, so the next call reads again.
     */
    public final String getDeviceName() {
        String str;
        if (this.deviceName != null) {
            return this.deviceName;
        }
        boolean semAvailable = SemPlatform.available;
        if (semAvailable) {
            if (this.settingsReceiver == null) {
                this.settingsReceiver = new MultiEventReceiver(10, this);
                ((NsdServerRepository) this.registry).registerReceiver(this.settingsReceiver, new IntentFilter("com.android.settings.DEVICE_NAME_CHANGED"), null);
            }
        } else if (this.settingsObserver == null) {
            // The observer's Handler is on the main looper.
            this.settingsObserver = new SettingsChangeObserver(this, new Handler(Looper.getMainLooper()), 6);
            ((NsdServerRepository) this.registry).registerContentObserver(DEVICE_NAME_URI, false, this.settingsObserver);
        }
        if (semAvailable) {
            str = Settings.Global.getString(this.context.getContentResolver(), "device_name");
        } else {
            str = readDeviceNameFromProvider();
        }
        if (str == null) {
            return "";
        }
        this.deviceName = str;
        return this.deviceName;
    }

    /**
     * Returns column 0 of the first row, or null if there is no cursor, no row, or an exception.
     * The try-with-resources block closes the cursor on every path.
     */
    public final String readDeviceNameFromProvider() {
        try (Cursor cursorQuery = ((Context) ((NsdServerRepository) this.registry).context).getContentResolver().query(DEVICE_NAME_URI, null, null, null, null)) {
            if (cursorQuery != null && cursorQuery.moveToFirst()) {
                return cursorQuery.getString(0);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("DeviceNameRepository", "getFromApplicationSetting ", e);
        }
        return null;
    }
}
