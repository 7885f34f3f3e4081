// Stand-in for androidx.appcompat.widget.ActionMenuView (served only inside the appcompat AAR):
// only the presenter that shows its overflow menu.
package androidx.appcompat.widget;

public class ActionMenuView {
    public ActionMenuPresenter mPresenter;
}
