/*
 * Shows a list of image thumbnails, each row backed by a map whose "res" entry Glide loads, with a
 * check mark on the selected row. The thumbnail width is fixed once from the screen width, and
 * each bind sizes the thumbnail to that width and to two thirds of it in height. setData supplies
 * the maps and the initial selection, and it must be called before the list asks for its count. A
 * tap on a different row moves the selection, redraws all rows and passes that row's map to the
 * listener.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import app.options.DisplayUtils;

public class FCNeonDazzlingAdapter extends RecyclerView.Adapter<FCNeonDazzlingAdapter.ThumbnailViewHolder> {
    /**
     * Null until setData is called; getItemCount reads it without a check.
     */
    private List<Map<String, Object>> items;
    private int selectedPosition;
    private final int itemWidth;
    private OnItemSelectedListener listener;

    public FCNeonDazzlingAdapter() {
        Context context = HDApplication.getAppContext();
        int screenWidth = getScreenWidth(context);
        // The screen width minus 80 dp, split in three. For example, a 1080 px wide screen where
        // 80 dp is 240 px gives (1080 - 240) / 3 = 280 px.
        itemWidth = (screenWidth - DisplayUtils.dipToPx(context, 80.0f))/3;
    }

    private int getScreenWidth(Context context) {
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void onItemClick(ThumbnailViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        // Tapping the row that is already selected does nothing, so the listener only hears about
        // actual changes.
        if (pos != selectedPosition) {
            selectedPosition = pos;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(items.get(pos));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        holder.bind(items.get(position), position == selectedPosition, itemWidth);
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_neon_dazzling, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        return holder;
    }

    /**
     * Replaces the list reference and the selection without notifying the adapter; refreshing
     * after this call is left to the caller.
     */
    public void setData(List<Map<String, Object>> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView checkMark;
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_color_multicolor);
            checkMark = itemView.findViewById(R.id.iv_selected);
        }

        public void bind(Map<String, Object> item, boolean isSeleted, int itemWidth) {
            // INVISIBLE rather than GONE keeps the check mark's space, so every row keeps the same
            // layout.
            checkMark.setVisibility(isSeleted ? View.VISIBLE : View.INVISIBLE);
            
            // 更新高度为宽度的2/3
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
            layoutParams.width = itemWidth;
            // This is integer math: a 280 px width gives 280 * 2 / 3 = 186 px.
            layoutParams.height = itemWidth * 2 / 3;
            thumbnail.setLayoutParams(layoutParams);
            
            // The cast unboxes the value, so each map needs an Integer under "res"; Glide then
            // loads it as a resource id.
            int res = (int)item.get("res");
            Glide.with(thumbnail).load(res).into(thumbnail);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Map<String, Object> item);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
