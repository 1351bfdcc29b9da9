package cn.fenvinor.hdscapp.view.recycleview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-sort for a list whose adapter is a DragSortListener: the adapter says which rows may
 * move (its movement flags), moves its own data in onMove and is told when a drag starts and
 * ends. Rows are picked up with a long press; swiping does nothing.
 */
public class DragSortingItemTouchHelper extends ItemTouchHelper {

    public interface DragSortListener {
        /** The drag directions of the row, or 0 when it must stay in place. */
        int getMovementFlags(RecyclerView.ViewHolder viewHolder);

        void onDragStart(RecyclerView.ViewHolder viewHolder);

        void onDragEnd(RecyclerView parent, RecyclerView.ViewHolder viewHolder);

        boolean onMove(RecyclerView parent, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);
    }

    public DragSortingItemTouchHelper(DragSortListener listener) {
        super(new Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(listener.getMovementFlags(viewHolder), 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return listener.onMove(recyclerView, viewHolder, target);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ACTION_STATE_DRAG && viewHolder != null) {
                    listener.onDragStart(viewHolder);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                listener.onDragEnd(recyclerView, viewHolder);
            }
        });
    }
}
