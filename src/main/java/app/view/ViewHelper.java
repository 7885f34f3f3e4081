package app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/** View helpers that exist only on newer platforms. */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** Keeps the styleable attribute data on the view for the layout inspector (API 29+). */
    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs,
                                         TypedArray array, int defStyleAttr, int defStyleRes) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, defStyleRes);
        }
    }
}
