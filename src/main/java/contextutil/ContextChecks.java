package contextutil;

import android.content.Context;

public final class ContextChecks {
    private ContextChecks() {
    }

    /** True for a missing or restricted context, where analytics must not run. */
    public static boolean isRestricted(Context context) {
        return context == null || context.isRestricted();
    }
}
