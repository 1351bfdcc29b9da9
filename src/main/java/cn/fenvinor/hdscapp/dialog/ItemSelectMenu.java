/*
 * Shows a popup list of strings in a RecyclerView, drawn as a speech bubble above a target view.
 * setItems builds an adapter with the selected row and menu type, and a row click first calls the
 * caller's listener and then closes the popup. The show methods pick a left- or right-pointing
 * bubble background, set padding for the arrow, and place the popup so that its bottom edge sits
 * at the target's top. The x position is placed relative to an arrow inset of 16 dp from one side
 * of the popup.
 */
package cn.fenvinor.hdscapp.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;

import app.options.DisplayUtils;

import java.util.List;

public class ItemSelectMenu extends PopupWindow {
    private View mRootView;
    private Activity mActivity;
    private RecyclerView mRecyclerView;

    public ItemSelectMenu(Activity context) {
        super(context);
        mActivity = context;

        // Inflated without a parent, so the root layout parameters of the layout file do not
        // apply.
        mRootView = LayoutInflater.from(context).inflate(R.layout.menu_item_select, null);
        setContentView(mRootView);

        // 设置弹出窗体的背景  Sets background of popupwindow
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击空白处时，隐藏掉pop窗口  On touching outside of popwindow,it dismiss.
        setOutsideTouchable(true);

        // 设置弹出窗体可点击.  Sets the popwindow to be touchable
        setFocusable(true);

        this.mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void scrollToPosition(int position) {
        // Negative positions, such as a "no selection" index, are ignored instead of being passed
        // to the RecyclerView.
        if (position < 0) {
            return;
        }
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Replaces any earlier adapter; the given listener is wrapped so that each row click also
     * dismisses the popup, and a null listener only dismisses.
     */
    public void setItems(List<String> dataList, int selectedIndex, ItemSelectMenuAdapter.OnItemClickListener listener, ItemSelectMenuAdapter.MenuType type) {
        ItemSelectMenuAdapter adapter = new ItemSelectMenuAdapter();
        adapter.setItems(dataList);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setMenuType(type);
        adapter.setOnItemClickListener(position -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
            dismiss();
        });

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * An adapter set here has no automatic dismiss on click, unlike the one from setItems.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return this.mRecyclerView;
    }

    /**
     * 在view上面显示,向左显示
     */
    public void showAboveViewArrowLeft(final View targetView) {
        // Density changes 16 dp into pixels for the arrow inset; at density 2 it is 32 px.
        final float scale = targetView.getResources().getDisplayMetrics().density;

        // 设置显示的布局
        this.mRootView.setBackgroundResource(R.drawable.bg_drop_up_right);

        int top = DisplayUtils.dipToPx(HDApplication.getApp(), 5.0f);
        int left = DisplayUtils.dipToPx(HDApplication.getApp(), 10.0f);
        int bottom = DisplayUtils.dipToPx(HDApplication.getApp(), 13.0f);

        // 设置layout在PopupWindow中显示的位置
        mRootView.setPadding(left, top, left, bottom);

        // 设置好参数之后再show
        int width = this.getWidth();
        int height = this.getHeight();

        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();

        int[] locations = new int[2];
        targetView.getLocationInWindow(locations);

        // Places the popup's left edge 16 dp left of the target's left edge, with y set to the
        // target top minus the height set on this window.
        this.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT, locations[0] - (int) (16 * scale), locations[1] - height);
    }

    public void showWithOffset(final View targetView, int offsetX) {
        final float scale = targetView.getResources().getDisplayMetrics().density;

        // 设置显示的布局
        this.mRootView.setBackgroundResource(R.drawable.bg_drop_up_right);

        int top = DisplayUtils.dipToPx(HDApplication.getApp(), 5.0f);
        int left = DisplayUtils.dipToPx(HDApplication.getApp(), 10.0f);
        int bottom = DisplayUtils.dipToPx(HDApplication.getApp(), 13.0f);

        // 设置layout在PopupWindow中显示的位置
        mRootView.setPadding(left, top, left, bottom);

        // 设置好参数之后再show
        int width = this.getWidth();
        int height = this.getHeight();

        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();

        int[] locations = new int[2];
        targetView.getLocationInWindow(locations);

        // Same as showAboveViewArrowLeft with an extra horizontal shift; for example, a target at
        // x=200, density 2 and offsetX 40 gives 200 - 32 + 40 = 208.
        this.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT, locations[0] - (int) (16 * scale) + offsetX, locations[1] - height);
    }

    /**
     * 在view上面显示,向右显示
     */
    public void show(final View targetView) {
        final float scale = targetView.getResources().getDisplayMetrics().density;
        // 设置显示的布局
        this.mRootView.setBackgroundResource(R.drawable.bg_drop_up_left);
        int top = DisplayUtils.dipToPx(HDApplication.getApp(), 5.0f);
        int left = DisplayUtils.dipToPx(HDApplication.getApp(), 10.0f);
        int bottom = DisplayUtils.dipToPx(HDApplication.getApp(), 13.0f);

        // 设置layout在PopupWindow中显示的位置
        mRootView.setPadding(left, top, left, bottom);

        // 设置好参数之后再show
        int width = this.getWidth();
        int height = this.getHeight();

        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();

        int[] locations = new int[2];
        targetView.getLocationInWindow(locations);

        // Lines the arrow, 16 dp in from the popup's right edge, up with the target's centre; for
        // example, width 400, density 2, target at x=500 with width 100 gives x = 500 - (400 - 32
        // - 50) = 182, so the arrow is at 582 - 32 = 550, the target's centre.
        this.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT, locations[0] - (width - (int) (16 * scale) - targetViewWidth / 2), locations[1] - height);
    }

    /**
     * 在view上面显示,向右显示
     */
    public void showAboveViewArrowRight(final View targetView, int offsetX) {
        final float scale = targetView.getResources().getDisplayMetrics().density;

        // 设置显示的布局
        this.mRootView.setBackgroundResource(R.drawable.bg_drop_up_left);

        int top = DisplayUtils.dipToPx(HDApplication.getApp(), 5.0f);
        int left = DisplayUtils.dipToPx(HDApplication.getApp(), 10.0f);
        int bottom = DisplayUtils.dipToPx(HDApplication.getApp(), 13.0f);

        // 设置layout在PopupWindow中显示的位置
        mRootView.setPadding(left, top, left, bottom);

        // 设置好参数之后再show
        int width = this.getWidth();
        int height = this.getHeight();

        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();

        int[] locations = new int[2];
        targetView.getLocationInWindow(locations);

        // Same placement as show with an extra horizontal shift of offsetX pixels.
        this.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT, locations[0] - (width - (int) (16 * scale) - targetViewWidth / 2) + offsetX, locations[1] - height);
    }
}
