/*
 * Adapter side of DragSortingItemTouchHelperCallback. It decides for each row whether long-press
 * drag is allowed, and it receives the select, move, dismiss and clear events that the callback
 * forwards for each ViewHolder.
 */
package cn.fenvinor.hdscapp.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface IDragSortingHelperAdapter {

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemSelect(RecyclerView.ViewHolder viewHolder);

    void onItemDismiss(RecyclerView.ViewHolder viewHolder);

    void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    boolean isLongPressDragEnabled(RecyclerView.ViewHolder viewHolder);
}
