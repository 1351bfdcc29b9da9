/*
 * Builds a two-layer menu bar in code and slides between the layers. The menu layer is a
 * horizontally scrolling list of first-level menu items with an expand button at its right end.
 * The title layer underneath it has a back button, a title, optional action text and an action
 * button. bindViewPager ties the list to an external ViewPager whose fragments the caller
 * supplies, and a page selection is reported to the listeners together with the menu item at the
 * same index. showTitle and resetToFirstPage switch layers, and pageState records which layer is
 * shown. Taps on items, delete icons and buttons go to the registered listener interfaces, and
 * without a listener they do nothing.
 */
package cn.fenvinor.hdscapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.FirstMenuItemModel;
import cn.fenvinor.hdscapp.ui.program.PlugFragment;

import java.util.ArrayList;
import java.util.List;

import android.animation.AnimatorListenerAdapter;

import app.util.EmptyUtils;
import app.options.DisplayUtils;

/**
 * 插件页菜单容器
 */
public class WidgetMenuViewGroup extends FrameLayout {
    /**
     * Runs the delayed end-of-slide updates posted by animatePages. resetToFirstPage clears its
     * queue so that a pending update cannot undo a reset.
     */
    final private Handler handler = new Handler();
    private LinearLayout mainLayout, titleLayout;
    private RecyclerView menuRecyclerView;
    /**
     * Backing list read by MenuAdapter and the view holders. It is created once in initMainLayout
     * and afterwards only cleared and refilled, so every reader always sees the same instance. Its
     * positions are read as matching the pager's page positions.
     */
    private List<FirstMenuItemModel> menuItems;
    private MenuAdapter menuAdapter;
    private FrameLayout expandButton, backButton, actionButton;
    private TextView titleText, actionText;
    private ViewPager viewPager;
    /**
     * Null until bindViewPager runs, so updateFragments needs bindViewPager to have been called
     * first.
     */
    private List<PlugFragment> fragments;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * pageState is 1 while the title layer is shown and 0 otherwise. screenWidth is the display
     * width in pixels, read once in init, and it is the off-screen x offset for both slide
     * directions.
     */
    private int pageState, screenWidth;
    /**
     * A single scroller shared by every scrollToPosition call, which retargets it each time.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    private FirstMenuListener firstListener;
    private SecondMenuListener secondListener;
    private PageChangeListener pageChangeListener;

    public WidgetMenuViewGroup(Context context) {
        this(context, null);
    }

    public WidgetMenuViewGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetMenuViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the menu layer, where the list takes all the width left over (weight 1) beside a
     * fixed 40dp expand button.
     */
    private void initMainLayout() {
        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewPager.LayoutParams mainParams = new ViewPager.LayoutParams();
        mainLayout.setLayoutParams(mainParams);

        menuRecyclerView = new RecyclerView(getContext());
        menuRecyclerView.setBackgroundResource(2131230859);
        LinearLayout.LayoutParams recyParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        recyParams.weight = 1;
        mainLayout.addView(menuRecyclerView, 0, recyParams);
        menuItems = new ArrayList<>();
        menuAdapter = new MenuAdapter(LayoutInflater.from(getContext()));
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        menuRecyclerView.setAdapter(menuAdapter);

        expandButton = new FrameLayout(getContext());
        expandButton.setBackgroundResource(2131230849);
        int more2px = DisplayUtils.dipToPx(getContext(), 40);
        LayoutParams expandButtonParams = new LayoutParams(more2px, LayoutParams.MATCH_PARENT);
        mainLayout.addView(expandButton, 1, expandButtonParams);

        ImageView iconImg = new ImageView(getContext());
        iconImg.setImageResource(2131231134);
        iconImg.setScaleType(ImageView.ScaleType.FIT_XY);
        int iconSize = DisplayUtils.dipToPx(getContext(), 24);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER;
        expandButton.addView(iconImg, iconParams);
        expandButton.setOnClickListener(this::onExpandClicked);

        // Snapping to start makes a smooth scroll end with the target item's left edge aligned to
        // the list's left edge, not as soon as the item becomes visible.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

    /**
     * The addView order sets the z-order: the title layer at index 0 is drawn under the menu layer
     * at index 1. The title layer starts invisible, so only the menu bar shows until
     * showTitle(true, ...) runs.
     */
    private void initLayout() {
        initMainLayout();
        initTitleLayout();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(titleLayout, 0, params);
        titleLayout.setVisibility(INVISIBLE);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mainLayout, 1, params);
    }

    /**
     * Builds the title layer from left to right: a 46dp back button, a single-line title that
     * takes the remaining width, the bold action text, and a 24dp action button.
     */
    private void initTitleLayout() {
        titleLayout = new LinearLayout(getContext());
        titleLayout.setBackgroundResource(2131230859);
        // Setting even a null click listener marks the layout clickable, so taps on its empty
        // areas are consumed here and do not reach views behind it.
        titleLayout.setOnClickListener(null);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backButton = new FrameLayout(getContext());
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 46), LayoutParams.MATCH_PARENT);
        titleLayout.addView(backButton, backButtonParams);
        int backImgSize = DisplayUtils.dipToPx(getContext(), 16);
        ImageView backImg = new ImageView(getContext());
        backImg.setImageResource(2131231133);
        backImg.setAlpha(0.5f);
        LayoutParams backImgParams = new LayoutParams(backImgSize, backImgSize);
        backImgParams.gravity = Gravity.CENTER;
        backButton.addView(backImg, backImgParams);
        backButton.setOnClickListener(this::onBackClicked);

        titleText = new TextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, DisplayUtils.dipToPx(getContext(), 15), 0);
        titleParams.weight = 1;
        titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleText.setLines(1);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(14);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleLayout.addView(titleText, titleParams);

        actionText = new TextView(getContext());
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        actionParams.gravity = Gravity.CENTER;
        actionParams.rightMargin = DisplayUtils.dipToPx(getContext(), 15);
        actionText.setLines(1);
        actionText.setTextColor(Color.parseColor("#3366ff"));
        actionText.setTextSize(14);
        actionText.setTypeface(Typeface.DEFAULT_BOLD);
        actionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleLayout.addView(actionText, actionParams);

        int actionBtnSize = DisplayUtils.dipToPx(getContext(), 24);
        actionButton = new FrameLayout(getContext());
        LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(actionBtnSize, LayoutParams.MATCH_PARENT);
        actionButtonParams.rightMargin = DisplayUtils.dipToPx(getContext(), 15);
        titleLayout.addView(actionButton, actionButtonParams);

        ImageView actionImg = new ImageView(getContext());
        actionImg.setImageResource(2131231020);
        actionImg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams actionImgParams = new LayoutParams(actionBtnSize, actionBtnSize);
        actionImgParams.gravity = Gravity.CENTER;
        actionButton.addView(actionImg, actionImgParams);
        actionButton.setOnClickListener(this::onActionClicked);
    }

    /**
     * The screen width is read before the layouts are built because animatePages and
     * resetToFirstPage position the layers by it.
     */
    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        initLayout();
    }

    private void onExpandClicked(View view) {
        if (firstListener != null)
            firstListener.onMoreClicked();
    }

    private void onBackClicked(View view) {
        if (secondListener != null)
            secondListener.onBarButtonClicked();
    }

    /**
     * Reports the same callback as the back button, so a SecondMenuListener cannot tell which of
     * the two was tapped.
     */
    private void onActionClicked(View view) {
        if (secondListener != null)
            secondListener.onBarButtonClicked();
    }

    /**
     * Slides both layers horizontally by one screen width over 200 ms. For state 1 the menu layer
     * moves from x 0 to -screenWidth while the title layer enters from screenWidth to 0; any other
     * state runs the reverse. When the title animator starts, both layers are made visible, and
     * 200 ms later a handler post pins the final x values and hides the layer that left the
     * screen. On a 1080-pixel-wide screen, showing the title ends with the menu at -1080 and
     * invisible and the title at 0 and visible.
     */
    private void animatePages(int state, final View mainView, final View titleView) {
        // pageState is set at once and not at the end of the slide, so isSecondPageShown already
        // reports the target layer while the slide is running.
        pageState = state;
        if (state == 1) {
            ObjectAnimator.ofFloat((Object) mainView, "x", 0f, (float) (-screenWidth)).setDuration(200).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat((Object) titleView, "x", (float) screenWidth, 0f).setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                private void updateVisibility(View mainView, View titleView) {
                    mainView.setX((float) (-screenWidth));
                    titleView.setX(0f);
                    mainView.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mainView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    // The delay equals the animation duration. Posting through the handler lets
                    // resetToFirstPage drop this update with removeCallbacksAndMessages.
                    handler.postDelayed(() -> updateVisibility(mainView, titleView), 200);
                }
            });
            animator.start();
        } else {
            ObjectAnimator.ofFloat((Object) mainView, "x", (float) (-screenWidth), 0f).setDuration(200).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat((Object) titleView, "x", 0f, (float) screenWidth).setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                private void updateVisibility(View mainView, View titleView) {
                    mainView.setX(0f);
                    titleView.setX((float) screenWidth);
                    mainView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mainView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    handler.postDelayed(() -> updateVisibility(mainView, titleView), 200);
                }
            });
            animator.start();
        }
    }

    /**
     * The scroll only starts when the list's layout manager is a LinearLayoutManager, which
     * initMainLayout installs.
     */
    private void scrollToPosition(int position) {
        smoothScroller.setTargetPosition(position);
        if (menuRecyclerView.getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) menuRecyclerView.getLayoutManager()).startSmoothScroll(smoothScroller);
    }

    public boolean isSecondPageShown() {
        return pageState == 1;
    }

    /**
     * Switches to the menu layer at once with no animation. Pending handler posts are removed
     * first, or a delayed update from an earlier showTitle(true, ...) would show the title layer
     * again afterwards.
     */
    public void resetToFirstPage() {
        handler.removeCallbacksAndMessages(null);
        pageState = 0;
        mainLayout.setX(0);
        titleLayout.setX(screenWidth);
        mainLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.INVISIBLE);
    }

    public void setFirstListener(FirstMenuListener firstListener) {
        this.firstListener = firstListener;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the entries are copied into
     * menuItems, so later changes to the caller's list are not seen until this is called again.
     */
    public void setFirstMenuDatas(List<FirstMenuItemModel> datas) {
        if (datas == null) return;
        menuItems.clear();
        menuItems.addAll(datas);
        menuAdapter.notifyDataSetChanged();
    }

    public void setSecondListener(SecondMenuListener secondListener) {
        this.secondListener = secondListener;
    }

    /**
     * Moves the pager and scrolls the menu list to the same index. If the page changes, the
     * pager's page listener added in bindViewPager reports the selection to both listeners.
     */
    public void setSettingsViewPagerSkipToPage(int position) {
        viewPager.setCurrentItem(position);
        scrollToPosition(position);
    }

    public void setViewPagerChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Because getItemPosition answers POSITION_NONE, the notify call makes the pager rebuild every
     * page from the new list.
     */
    public void updateFragments(List<PlugFragment> datas) {
        fragments.clear();
        fragments.addAll(datas);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Needs to run before updateFragments and setSettingsViewPagerSkipToPage, which use the pager,
     * the list and the adapter set here. The fragments are copied into a private list that the
     * adapter reads at each call, so a later updateFragments takes effect.
     */
    public void bindViewPager(FragmentManager fragmentManager, ViewPager viewPager, List<PlugFragment> fragments) {
        this.viewPager = viewPager;
        this.fragments = new ArrayList<>();
        this.fragments.addAll(fragments);
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return WidgetMenuViewGroup.this.fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return WidgetMenuViewGroup.this.fragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter finds fragments it has already added by this id. Keying on
                // the instance id means a different fragment at the same position is not served
                // from the one already added.
                return WidgetMenuViewGroup.this.fragments.get(position).getInstanceId();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Declaring every page stale makes the ViewPager re-query every position after
                // each notifyDataSetChanged, and not keep the old pages.
                return POSITION_NONE;
            }
        };
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (firstListener != null) {
                    // The page index is used directly as a menu index, so menuItems needs an entry
                    // for every page position or get throws IndexOutOfBoundsException.
                    firstListener.onFirstMenuSelected(menuItems.get(position), position);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        this.viewPager.setAdapter(pagerAdapter);
    }

    /**
     * true slides to the title layer and false slides back. The texts are set at once, while the
     * slide starts. hasTail false uses GONE, so the action text takes no width.
     */
    public void showTitle(boolean isShow, boolean hasTail, String title, String tail) {
        animatePages(isShow ? 1 : 0, mainLayout, titleLayout);
        titleText.setText(title);
        actionText.setVisibility(hasTail ? View.VISIBLE : View.GONE);
        actionText.setText(tail);
    }

    public void setActionText(String name) {
        actionText.setText(name);
    }

    public interface PageChangeListener {
        void onPageSelected(int index);

        void onPageScrollStateChanged(int state);
    }

    public interface SecondMenuListener {
        void onBarButtonClicked();
    }

    public interface FirstMenuListener {
        void onMoreClicked();

        void onFirstMenuSelected(FirstMenuItemModel model, int index);

        void onFirstMenuDelete(FirstMenuItemModel model, int index);
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        private LayoutInflater inflater;

        public MenuAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // Zero when menuItems is empty, so the list then shows no items.
            return EmptyUtils.isEmpty(menuItems) ? 0 : menuItems.size();
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int index) {
            holder.bind(menuItems.get(index), index);
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout params only, with attachToRoot false, because
            // RecyclerView attaches the view itself.
            return new MenuItemViewHolder(inflater.inflate(2131493036, parent, false));
        }
    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView deleteIcon;
        private View divider, selectedMark;

        public MenuItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cell_second_page_menu_item_txt_name);
            deleteIcon = view.findViewById(R.id.cell_second_page_menu_item_img_delete);
            divider = view.findViewById(R.id.cell_second_page_menu_item_div_driver);
            selectedMark = view.findViewById(R.id.cell_second_page_menu_item_img_selected);
        }

        private void onItemClick(FirstMenuItemModel model, int index, View view) {
            if (firstListener != null)
                firstListener.onFirstMenuSelected(model, index);
        }

        private void onDeleteClick(FirstMenuItemModel model, int index, View view) {
            if (firstListener != null) firstListener.onFirstMenuDelete(model, index);
        }

        /**
         * The divider is hidden only on the last item: with 3 items, index 2 has none. A selected
         * item gets blue fake-bold text and its mark; any other item gets gray regular text. The
         * click lambdas capture the model and index at bind time, and a notifyDataSetChanged
         * rebind refreshes them.
         */
        public void bind(FirstMenuItemModel model, int index) {
            nameText.setText(model.getTxtName());
            divider.setVisibility(index == menuItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            if (model.isSelectedState()) {
                nameText.setTextColor(Color.parseColor("#0066FF"));
                nameText.getPaint().setFakeBoldText(true);
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                nameText.setTextColor(Color.parseColor("#333333"));
                nameText.getPaint().setFakeBoldText(false);
                selectedMark.setVisibility(View.INVISIBLE);
            }
            deleteIcon.setVisibility(model.isCanDelete() ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(v -> onItemClick(model, index, v));
            deleteIcon.setOnClickListener(v -> onDeleteClick(model, index, v));
        }
    }
}
