package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/** Theme colors and the state sets of the tint lists. */
public final class s0_2 {
    public static final int[] b = {-android.R.attr.state_enabled};
    public static final int[] c_3 = {android.R.attr.state_focused};
    public static final int[] d = {android.R.attr.state_pressed};
    public static final int[] e = {android.R.attr.state_checked};
    public static final int[] f = new int[0];

    /** The theme's color for attr, 0 when unset. */
    public static int c(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /** The theme's color list for attr, or null when unset. */
    public static ColorStateList d(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.hasValue(0) ? array.getColorStateList(0) : null;
        } finally {
            array.recycle();
        }
    }

    /** The disabled color for attr: from its color list, else the color at the theme's disabled alpha. */
    public static int b(Context context, int attr) {
        ColorStateList list = d(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(b, list.getDefaultColor());
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        int color = c(context, attr);
        return (color & 0xFFFFFF) | (Math.round(Color.alpha(color) * value.getFloat()) << 24);
    }
}
