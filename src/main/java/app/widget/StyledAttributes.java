package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/** A view's styled attributes (array) that resolves color lists through the context. */
public final class StyledAttributes {
    public final Context context;
    public final TypedArray array;

    public StyledAttributes(Context context, TypedArray array) {
        this.context = context;
        this.array = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /** The color list at index: from its resource when it names one, else the array's own value. */
    public ColorStateList getColorStateList(int index) {
        int resId = array.hasValue(index) ? array.getResourceId(index, 0) : 0;
        if (resId != 0) {
            try {
                ColorStateList list = context.getColorStateList(resId);
                if (list != null) {
                    return list;
                }
            } catch (RuntimeException e) {
                // not a color resource: fall back to the array's value
            }
        }
        return array.getColorStateList(index);
    }

    public void recycle() {
        array.recycle();
    }
}
