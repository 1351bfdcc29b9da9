/*
 * Changes only smoothScrollToPosition. It starts a LinearSmoothScroller that lines the target item
 * up with the start edge on both axes, at a fixed time per pixel.
 */
package cn.fenvinor.hdscapp.view.recycleview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition brings the target item to the start of the
 * list rather than just into view.
 */
public class SnapLinearLayoutManager extends LinearLayoutManager {

    public SnapLinearLayoutManager(Context context) {
        super(context);
    }

    public SnapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target's start edge with the list's start, even when
                // the item is already visible.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // densityDpi is pixels per inch, so this is 50ms per inch: at 480dpi about 0.104ms
                // per pixel.
                return 50f / displayMetrics.densityDpi;
            }
        };
        // The position is set on the scroller before it starts.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
