/*
 * Settings list adapter mixing section titles, number or image pickers, and a color grid. Each
 * item's ItemType ordinal serves as the view type, so onCreateViewHolder picks the layout and
 * onBindViewHolder casts the item to the matching model. When a picker or color choice changes,
 * the new index is written back into its model and a converted value is reported to the
 * BackgroundSettingListener: a speed from a numbers list, an image index mapped from a drawable
 * id, or a parsed color int.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.options.OptionLists;
import app.options.DisplayUtils;
import app.util.EmptyUtils;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.ColorChooseModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;
import cn.fenvinor.hdscapp.view.HDNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景设置使用的recyclerView的adapter
 */
public class BackgroundSettingAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * The adapter's own list: setItems copies entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<RecyclerViewDataModel> items = new ArrayList<>();
    private BackgroundSettingListener listener;

    public BackgroundSettingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel item = items.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.bind((SectionModel) item);
        } else if (holder instanceof NumberViewHolder) {
            NumberViewHolder timeViewHolder = (NumberViewHolder) holder;
            NumberChooseModel model = (NumberChooseModel) item;
            timeViewHolder.bind(model);
        } else if (holder instanceof ColorViewHolder) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
            ColorChooseModel model = (ColorChooseModel) item;
            colorViewHolder.bind(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items must be SECTION, NUMBER_CHOOSE or COLOR_PICKER; any other ItemType makes
        // onCreateViewHolder return null.
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.SECTION.ordinal()) {
            View itemView = inflater.inflate(2131493008, parent, false);
            return new SectionViewHolder(itemView);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View itemView = inflater.inflate(2131493022, parent, false);
            return new NumberViewHolder(itemView);
        } else if (viewType == ItemType.COLOR_PICKER.ordinal()) {
            View itemView = inflater.inflate(2131493006, parent, false);
            // The parent's current width is passed on so the color cells can be sized to fit five
            // per row.
            return new ColorViewHolder(itemView, parent.getWidth());
        }
        return null;
    }

    /**
     * 设置Recycler View数据
     */
    public void setItems(List<RecyclerViewDataModel> itemList) {
        // A null argument just empties the list; no notify call is made, so the caller must
        // refresh the view.
        this.items.clear();
        if (itemList != null) {
            this.items.addAll(itemList);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(BackgroundSettingListener pictureSettingActionListener) {
        this.listener = pictureSettingActionListener;
    }

    /**
     * 背景设置的监听器
     */
    public interface BackgroundSettingListener {
        /**
         * 速度变化监听器
         */
        void onSpeedSelected(int speed);

        /**
         * 背景图变化监听器
         */
        void onImageSelected(int index);

        /**
         * 颜色变化监听器
         */
        void onColorSelected(int color);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.text_view_recycler_view_item_background_setting_title);
        }

        public void bind(SectionModel item) {
            if (item != null && item.getSectionName() != null) {
                titleText.setText(item.getSectionName());
            } else {
                titleText.setText("");
            }
        }
    }


    class NumberViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnItemSelectedListener {
        private HDNumberPicker picker;
        private NumberChooseModel model;

        public NumberViewHolder(View itemView) {
            super(itemView);
            picker = itemView.findViewById(R.id.picker);
            // The picker shows seven entries at a time.
            picker.setDisplayCount(7);
            picker.setOnSelectedItemChangedListener(this);
        }

        public void bind(NumberChooseModel model) {
            this.model = model;
            if (model.getType() == NumberChooseModel.Type.BACKGROUND_SPEED) {
                picker.setItemList(model.getNumberChooseData());
            } else if (model.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE) {
                picker.setItemListOfImage(model.getImageChooseData());
            }
            // Setting the index after the list restores the stored choice on each bind.
            picker.setSelectedIndex(model.getMiddleIndex());
        }

        @Override
        public void onItemSelected(View view, int selected) {
            // The index is written back into the model only when a listener is set; otherwise the
            // choice is not kept.
            if (listener != null && model != null) {
                model.setMiddleIndex(selected);
                if (model.getType() == NumberChooseModel.Type.BACKGROUND_SPEED) {
                    // The speed is looked up by index in OptionLists.getNumbers1To20, not in the
                    // model's own number list, so both lists must share the same order.
                    int backgroundSpeed = OptionLists.getNumbers1To20().get(selected);
                    listener.onSpeedSelected(backgroundSpeed);
                } else if (model.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE) {
                    int imageResId = model.getImageChooseData().get(selected);
                    // The picker index selects a drawable id from the model's image list, and
                    // OptionLists then maps that id to the index reported to the listener.
                    int backgroundImage = OptionLists.mapDrawableToIndex(imageResId);
                    listener.onImageSelected(backgroundImage);
                }
            }
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView colorRecycler;
        private ColorPickerAdapter colorAdapter;
        private ColorChooseModel model;

        public ColorViewHolder(View itemView, int width) {
            super(itemView);
            colorRecycler = itemView.findViewById(R.id.recycler_view_recycler_view_item_background_setting_color);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 5);
            layoutManager.setAutoMeasureEnabled(true);
            colorRecycler.setLayoutManager(layoutManager);
            // Five columns fill the width less 40 dp; for example, a 1000 px parent with 40 dp
            // equal to 120 px gives (1000-120)/5 = 176 px per cell, passed to onPositionSelected.
            int itemWidth = (width - DisplayUtils.dipToPx(itemView.getContext(), 40)) / 5;
            colorAdapter = new ColorPickerAdapter();
            colorAdapter.onPositionSelected(itemWidth);
            colorRecycler.setAdapter(colorAdapter);
            colorAdapter.setOnColorClickListener(this::onColorClicked);
        }

        private void onColorClicked(int selectedIndex) {
            // model is set in bind, so a tap before the first bind would fail here.
            model.setSelectedIndex(selectedIndex);
            if (listener != null) {
                String colorStr = model.getColorList().get(selectedIndex);
                int color = 0;
                // Strings that do not start with "#" or are 3 characters or shorter report 0; a
                // longer malformed string makes Color.parseColor throw IllegalArgumentException,
                // and "#FF0000" gives 0xFFFF0000.
                if (colorStr != null && colorStr.startsWith("#") && colorStr.length() > 3) {
                    color = Color.parseColor(colorStr);
                }
                listener.onColorSelected(color);
            }
        }

        public void bind(ColorChooseModel item) {
            this.model = item;
            colorAdapter.setColors(item.getColorList());
            colorAdapter.setSelectedPosition(item.getSelectedIndex());
            // A full refresh is needed because both the colors and the selection may change on
            // each bind.
            colorAdapter.notifyDataSetChanged();
        }
    }
}
