/*
 * Bridges ItemTouchHelper drag gestures to an IDragSortingHelperAdapter. The adapter decides for
 * each row whether dragging is allowed, and it receives the select, move and clear events. A long
 * press starts a drag in any direction, and swiping is turned off.
 */
package cn.fenvinor.hdscapp.listener;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import android.util.Log;

public class DragSortingItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private static final String TAG = "HelperCallback";
    private IDragSortingHelperAdapter mAdapter;

    public DragSortingItemTouchHelperCallback(IDragSortingHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 gives the row no drag or swipe directions, so ItemTouchHelper never picks it
        // up.
        if (!mAdapter.isLongPressDragEnabled(viewHolder)) {
            return 0;
        }
        // 允许拖动任意方向，相当于 UP | DOWN | LEFT | RIGHT
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, matching isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // 当item被移动的时候调用
        Log.d(TAG, "onMove: ");
        mAdapter.onItemMove(viewHolder, target);
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // dragged row at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 当item被侧滑删除的时候调用
        Log.d(TAG, "onSwiped: ");
        mAdapter.onItemDismiss(viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 使用系统默认
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 不开启滑动
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only non-idle states reach the adapter; the return to idle at the end of a drag is
        // handled by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 当item被选中的时候调用
            Log.d(TAG, "onSelectedChanged: ");
            mAdapter.onItemSelect(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // RecyclerView rejects adapter change notifications during a layout pass, so onItemClear
        // is skipped while the view is still computing layout.
        if (!recyclerView.isComputingLayout()) {
            // 当item被重置的时候调用
            Log.d(TAG, "clearView: ");
            mAdapter.onItemClear(viewHolder);
        }
    }
}
