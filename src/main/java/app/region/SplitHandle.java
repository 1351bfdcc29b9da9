/*
 * Lets the user drag a vertical divider between two side-by-side area views inside an outer area.
 * moveHandle shifts splitX by each drag delta and clamps it so both sides keep their minimum
 * widths inside the margins. It then resizes both views so the right one starts where the left one
 * ends. draw shows the outer frame with markers on the divider, highlighted while handles are
 * shown.
 */
package app.region;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

public class SplitHandle extends ResizeHandleBase {
    private AreaView leftArea;
    private AreaView rightArea;
    private AreaView outerArea;
    private float splitX;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float leftMinWidth;
    private float rightMinWidth;
    /**
     * Set by showHandles and cleared by hideHandles. It only controls the highlight circle;
     * hitTest does not read it.
     */
    private boolean visible;

    public SplitHandle(AreaView leftArea, AreaView rightArea,
                       AreaView outerArea) {
        this.leftArea = leftArea;
        this.rightArea = rightArea;
        this.outerArea = outerArea;
        updateBounds();
    }

    private void applyAreaLayouts() {
        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftArea.getLayoutParams();
        ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) rightArea.getLayoutParams();

        // The right view's margin is computed from the rounded left values, so the two views meet
        // with no gap or overlap. Example: margin 10 and splitX 300.4 give a left width of 290 and
        // a right view starting at 300.
        leftParams.leftMargin = Math.round(margin);
        leftParams.width = Math.round(splitX - margin);

        rightParams.leftMargin = leftParams.leftMargin + leftParams.width;
        rightParams.width = Math.round(maxWidth - margin - splitX);

        leftArea.syncModelFromLayout();
        rightArea.syncModelFromLayout();
        leftArea.requestLayout();
        rightArea.requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {

        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float cx = splitX + offsetX;
        float cy = (t + b) / 2;

        this.drawEdge(canvas,l,t,r,t);
        this.drawEdge(canvas,r,t,r,b);
        this.drawEdge(canvas,r,b,l,b);
        this.drawEdge(canvas,l,b,l,t);

        drawCornerHandle(canvas,cx,t);
        drawCornerHandle(canvas,cx,b);
        if (b - t > 100) {
            drawCenterHandle(canvas,cx,cy);
        }

        if (visible) {
            final float radius = 100;
            paint.setColor(handleColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public void updateBounds() {
        // Re-read from the left view's right edge, so splitX follows the layout written by
        // applyAreaLayouts.
        splitX = leftArea.getRight();
        left = outerArea.getLeft();
        right = outerArea.getRight();
        top = outerArea.getTop();
        bottom = outerArea.getBottom();
        if (left < margin) left = margin;
        if (top < margin) top = margin;
        if (right > maxWidth - margin) right = maxWidth - margin;
        if (bottom > maxHeight - margin) bottom = maxHeight - margin;

        leftMinWidth = leftArea.getMinWidth();
        rightMinWidth = rightArea.getMinWidth();
    }

    @Override
    public void hideHandles() {
        leftArea.onHandlesHidden();
        rightArea.onHandlesHidden();
        visible = false;
    }


    @Override
    public void showHandles() {
        leftArea.onHandlesShown();
        rightArea.onHandlesShown();
        visible = true;
    }

    @Override
    public void moveHandle(float offsetXChange, float offsetYChange) {
        // A split at 0 ignores further drags left, and a split at maxWidth ignores further drags
        // right.
        if (splitX == 0 && offsetXChange < 0) {
            return;
        }
        if (splitX == maxWidth && offsetXChange > 0) {
            return;
        }
        splitX += offsetXChange;
        // Clamps splitX so each side keeps its minimum width; with margin 10, maxWidth 1000 and
        // both minimums 100 it stays within 110 to 890. When both minimums cannot fit, the
        // right-side clamp runs last and wins. A result outside the margin box falls back to the
        // middle.
        if (splitX < margin + leftMinWidth) {
            splitX = margin + leftMinWidth;
        }
        if (splitX > maxWidth - margin - rightMinWidth) {
            splitX = maxWidth - margin - rightMinWidth;
        }

        if (splitX < margin || splitX > maxWidth - margin) {
            splitX = maxWidth / 2;
        }
        applyAreaLayouts();
    }

    /**
     * The grab zone is a band handleSize wide on each side of the divider. It spans the full
     * height between the margins, plus handleSize above and below, and does not depend on the
     * outer area's top and bottom.
     */
    @Override
    public boolean hitTest(float x, float y) {
        float l = splitX + offsetX;
        float t = margin + offsetY;
        float b = maxHeight - margin + offsetY;
        float w = handleSize;
        float h = handleSize;
        return y > t - h && y < b + h && x > l - w && x < l + w;
    }
}
