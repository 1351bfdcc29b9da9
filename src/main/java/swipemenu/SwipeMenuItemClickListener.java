package swipemenu;

import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeItemClickEvent;

/** Hears a tap on a swipe menu button. */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeItemClickEvent event);
}
