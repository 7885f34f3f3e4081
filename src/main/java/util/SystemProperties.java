package util;

/**
 * Reads boolean switches from the system properties.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    /** True when the property is set to "true", in any case. */
    public static boolean isEnabled(String name) {
        try {
            return "true".equalsIgnoreCase(System.getProperty(name));
        } catch (SecurityException e) {
            return false;
        }
    }
}
