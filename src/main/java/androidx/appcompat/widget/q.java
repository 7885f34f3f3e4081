package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The compat edit text whose input the emoji helpers watch. */
public class q extends EditText {
    public q(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
