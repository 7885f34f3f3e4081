package androidx.appcompat.widget;

import menu.MenuCallback;
import menu.MenuModel;

/** A menu presenter: L is the menu it shows, N is told when menus open and close. */
public class l_2 {
    public MenuModel L;
    public MenuCallback N;
}
