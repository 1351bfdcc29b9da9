/*
 * Lists menu option strings, giving the row at the selected index a blue title and a visible check
 * mark and greying the rest. Titles get a suffix chosen by Type, so setType has to be called
 * before the first bind. setData and setSelectedIndex only store values and notify no observers,
 * so the caller refreshes the list afterwards. Taps pass the holder's adapter position to
 * OnItemClickListener.
 */
package cn.fenvinor.hdscapp.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单选项列表的 Adapter
 */

public class ItemSelectMenuAdapter extends RecyclerView.Adapter<ItemSelectMenuAdapter.ItemSelectViewHolder> {

    /** 数据 */
    private final List<String> mDatas = new ArrayList<>();
    /** 选中的位置 */
    private int mSelectedIndex;
    /** item 点击的监听 */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Chooses the title suffix in setTitle; no default value is assigned.
     */
    private Type mType;

    /**
     * 设置数据
     *
     * @param datas 数据
     */
    public void setData(List<String> datas) {
        // Copies the entries into the adapter's own list; null leaves the list empty.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * 设置选中的位置
     *
     * @param selectedIndex 选中的位置
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    /**
     * 设置 item 点击的监听
     *
     * @param onItemClickListener item 点击的监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ItemSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu_select, parent, false);
        return new ItemSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemSelectViewHolder holder, final int position) {
        holder.setTitle(mDatas.get(position), position);
        // One row is marked when the index is in range; an index out of range marks none.
        holder.setSelected(mSelectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setType(Type type) {
        mType = type;
    }

    public enum Type {
        HOLD_TIME,
        SPEED,
        GIF_PLAY_COUNT,
        CLOCK_SPACE,// 钟表图片间隔
        DEFAULT,// 默认，不做额外的处理的
    }

    /**
     * item 点击的回调
     */
    public interface OnItemClickListener {
        /**
         * item 点击的回调
         *
         * @param position position
         */
        void onItemClick(int position);
    }

    class ItemSelectViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtTitle;
        ImageView mImgSelectedMark;

        public ItemSelectViewHolder(View itemView) {
            super(itemView);
            mTxtTitle = itemView.findViewById(R.id.txt_title);
            mImgSelectedMark = itemView.findViewById(R.id.img_selected_mark);
            // The position is read at tap time, so it reflects any moves made since the bind.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void setTitle(String title, int position) {
            switch (mType) {
                case SPEED:
                    // SPEED labels the first entry as fast and the last as slow. With 5 entries,
                    // position 0 gets the fast suffix, position 4 the slow one, and positions 1 to
                    // 3 show the bare value; a single entry gets only the fast suffix.
                    if (position == 0) {
                        mTxtTitle.setText(title + "  " + itemView.getContext().getString(R.string.effect_speed_fast));
                    } else if (position == mDatas.size() - 1) {
                        mTxtTitle.setText(title + "  " + itemView.getContext().getString(R.string.effect_speed_slow));
                    } else {
                        mTxtTitle.setText(title);
                    }
                    break;

                case HOLD_TIME:
                    // HOLD_TIME appends the seconds unit to every entry.
                    mTxtTitle.setText(title + "  " + itemView.getContext().getString(R.string.second));
                    break;

                case GIF_PLAY_COUNT:
                // These types, like DEFAULT, show the value exactly as given.
                case CLOCK_SPACE:
                    mTxtTitle.setText(title);
                    break;
                case DEFAULT:
                    mTxtTitle.setText(title);
                    break;
            }

        }

        public void setSelected(boolean selected) {
            if (selected) {
                // Opaque ARGB colours: blue for the selected row, grey otherwise. INVISIBLE keeps
                // the mark's space, so titles stay aligned.
                mTxtTitle.setTextColor(0xFF0099FF);
                mImgSelectedMark.setVisibility(View.VISIBLE);
            } else {
                mTxtTitle.setTextColor(0xFF999999);
                mImgSelectedMark.setVisibility(View.INVISIBLE);
            }
        }
    }
}
