package app.device4;

import android.bluetooth.le.ScanSettings;

/** Settings of the screen-off scan: sticky matching, so a device is reported once it is clearly heard. */
public final class ScanSettingsHelper {
    private ScanSettingsHelper() {
    }

    public static void apply(ScanSettings.Builder builder, int oneUiVersion) {
        builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
    }
}
