package androidx.appcompat.widget;

import android.graphics.Typeface;

/** Told the result of a font load: a() when it failed, b(typeface) when it is ready. */
public abstract class w {
    public abstract void a();

    public abstract void b(Typeface typeface);
}
