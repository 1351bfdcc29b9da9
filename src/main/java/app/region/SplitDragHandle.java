/*
 * Moves the horizontal split between two stacked areas inside a container. updateBounds reads the
 * split from the top area's bottom and the frame from the container; moveHandle shifts and clamps
 * splitY, then applyLayout rewrites both areas' vertical params so they meet at the split. draw
 * shows the frame with handles on the split line, and hitTest accepts touches in a band around it.
 */
package app.region;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

public class SplitDragHandle extends ResizeHandleBase {
    private AreaView topView;
    private AreaView bottomView;
    private AreaView frameView;
    /**
     * Parent y of the shared edge between the two areas.
     */
    private float splitY = 0;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float topMinHeight;
    private float bottomMinHeight;
    private boolean highlighted;

    public SplitDragHandle(AreaView topView, AreaView bottomView, AreaView container) {
        this.topView = topView;
        this.bottomView = bottomView;
        this.frameView = container;
        updateBounds();
    }

    private void applyLayout() {
        ViewGroup.MarginLayoutParams topLp = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomLp = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();

        // The top area starts at the margin and the bottom one starts exactly where the top's
        // rounded height ends, so rounding leaves no gap: margin 20, splitY 500.4, maxHeight 1000
        // give heights 480 and 480, ending at 980.
        topLp.topMargin = Math.round(margin);
        topLp.height = Math.round(splitY - margin);
        bottomLp.topMargin = topLp.topMargin + topLp.height;
        bottomLp.height = Math.round(maxHeight - margin - splitY);

        topView.syncModelFromLayout();
        bottomView.syncModelFromLayout();
        topView.requestLayout();
        bottomView.requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float y =  splitY + offsetY;

        //top edge
        drawEdge(canvas, l, t, r, t);
        //right edge
        drawEdge(canvas, r, t, r, b);
        //bottom edge
        drawEdge(canvas, r, b, l, b);
        //left edge
        drawEdge(canvas, l, b, l, t);

        drawCornerHandle(canvas, l, y);
        drawCornerHandle(canvas, r, y);

        if (r - l > 100) {
            drawCenterHandle(canvas, (l + r) / 2, y);
        }

        if (highlighted) {
            paint.setColor(handleColor);
            canvas.drawCircle((l + r) / 2, y, 100, paint);
        }
    }

    @Override
    public void updateBounds() {
        // The split comes from the top area's bottom and is not clamped here.
        splitY = topView.getBottom();
        left = frameView.getLeft();
        right = frameView.getRight();
        top = frameView.getTop();
        bottom = frameView.getBottom();
        if (left < margin) {
            left = margin;
        }
        if (top < margin) {
            top = margin;
        }
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
        }
        topMinHeight = topView.getMinHeight();
        bottomMinHeight = bottomView.getMinHeight();
    }

    @Override
    public void hideHandles() {
        topView.rescaleContent();
        bottomView.rescaleContent();
        highlighted = false;
    }

    @Override
    public void showHandles() {
        topView.clearWidget();
        bottomView.clearWidget();
        highlighted = true;
    }

    @Override
    public void moveHandle(float dx, float dy) {
        // Drags further out are dropped only when splitY sits exactly on 0 or maxHeight.
        if (splitY == 0 && dy < 0) {
            return;
        }
        if (splitY == maxHeight && dy > 0) {
            return;
        }

        splitY += dy;
        if (splitY < margin + topMinHeight) {
            splitY = margin + topMinHeight;
        }
        if (splitY > maxHeight - margin - bottomMinHeight) {
            splitY = maxHeight - margin - bottomMinHeight;
        }
        // Reached when the minimum heights overflow the space: maxHeight 1000, margin 20 and
        // bottomMinHeight 990 give -10, so the split resets to 500.
        if (splitY < margin || splitY > maxHeight - margin) {
            splitY = maxHeight / 2.0f;
        }
        applyLayout();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // A band of handleSize above and below the split in canvas coordinates, spanning the whole
        // width between margins rather than the frame's left and right.
        float deltaY = splitY + offsetY;
        return x > margin + offsetX - handleSize
                && x < maxWidth - margin + offsetX + handleSize
                && y > deltaY - handleSize
                && y < deltaY + handleSize;
    }
}
