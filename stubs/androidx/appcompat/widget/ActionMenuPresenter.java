// Stand-in for androidx.appcompat.widget.ActionMenuPresenter (served only inside the appcompat
// AAR): it only tracks whether its overflow menu is showing.
package androidx.appcompat.widget;

public class ActionMenuPresenter {
    public boolean overflowShowing;

    /** Shows the overflow menu; false when it is already showing. */
    public boolean k() {
        if (overflowShowing) {
            return false;
        }
        overflowShowing = true;
        return true;
    }
}
