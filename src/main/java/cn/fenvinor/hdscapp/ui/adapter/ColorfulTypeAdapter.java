/*
 * Shows image tiles built from a list of maps: "value" holds a drawable resource id as a string,
 * and "tag" holds a number that is compared with the selected position. setItems must run before
 * layout, because getItemCount reads the list directly. onCreateViewHolder measures the screen and
 * sizes tiles to a third of the width that is left after 80dp, and onBindViewHolder applies that
 * size and loads the image with Glide. A tap on a different row moves the selection, redraws all
 * rows and passes the tag, the value and the "imagePath" entry to the listener.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.options.DisplayUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 彩色
 */
public class ColorfulTypeAdapter extends RecyclerView.Adapter<ColorfulTypeAdapter.ColorfulTypeViewHolder>{
    /**
     * Application context; it is set in onCreateViewHolder, which runs before any onBindViewHolder
     * that uses it for Glide.
     */
    private Context                  mContext;
    /**
     * Tile width in px. For example, a 1080px-wide screen at density 3 gives (1080 - 240) / 3 =
     * 280 wide, and the bind step makes the image 280 * 2 / 3 = 186 tall with integer division.
     */
    private int mItemSize;
    private List<Map<String, Object>> mList;
    //当前选中位置
    private int                      mSelectPosition;
    private OnColorfulItemSelectedListener mOnItemSelectedListener;

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ColorfulTypeViewHolder holder, int position) {
        Map<String, Object> map = mList.get(position);
        String itemValue = (String)map.get("value");
        String itemTag = (String)map.get("tag");
        //处理选中状态
        if (Integer.parseInt(itemTag) == mSelectPosition){//选中
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }

        // This cast requires the image's parent in item_colorful_type to be a FrameLayout.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
        mLayoutParams.width = mItemSize;
        mLayoutParams.height = mItemSize*2/3;
        holder.imageView.setLayoutParams(mLayoutParams);
        Glide.with(mContext)
                .load(Integer.parseInt(itemValue))
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public ColorfulTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = HDApplication.getAppContext();
        int screenWidth = this.getScreenWidth(mContext);
        int reduceWidth = DisplayUtils.dipToPx(mContext, 80);
        int itemwidth   = (screenWidth - reduceWidth)/3;
        mItemSize = itemwidth;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_colorful_type, parent, false);
        ColorfulTypeViewHolder viewHolder = new ColorfulTypeViewHolder(itemView);
        viewHolder.rootView.setOnClickListener(v -> {
            onItemClicked(viewHolder, v);
        });
        return viewHolder;
    }

    private void onItemClicked(ColorfulTypeViewHolder viewHolder, View itemView) {
        //处理选中和非选中
        int adapterPosition = viewHolder.getAdapterPosition();
        // Returns when the holder has no position (-1) or the tap repeats the current selection,
        // so the listener fires only when the selection changes.
        if (adapterPosition< 0 || adapterPosition == mSelectPosition) {
            return;
        }
        mSelectPosition = adapterPosition;
        notifyDataSetChanged();

        Map<String, Object> map = mList.get(adapterPosition);
        if (map != null){
            String itemTag = (String)map.get("tag");
            String itemValue = (String)map.get("value");
            String imagePath = (String)map.get("imagePath");
            // Both strings are parsed with Integer.parseInt, so a non-numeric tag or value throws
            // NumberFormatException here.
            mOnItemSelectedListener.onItemSelected(Integer.parseInt(itemTag), Integer.parseInt(itemValue),imagePath);
        }


    }

    class ColorfulTypeViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView selectedMark;
        View rootView;

        public ColorfulTypeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.iv_background);
            selectedMark = itemView.findViewById(R.id.img_preview_streamer);
        }
    }

    public  interface OnColorfulItemSelectedListener {
        void onItemSelected(int position, int value, String imagePath);
    }

    public void setOnItemSelectedListener(OnColorfulItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth(Context context) {
        // Width in pixels of the default display, read again each time a holder is created.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * Keeps the caller's list by reference and does not notify; the caller refreshes after calling
     * this.
     */
    public void setItems(List<Map<String, Object>> list,int selectedPosition){
        this.mList = list;
        this.mSelectPosition = selectedPosition;
    }
}
