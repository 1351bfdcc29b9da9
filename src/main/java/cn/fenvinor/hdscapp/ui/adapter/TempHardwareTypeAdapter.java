/*
 * Drives a settings list with a two-option type picker in row 0 and, below it, the sections of
 * whichever group is picked. Two section lists are loaded once from SettingItemFactory (group 0
 * and group 1), and currentSections points at the one on show. A tap on either picker option or on
 * a section row goes through updateSelection, which repoints currentSections and marks exactly the
 * chosen index with setShow. After that the adapter calls notifyDataSetChanged and reports the new
 * (group, index) pair to the OnSelectionChangeListener. The holders read selectedGroup,
 * selectedIndex and itemWidth straight from the adapter, so any change to them shows on the next
 * bind.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.options.DisplayUtils;
import app.options.SettingItemFactory;
import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import java.util.List;

public class TempHardwareTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Square side of each picker image in pixels. It is set in onCreateViewHolder before any
     * holder exists, so refresh always sees a computed value.
     */
    private int itemWidth;
    private List<SectionModel> sectionsType1;
    private List<SectionModel> sectionsType0;
    /**
     * Which section list is active: 0 selects sectionsType0 and anything else selects
     * sectionsType1.
     */
    private int selectedGroup = 0;
    /**
     * Index of the ticked row inside the active list, not counting the picker row.
     */
    private int selectedIndex = 0;
    private OnSelectionChangeListener listener;
    /**
     * Shares its elements with one of the two lists above, so setShow calls made through
     * updateSelection show up here.
     */
    private List<SectionModel> currentSections;

    /**
     * Starts on group 0 with no row marked by setShow until select or a tap runs updateSelection.
     */
    public TempHardwareTypeAdapter(Context ctx) {
        context = ctx;
        sectionsType1 = SettingItemFactory.sectionItems(1, context);
        sectionsType0 = SettingItemFactory.sectionItems(0, context);
        currentSections = sectionsType0;
    }

    /**
     * Sets the initial choice from outside. It neither fires the listener nor notifies the
     * RecyclerView, so it suits a call before the list is first laid out.
     */
    public void select(int group, int index) {
        selectedGroup = group;
        selectedIndex = index;
        updateSelection(group, index);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener l) {
        listener = l;
    }

    /**
     * Any type other than 0 picks group 1. An index outside the list leaves every row unmarked,
     * because the loop finds no match.
     */
    private void updateSelection(int type, int index) {
        List<SectionModel> list = type == 0 ? sectionsType0 : sectionsType1;
        currentSections = list;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setShow(i == index);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the type picker at position 0. With 4 sections the list has 5 rows.
        return currentSections.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TypeViewHolder) {
            ((TypeViewHolder) holder).refresh();
        } else if (holder instanceof SectionViewHolder) {
            // Section rows are offset by one because of the picker row, so adapter position 3
            // binds section 2.
            if (position < 1) {
                return;
            }
            ((SectionViewHolder) holder).bind(position - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The picker images share what is left of the screen width after 155 dp. For example, a
        // 1080 px screen where dipToPx gives 465 px yields (1080 − 465) / 2 = 307 px per image.
        itemWidth = (screenWidth - DisplayUtils.dipToPx(context, 155.0F)) / 2;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_rv_set_tem_hardware_type, parent, false);
            holder = new TypeViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_section_select, parent, false);
            holder = new SectionViewHolder(view);
        }
        return holder;
    }

    /**
     * Header row with the two group options. Its clicks change adapter state directly, rather than
     * going through select.
     */
    class TypeViewHolder extends RecyclerView.ViewHolder {
        ImageView optionOneCheck;
        ImageView optionOneBg;
        ImageView optionTwoCheck;
        ImageView optionTwoBg;

        public TypeViewHolder(View itemView) {
            super(itemView);
            View optionOne = itemView.findViewById(R.id.rl_option_one);
            optionOne.setOnClickListener(this::onOptionOneClick);

            View optionTwo = itemView.findViewById(R.id.rl_option_two);
            optionTwo.setOnClickListener(this::onOptionTwoClick);

            optionOneBg = itemView.findViewById(R.id.iv_op_one_bg);
            optionTwoBg = itemView.findViewById(R.id.iv_op_two_bg);
            optionOneCheck = itemView.findViewById(R.id.iv_check_one);
            optionTwoCheck = itemView.findViewById(R.id.iv_check_two);
        }

        /**
         * Does nothing when the tapped option is already active, so the listener fires only on a
         * real change. On a switch, the index resets to 2 for group 0 and to 0 for group 1.
         */
        private void selectType(int type) {
            if (selectedGroup != type) {
                selectedGroup = type;
                selectedIndex = type == 0 ? 2 : 0;
                updateSelection(selectedGroup, selectedIndex);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(selectedGroup, selectedIndex);
                }
            }
        }

        private void onOptionOneClick(View v) {
            selectType(0);
        }

        private void onOptionTwoClick(View v) {
            selectType(1);
        }

        /**
         * Ticks and highlights the option that matches selectedGroup. It also re-sizes both images
         * to itemWidth on every bind, because a recycled holder keeps its old layout params.
         */
        public void refresh() {
            if (selectedGroup == 0) {
                optionOneCheck.setVisibility(View.VISIBLE);
                optionTwoCheck.setVisibility(View.INVISIBLE);
                optionOneBg.setBackgroundResource(R.drawable.bg_option_selected);
                optionTwoBg.setBackgroundResource(R.drawable.bg_option_normal);
            } else {
                optionOneCheck.setVisibility(View.INVISIBLE);
                optionTwoCheck.setVisibility(View.VISIBLE);
                optionOneBg.setBackgroundResource(R.drawable.bg_option_normal);
                optionTwoBg.setBackgroundResource(R.drawable.bg_option_selected);
            }

            // The cast requires the images' parent in item_rv_set_tem_hardware_type to be a
            // FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionOneBg.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            optionOneBg.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) optionTwoBg.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            optionTwoBg.setLayoutParams(params);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        /**
         * Section index of the last bind, kept so that a click knows which row it came from.
         */
        private int position;
        private View divider;

        public SectionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_check);
            divider = itemView.findViewById(R.id.v_line);

            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Builds a rounded card from the group 0 rows: the first row gets a top background, the
         * last row a bottom background plus a 15 dp bottom margin, and the rows between get a
         * middle background. Group 1 rows each stand alone with no divider. All rows keep 15 dp
         * side margins.
         */
        private void updateBackground(int position) {
            divider.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (selectedGroup == 0) {
                if (position == 0) {
                    itemView.setBackgroundResource(R.drawable.bg_section_top);
                    lp.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0,DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0);
                } else {
                    // With 3 sections in group 0, position 2 is the bottom row and hides its
                    // divider.
                    if (sectionsType0.size() - 1 == position) {
                        divider.setVisibility(View.GONE);
                        itemView.setBackgroundResource(R.drawable.bg_section_bottom);
                        lp.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0,DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F));
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_section_middle);
                        lp.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0,DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0);
                    }

                }
            } else {
                divider.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_section_single);
                lp.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0,DisplayUtils.dipToPx(HDApplication.getAppContext(),15.0F),0);
            }
        }

        /**
         * The selection changes only when a listener is set; otherwise the tap is ignored. Tapping
         * the already-ticked row changes nothing.
         */
        private void onItemClick(View v) {
            if (listener != null) {
                if (position != selectedIndex) {
                    selectedIndex = position;
                    updateSelection(selectedGroup, selectedIndex);
                    notifyDataSetChanged();
                    listener.onSelectionChanged(selectedGroup, selectedIndex);
                }
            }
        }

        /**
         * Uses the section index, not the adapter position, to look up currentSections. The tick
         * icon follows the setShow flag rather than selectedIndex.
         */
        public void bind(int position) {
            this.position = position;
            SectionModel section = currentSections.get(this.position);
            nameView.setText(section.getSectionName());
            iconView.setImageResource(section.isShow() ? R.drawable.ic_selected : R.drawable.ic_not_selected);
            updateBackground(position);
        }
    }


    /**
     * Receives the group (0 or 1) and the section index after a user tap changes either one.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int type, int index);
    }
}
