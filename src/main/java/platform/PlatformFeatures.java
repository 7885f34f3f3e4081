package platform;

import app.device4.SemPlatform;

/** Platform features looked up once, by the presence of their classes. */
public final class PlatformFeatures {
    /** The maker's platform extensions are present. */
    public static final boolean available = SemPlatform.available;
    /** Network service discovery can be used for requests. */
    public static final boolean nsdSupported = hasClass("android.net.nsd.NsdManager");
    /** Wi-Fi unsynchronized service discovery (USD) is offered by this build of Android. */
    public static final boolean usdAvailable = hasClass("android.net.wifi.usd.UsdManager");

    private PlatformFeatures() {
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
