package drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Per-item drag hooks used by DragSortingItemTouchHelperCallback. isLongPressDragEnabled decides
 * which items may move.
 */
public interface DragItemCallback {

    void onDragEnded(RecyclerView.ViewHolder viewHolder);

    void onDragStarted(RecyclerView.ViewHolder viewHolder);

    void onSwiped(RecyclerView.ViewHolder viewHolder);

    void onMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    boolean isLongPressDragEnabled(RecyclerView.ViewHolder viewHolder);
}
