package swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons one side of a list row shows when the row is swiped, in order from the row's edge
 * outwards.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
