// Stand-in for androidx.appcompat.widget.Toolbar (served only inside the appcompat AAR): only the
// menu view that the overflow runnable reads.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView mMenuView;
}
