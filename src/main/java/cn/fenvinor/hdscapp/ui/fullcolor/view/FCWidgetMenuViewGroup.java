/*
 * Builds the full-colour editor's menu bar in code as two stacked layouts that slide past each
 * other, and ties it to a ViewPager of setting fragments. The first menu is a horizontal list of
 * FirstMenuItemModel cells plus an add button, and the second is a back button, a title and an
 * extra text. Cell taps, pager swipes, the add button, the delete icons and the back button all
 * report through the two listener interfaces, each only when one is set. pageState records which
 * layout is in front and decides whether showSecondMenu slides at all.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCBaseSettingFragment;
import java.util.ArrayList;
import java.util.List;
import cn.fenvinor.hdscapp.entity.model.FirstMenuItemModel;
import android.animation.AnimatorListenerAdapter;
import app.options.DisplayUtils;

/**
 * The full-color editor's menu bar. Page 0 lists the program and its areas with an add button;
 * page 1 is the second menu: a back button, a title and an extra text. The setting pages in the
 * pager share positions with the menu items.
 */
public class FCWidgetMenuViewGroup extends FrameLayout {
    /**
     * Bound to the looper of the thread that builds the view. It is used only to pin both layouts
     * when a slide ends.
     */
    final private Handler handler = new Handler();
    private LinearLayout mainLayout, titleLayout;
    private RecyclerView menuRecyclerView;
    private final List<FirstMenuItemModel> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;
    private FrameLayout addButton, backButton;
    private ImageView backImg;
    private TextView titleText, extraText;
    private ViewPager viewPager;
    private final List<FCBaseSettingFragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * 0 while the first menu shows, 1 while the second menu shows.
     */
    private int pageState, screenWidth;
    private FirstMenuClickListener firstMenuClickListener;
    private SecondMenuClickListener secondMenuClickListener;

    public FCWidgetMenuViewGroup(Context context) {
        this(context, null);
    }

    public FCWidgetMenuViewGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FCWidgetMenuViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The slide distance. It is read once here, so it stays the display width at construction.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        initMainLayout();
        initTitleLayout();
        // Index 0 puts the title layout under the main layout. Both fill the bar (-1 is
        // MATCH_PARENT), and outside a slide only one is visible.
        addView(titleLayout, 0, new LayoutParams(-1, -1));
        // Hidden at first, to match pageState 0.
        titleLayout.setVisibility(INVISIBLE);
        addView(mainLayout, 1, new LayoutParams(-1, -1));
    }

    private void initMainLayout() {
        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuRecyclerView = new RecyclerView(getContext());
        menuRecyclerView.setBackgroundResource(2131230859);
        // Width 0 with weight 1 lets the list take whatever width the 40 dp add button leaves.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(0, -1);
        listParams.weight = 1;
        mainLayout.addView(menuRecyclerView, listParams);
        menuAdapter = new MenuAdapter(LayoutInflater.from(getContext()));
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        menuRecyclerView.setAdapter(menuAdapter);

        addButton = new FrameLayout(getContext());
        addButton.setId(R.id.fc_widget_menu_add);
        addButton.setBackgroundResource(2131230849);
        mainLayout.addView(addButton, new LinearLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 40), -1));
        ImageView iconImg = new ImageView(getContext());
        iconImg.setImageResource(2131231134);
        iconImg.setScaleType(ImageView.ScaleType.FIT_XY);
        int iconSize = DisplayUtils.dipToPx(getContext(), 24);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER;
        addButton.addView(iconImg, iconParams);
        // Does nothing until a FirstMenuClickListener is set.
        addButton.setOnClickListener(v -> {
            if (firstMenuClickListener != null) {
                firstMenuClickListener.onAddClick();
            }
        });
    }

    private void initTitleLayout() {
        titleLayout = new LinearLayout(getContext());
        titleLayout.setBackgroundResource(2131230859);
        // Setting even a null listener makes the layout clickable, so taps on its empty parts stop
        // here instead of passing to the views behind it.
        titleLayout.setOnClickListener(null);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        backButton = new FrameLayout(getContext());
        backButton.setId(R.id.fc_widget_menu_back);
        titleLayout.addView(backButton, new LinearLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 46), -1));
        int backImgSize = DisplayUtils.dipToPx(getContext(), 16);
        backImg = new ImageView(getContext());
        backImg.setImageResource(2131231133);
        backImg.setAlpha(0.5f);
        LayoutParams backImgParams = new LayoutParams(backImgSize, backImgSize);
        backImgParams.gravity = Gravity.CENTER;
        backButton.addView(backImg, backImgParams);
        backButton.setOnClickListener(v -> {
            if (secondMenuClickListener != null) {
                secondMenuClickListener.onClick();
            }
        });

        titleText = new TextView(getContext());
        titleText.setId(R.id.fc_widget_menu_title);
        // Weight 1 on width 0 gives the title all the width between the 46 dp back button and the
        // extra text.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2);
        titleParams.weight = 1;
        titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleText.setLines(1);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(14);
        titleLayout.addView(titleText, titleParams);

        extraText = new TextView(getContext());
        LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(-2, -1);
        extraParams.rightMargin = DisplayUtils.dipToPx(getContext(), 15);
        extraText.setLines(1);
        extraText.setTextColor(Color.parseColor("#3366ff"));
        extraText.setTextSize(14);
        extraText.setTypeface(Typeface.DEFAULT_BOLD);
        extraText.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.addView(extraText, extraParams);
    }

    /**
     * State 1 slides the first menu out to the left and the second menu in from the right; 0 the
     * reverse. The positions are pinned 200 ms later, when the slide ends.
     */
    private void animatePages(int state) {
        // Set before the slide starts, so isSecondMenuShown already reports the target state while
        // the slide runs.
        pageState = state;
        final View out = state == 1 ? mainLayout : titleLayout;
        final View in = state == 1 ? titleLayout : mainLayout;
        // For example, with screenWidth 1080 and state 1, the first menu moves from x 0 to -1080
        // and the second from 1080 to 0.
        float outTo = state == 1 ? -screenWidth : screenWidth;
        float inFrom = state == 1 ? screenWidth : -screenWidth;
        ObjectAnimator.ofFloat(out, "x", 0f, outTo).setDuration(200).start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(in, "x", inFrom, 0f).setDuration(200);
        // Only the incoming animator has a listener. When it starts, it makes both layouts visible
        // for the slide and schedules the clean-up for both.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                out.setVisibility(View.VISIBLE);
                in.setVisibility(View.VISIBLE);
                handler.postDelayed(() -> {
                    out.setX(outTo);
                    in.setX(0f);
                    out.setVisibility(View.INVISIBLE);
                    in.setVisibility(View.VISIBLE);
                }, 200);
            }
        });
        animator.start();
    }

    public void setFirstMenuClickListener(FirstMenuClickListener listener) {
        this.firstMenuClickListener = listener;
    }

    public void setSecondMenuClickListener(SecondMenuClickListener listener) {
        this.secondMenuClickListener = listener;
    }

    /**
     * The items are copied; later changes to the caller's list show on the next call.
     */
    public void setFirstMenuData(List<FirstMenuItemModel> items) {
        // A null list is ignored, and the current items stay.
        if (items == null) return;
        List<FirstMenuItemModel> copy = new ArrayList<>(items);
        menuItems.clear();
        menuItems.addAll(copy);
        // Rebinding every cell also refreshes the indices captured by the click listeners and
        // decides which cell hides its divider.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before setFragments and selectPage.
     */
    public void setupViewPager(FragmentManager fragmentManager, ViewPager viewPager,
            List<FCBaseSettingFragment> pages) {
        this.viewPager = viewPager;
        fragments.clear();
        fragments.addAll(pages);
        // The adapter reads the fragments list live, so setFragments changes what the pager shows
        // once notifyDataSetChanged is called.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            // Stored fragments are tagged by their own id, not by their position, so a moved or
            // replaced page is not confused with the one that held its place.
            @Override
            public long getItemId(int position) {
                return fragments.get(position).getRandomId();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Every page counts as changed on notifyDataSetChanged, so the pager asks getItem
                // again for each position. Because of getItemId, a fragment that is still in the
                // list keeps its instance.
                return POSITION_NONE;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page with no menu item at its position is not reported. A swipe and a cell tap
                // reach the same callback.
                if (firstMenuClickListener != null && position < menuItems.size()) {
                    firstMenuClickListener.onFirstMenuItemSelected(menuItems.get(position), position);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
    }

    public void setFragments(List<FCBaseSettingFragment> pages) {
        // Copied before the clear, so the pager never holds the caller's list.
        List<FCBaseSettingFragment> copy = new ArrayList<>(pages);
        fragments.clear();
        fragments.addAll(copy);
        pagerAdapter.notifyDataSetChanged();
    }

    /** A position past the last page selects the last one, as the editor asks for a new area's page. */
    public void selectPage(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // Jumps to the page without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
        // The list scroll is clamped to the last item. With 3 items, position 5 scrolls to index
        // 2; with no items, it scrolls to 0.
        menuRecyclerView.scrollToPosition(Math.min(position, Math.max(0, menuItems.size() - 1)));
    }

    /**
     * show true opens the second menu with the given title, and with the extra text (such as the
     * month a calendar shows) when extraShown; false returns to the first menu.
     */
    public void showSecondMenu(boolean show, boolean extraShown, String title, String extra) {
        // The texts change only when showing. Going back leaves the last title and extra text in
        // place.
        if (show) {
            titleText.setText(title);
            extraText.setVisibility(extraShown ? View.VISIBLE : View.GONE);
            extraText.setText(extra);
        }
        // No slide when the menu is already in the requested state, so a repeated show only
        // updates the texts.
        if (show != isSecondMenuShown()) {
            animatePages(show ? 1 : 0);
        }
    }

    public boolean isSecondMenuShown() {
        return pageState == 1;
    }

    /**
     * Changes only the text; it does not touch the text's visibility or which menu is shown.
     */
    public void setSecondMenuExtraText(String text) {
        extraText.setText(text);
    }

    public interface FirstMenuClickListener {
        void onAddClick();

        /**
         * Called both for a tapped cell and for a page the pager settles on.
         */
        void onFirstMenuItemSelected(FirstMenuItemModel menuItem, int position);

        /**
         * Called for a tap on a cell's delete icon.
         */
        void onFirstMenuItemIconClick(FirstMenuItemModel menuItem, int position);
    }

    public interface SecondMenuClickListener {
        void onClick();
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        private final LayoutInflater inflater;

        MenuAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int index) {
            holder.bind(menuItems.get(index), index);
        }

        @NonNull
        @Override
        public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is a single view type, so every cell uses the same layout.
            return new MenuItemViewHolder(inflater.inflate(2131493036, parent, false));
        }
    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView deleteIcon;
        private final View divider, selectedMark;

        MenuItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cell_second_page_menu_item_txt_name);
            deleteIcon = view.findViewById(R.id.cell_second_page_menu_item_img_delete);
            divider = view.findViewById(R.id.cell_second_page_menu_item_div_driver);
            selectedMark = view.findViewById(R.id.cell_second_page_menu_item_img_selected);
        }

        void bind(FirstMenuItemModel item, int index) {
            nameText.setText(item.getTxtName());
            // Hides the divider after the last cell only.
            divider.setVisibility(index == menuItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            if (item.isSelectedState()) {
                nameText.setTextColor(Color.parseColor("#0066FF"));
                nameText.getPaint().setFakeBoldText(true);
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                nameText.setTextColor(Color.parseColor("#333333"));
                nameText.getPaint().setFakeBoldText(false);
                selectedMark.setVisibility(View.INVISIBLE);
            }
            // INVISIBLE rather than GONE keeps the icon's space in the cell when the item cannot
            // be deleted.
            deleteIcon.setVisibility(item.isCanDelete() ? View.VISIBLE : View.INVISIBLE);
            // item and index are captured at bind time. They stay correct because setFirstMenuData
            // rebinds every cell on each data change.
            itemView.setOnClickListener(v -> {
                if (firstMenuClickListener != null) {
                    firstMenuClickListener.onFirstMenuItemSelected(item, index);
                }
            });
            deleteIcon.setOnClickListener(v -> {
                if (firstMenuClickListener != null) {
                    firstMenuClickListener.onFirstMenuItemIconClick(item, index);
                }
            });
        }
    }
}
