/*
 * Holds the Settings.System content URIs for two keys, built once when the class loads.
 */
package app.device4;

import android.net.Uri;
import android.provider.Settings;

public abstract class SettingsUris {
    public static final Uri continuityUri = Settings.System.getUriFor("mcf_continuity");
    public static final Uri familyShareUri = Settings.System.getUriFor("mcf_family_device_share_enabled");
}
