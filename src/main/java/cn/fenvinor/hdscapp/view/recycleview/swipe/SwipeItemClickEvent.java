package cn.fenvinor.hdscapp.view.recycleview.swipe;

/**
 * A tap on a swipe menu button: the row's adapter position, the button's index in its menu, and
 * which side (DIRECTION_LEFT or DIRECTION_RIGHT) its menu is on. closeMenu slides the row back.
 */
public class SwipeItemClickEvent {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private final int position;
    private final int menuPosition;
    private final int direction;
    private final Runnable closer;

    public SwipeItemClickEvent(int position, int menuPosition, int direction, Runnable closer) {
        this.position = position;
        this.menuPosition = menuPosition;
        this.direction = direction;
        this.closer = closer;
    }

    public int getPosition() {
        return position;
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    public int getDirection() {
        return direction;
    }

    public void closeMenu() {
        closer.run();
    }
}
