package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import app.util.AppLog;

/** Applies a view's tint to its drawable. b is the default tint mode. */
public final class r_2 {
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    /** Sets the color filter for the tint at the given drawable state, or clears it without a tint. */
    public static void c(Drawable drawable, u0 tint, int[] state) {
        if (G_2.a(drawable) && drawable.mutate() != drawable) {
            AppLog.d("ResourceManagerInternal", "tintDrawable", "Mutated drawable is not the same instance as the input.");
            return;
        }
        if (!tint.d && !tint.c) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList list = tint.d ? tint.a : null;
        PorterDuff.Mode mode = tint.c ? tint.b : b;
        drawable.setColorFilter(list == null || mode == null ? null : Y_2.e(list.getColorForState(state, Color.TRANSPARENT), mode));
    }
}
