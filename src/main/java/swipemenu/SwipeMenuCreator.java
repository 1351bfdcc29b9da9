package swipemenu;

/**
 * Fills the left and right swipe menus of a row of the given view type; a menu left empty is not
 * shown.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
