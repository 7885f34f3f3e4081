package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The compat text view whose text the emoji helper processes. */
public class z_2 extends TextView {
    public z_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
