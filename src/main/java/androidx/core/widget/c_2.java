package androidx.core.widget;

import android.widget.ListView;

import androidx.appcompat.widget.DropDownListView;

/**
 * Scrolls a drop-down list while a touch rests near its edge. L is the list that gets touch
 * events, Z the list that scrolls, J the ramp; X says it is animating, V that the ramp must be
 * restarted, W that a cancel event is still to be sent.
 */
public class c_2 {
    public final a_2 J = new a_2();
    public DropDownListView L;
    public ListView Z;
    public boolean V;
    public boolean W;
    public boolean X;

    /** Whether the ramp points somewhere the list can still scroll to. */
    public boolean e() {
        int direction = J.b();
        return direction != 0 && Z.canScrollList(direction);
    }
}
