// Stand-in for androidx.appcompat.widget.DropDownListView (served only inside the appcompat AAR):
// the list of a drop-down, with the pending hover runnable and a public drawable state refresh.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ListView;

public class DropDownListView extends ListView {
    public Runnable mResolveHoverRunnable;

    public DropDownListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        if (mResolveHoverRunnable == null) {
            super.drawableStateChanged();
        }
    }
}
