package menu;

/** A menu opened from an item of its parent menu; its root is the parent's root. */
public class SubMenuModel extends MenuModel {
    public final MenuModel parentMenu;
    public final Object item;

    public SubMenuModel(MenuModel parentMenu, Object item) {
        this.parentMenu = parentMenu;
        this.item = item;
    }

    @Override
    public MenuModel getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
