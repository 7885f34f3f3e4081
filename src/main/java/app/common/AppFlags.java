package app.common;

import android.os.Build;

/** Build flags. */
public final class AppFlags {
    /** True on user (shipped) builds, where verbose packet logging stays off. */
    public static final boolean productShip = "user".equals(Build.TYPE);

    private AppFlags() {
    }
}
