package menu;

import java.util.ArrayList;

/**
 * A menu that may be nested in a parent menu. close tells every registered callback once and
 * marks the menu closed until it is opened again.
 */
public class MenuModel {
    public final ArrayList<MenuCallback> callbacks = new ArrayList<>();
    public boolean open = true;

    public MenuModel getRootMenu() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        if (!open) {
            return;
        }
        open = false;
        for (MenuCallback callback : new ArrayList<>(callbacks)) {
            callback.onCloseMenu(this, allMenusAreClosing);
        }
    }
}
