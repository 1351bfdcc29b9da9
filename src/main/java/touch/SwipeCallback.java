/*
 * Notified with a swiped RecyclerView row and the direction of the swipe.
 */
package touch;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeCallback {
    void onSwiped(RecyclerView.ViewHolder holder, int direction);
}
