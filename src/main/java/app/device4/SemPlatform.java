package app.device4;

import android.os.Build;

public abstract class SemPlatform {
    public static final boolean available;

    // The platform is detected by the presence of Build.VERSION.SEM_PLATFORM_INT
    static {
        boolean found;
        try {
            // Reflection lets this class load where the field is absent, and any failure means
            // false.
            Build.VERSION.class.getField("SEM_PLATFORM_INT");
            found = true;
        } catch (Exception e) {
            found = false;
        }

        available = found;
    }
}
