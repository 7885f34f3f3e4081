/*
 * A static helper with a private constructor; getDrawable hands the resource id straight to the
 * context.
 */
package app.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Loads resources through the context's theme. */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
