// Stand-in for the phone maker's android.os.SemSystemProperties (its public face of the system property
// store). Here it reads the AOSP property store, so an unset key gives the caller's default.
package android.os;

public class SemSystemProperties {
    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }
}
