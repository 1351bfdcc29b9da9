/*
 * Supplies, for each RecyclerView row, the flags for dragging and swiping it.
 */
package touch;

import androidx.recyclerview.widget.RecyclerView;

public interface DirectionProvider {
    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder);
    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder);
}
