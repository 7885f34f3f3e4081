/*
 * Static helpers read single integers from an external settings content provider and return -1
 * whenever the value cannot be read.
 */
package app.social;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.util.AppLog;

public abstract class ProviderUtil {
    /**
     * All the URIs share baseUri's authority; settingsUri is the parent path for per-item setting
     * rows.
     */
    public static final Uri baseUri = Uri.parse("content://com.samsung.android.sharelive.external");
    public static final Uri settingsUri = Uri.parse("content://com.samsung.android.sharelive.external/exsettings");
    public static final Uri visibilityOffAllowedUri = Uri.parse("content://com.samsung.android.sharelive.external/policy/visibilityOffAllowed");
    public static final Uri deviceVisibilityUri = Uri.parse("content://com.samsung.android.sharelive.external/deviceVisibility");
    public static final Uri privateNumberUri = Uri.parse("content://com.samsung.android.sharelive.external/privacy/privateNumber");
    public static final Uri receiverFeatureUri = Uri.parse("content://com.samsung.android.sharelive.external/receiverFeature");
    public static final Uri mediaCapabilityUri = Uri.parse("content://com.samsung.android.sharelive.external/media_capability");

    /**
     * Reads column 0 of the first row at uri. A null cursor, an empty result or any exception
     * gives -1, so a stored -1 looks the same as a failure. try-with-resources closes the cursor
     * on every path.
     */
    public static int getInt(DataStore host, Uri uri) {
        // host must be an NsdServerRepository, since its context is reached through this cast.
        Context context = (Context) ((NsdServerRepository) host).context;
        try (Cursor cs = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cs != null && cs.moveToFirst()) {
                return cs.getInt(0);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("ProviderUtil", "getInt", e);
        }
        return -1;
    }

    /**
     * Appends itemId as the last path segment, so 5 gives .../exsettings/5, and reads
     * settings_value from the first row. A missing column also gives -1.
     */
    public static int querySettingItem(DataStore host, int itemId) {
        Context context = (Context) ((NsdServerRepository) host).context;
        try (Cursor cs = context.getContentResolver().query(
                ContentUris.withAppendedId(ProviderUtil.settingsUri, itemId), null, null, null, null)) {
            if (cs != null && cs.moveToFirst()) {
                int v = cs.getColumnIndex("settings_value");
                if (v >= 0) {
                    return cs.getInt(v);
                }
            }
        } catch (Exception e) {
            AppLog.errorWithCause("ProviderUtil", "querySettingItem " + itemId, e);
        }
        return -1;
    }
}
