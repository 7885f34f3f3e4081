package androidx.appcompat.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;

/** Drawable helpers: whether a drawable may be mutated, the API 21 vector fix, tint mode parsing. */
public final class G_2 {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] EMPTY = new int[0];

    /** False when a drawable inside a container or wrapper may not be mutated. */
    public static boolean a(Drawable drawable) {
        if (drawable instanceof DrawableContainer) {
            Drawable.ConstantState state = drawable.getConstantState();
            if (state instanceof DrawableContainer.DrawableContainerState) {
                for (Drawable child : ((DrawableContainer.DrawableContainerState) state).getChildren()) {
                    if (child != null && !a(child)) {
                        return false;
                    }
                }
            }
        } else if (drawable instanceof InsetDrawable) {
            return a(((InsetDrawable) drawable).getDrawable());
        } else if (drawable instanceof ScaleDrawable) {
            return a(((ScaleDrawable) drawable).getDrawable());
        }
        return true;
    }

    /** On API 21 a vector drawable keeps a stale tint until its state changes: toggle it once. */
    public static void b(Drawable drawable) {
        if (Build.VERSION.SDK_INT == 21 && "android.graphics.drawable.VectorDrawable".equals(drawable.getClass().getName())) {
            int[] state = drawable.getState();
            drawable.setState(state == null || state.length == 0 ? CHECKED : EMPTY);
            drawable.setState(state);
        }
    }

    /** The mode of a tintMode attribute value, or defaultMode for an unknown value. */
    public static PorterDuff.Mode c(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
}
