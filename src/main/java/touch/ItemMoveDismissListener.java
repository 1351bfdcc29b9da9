/*
 * Notified when one RecyclerView row moves onto another, or when a row is dismissed.
 */
package touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemMoveDismissListener {
    boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
    void onItemDismiss(RecyclerView.ViewHolder holder);
}
