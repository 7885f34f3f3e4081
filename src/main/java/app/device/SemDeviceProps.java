package app.device;

import android.os.SemSystemProperties;

import com.samsung.android.feature.SemFloatingFeature;

/**
 * 단말(SEM 플랫폼)의 시스템 속성/Feature 값을 읽는 유틸.
 */
public abstract class SemDeviceProps {

    public static final int platformInt = app.device4.SystemApi.getPlatformInt();

    /**
     * 시스템 속성 값을 읽어온다. 값이 없으면 null을 반환한다.
     */
    public static String getSystemProperty(String str) {
        return SemSystemProperties.get(str, null);
    }

    public static boolean isNotShipBuild() {
        // The default is true, so when the property is unset the device counts as a ship build and
        // this returns false.
        return !SemSystemProperties.getBoolean("ro.product_ship", true);
    }

    public static int getContinuitySupport() {
        return SemFloatingFeature.getInstance().getInt("SEC_FLOATING_FEATURE_MCF_SUPPORT_CONTINUITY");
    }
}
