/*
 * Draws a list of strings around selectedIndex, shifted by moveOffset, the part of the drag that
 * has not yet turned into index steps. Each time a move pushes moveOffset past half an item
 * height, selectedIndex steps by one and a full item height is taken off, so the items move on
 * screen without a jump. On release the offset is reset to zero and data.get(selectedIndex) is
 * reported. setData and setSelected also reset the offset and redraw, but do not tell the
 * listener.
 */
package cn.fenvinor.hdscapp.view.dateview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. Dragging scrolls it; on release it settles on the nearest item
 * and reports that item's text. The selected item is drawn largest in the middle, its neighbours
 * smaller and fainter above and below.
 */
public class PickerView extends View {

    /**
     * Two items on each side of the selected one, so the wheel is 5 items tall.
     */
    private static final int VISIBLE_SIDE_ITEMS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setData copies the items in, so later changes to the caller's list are not seen.
     */
    private final List<String> data = new ArrayList<>();
    private int selectedIndex;
    private float moveOffset;
    private float lastY;
    private float textSize;
    private OnSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 18sp in pixels, the size of the selected item.
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Keeps the index inside the new list: index 7 with 3 new items becomes 2, and an empty
        // list gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, data.size() - 1));
        moveOffset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selectedIndex = index;
        moveOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Before layout the height is 0, so twice the text size is used instead. A height of 500px
        // gives 100px per item.
        return getHeight() > 0 ? getHeight() / (2f * VISIBLE_SIDE_ITEMS + 1) : textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (textSize * 3), widthMeasureSpec);
        // Asks for 5 rows of twice the text size, and a width of three text sizes.
        int height = resolveSize((int) (textSize * 2 * (2 * VISIBLE_SIDE_ITEMS + 1)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // One extra item on each side is drawn so items sliding in at the edges show while
        // dragging.
        for (int i = -VISIBLE_SIDE_ITEMS - 1; i <= VISIBLE_SIDE_ITEMS + 1; i++) {
            int index = selectedIndex + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + moveOffset;
            // 0 at the center, rising to 1 at three item heights away, then held at 1.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_SIDE_ITEMS + 1)));
            // At distance 1 the text is drawn at 60% of its size and with alpha (int) (255 * 0.3)
            // = 76.
            paint.setTextSize(textSize * (1f - 0.4f * distance));
            paint.setColor(Color.argb((int) (255 * (1f - 0.7f * distance)), 0x33, 0x33, 0x33));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Moves the baseline so the glyphs are centered on y instead of sitting on it.
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                // With itemHeight 100, a drag of 130px down steps the index back by one and leaves
                // an offset of 30.
                float itemHeight = itemHeight();
                // Moving past half an item shifts the selection by one.
                while (moveOffset > itemHeight / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    moveOffset -= itemHeight;
                }
                // At the first or last item the loops stop, so the offset can grow past half an
                // item; release sets it back to zero.
                while (moveOffset < -itemHeight / 2 && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    moveOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the item that is selected now, with no animation.
                moveOffset = 0;
                invalidate();
                // Lets click listeners and accessibility see the release as a click.
                performClick();
                if (listener != null) {
                    // Also reported after a cancel, or after a tap with no movement.
                    listener.onSelect(this, data.get(selectedIndex));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnSelectListener {
        void onSelect(PickerView view, String value);
    }
}
