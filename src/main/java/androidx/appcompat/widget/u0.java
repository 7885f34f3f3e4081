package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** Tint of a view's drawable: a is the tint list, b the mode; c and d say whether each is set. */
public class u0 {
    public ColorStateList a;
    public PorterDuff.Mode b;
    public boolean c;
    public boolean d;
}
