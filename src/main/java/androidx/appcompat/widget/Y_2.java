package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/** Loads drawables and keeps one color filter per color and mode. */
public class Y_2 {
    private static final HashMap<Long, PorterDuffColorFilter> FILTERS = new HashMap<>();

    /** The drawable of the resource id in the context's theme. */
    public Drawable c(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** The cached filter for color and mode, created on first use. */
    public static synchronized PorterDuffColorFilter e(int color, PorterDuff.Mode mode) {
        long key = ((long) color << 32) | mode.ordinal();
        PorterDuffColorFilter filter = FILTERS.get(key);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            FILTERS.put(key, filter);
        }
        return filter;
    }
}
