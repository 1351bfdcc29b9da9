/*
 * Lets the user drag a horizontal split line between two stacked views up and down. splitY holds
 * the line in parent coordinates. onDrag moves it within the margins and both views' minimum
 * heights, and applyLayout rewrites the two views so the top one ends where the bottom one starts.
 * The frame's bounds only shape the drawn outline, while hitTest spans the full width between the
 * margins.
 */
package galdazo;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

public class SplitDragHandle extends TouchableHandle {
    private AreaView topView;
    private AreaView bottomView;
    private AreaView frameView;

    /**
     * Set false by beginDrag and true by endDrag; draw paints the highlight circle only while it
     * is true.
     */
    private boolean active;
    private float splitY;
    private float topMinHeight;
    private float bottomMinHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;


    public SplitDragHandle(AreaView topView, AreaView bottomView, AreaView frameView) {
        this.topView = topView;
        this.bottomView = bottomView;
        this.frameView = frameView;
        this.updateBounds();
    }

    /**
     * The top view spans from the margin to splitY, and the bottom view from there to maxHeight -
     * margin. The bottom's topMargin comes from the top's rounded values, so the two abut.
     * Example: margin 20, splitY 300.4 and maxHeight 1000 give a top height of 280, a bottom
     * topMargin of 300 and a bottom height of 680.
     */
    private void applyLayout() {
        ViewGroup.MarginLayoutParams topParam = (ViewGroup.MarginLayoutParams) this.topView.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomParam = (ViewGroup.MarginLayoutParams) this.bottomView.getLayoutParams();

        topParam.topMargin = Math.round(margin);
        topParam.height = Math.round(this.splitY - margin);
        bottomParam.topMargin = topParam.topMargin + topParam.height;
        bottomParam.height = Math.round(maxHeight - margin - this.splitY);

        this.topView.syncModelRect();
        this.bottomView.syncModelRect();

        this.topView.requestLayout();
        this.bottomView.requestLayout();
    }

    @Override
    public void updateBounds() {
        // The split starts at the top view's current bottom edge.
        this.splitY = this.topView.getBottom();

        this.left = this.frameView.getLeft();
        this.right = this.frameView.getRight();
        this.top = this.frameView.getTop();
        this.bottom = this.frameView.getBottom();

        if(this.left < margin)
            this.left = margin;
        if(this.top < margin)
            this.top = margin;
        if(this.right > maxWidth - margin)
            this.right = maxWidth - margin;
        if(this.bottom > maxHeight - margin)
            this.bottom = maxHeight - margin;

        this.topMinHeight = this.topView.getMinHeight();
        this.bottomMinHeight = this.bottomView.getMinHeight();
    }

    @Override
    public void beginDrag() {
        this.topView.clampToProgram();
        this.bottomView.clampToProgram();
        this.active = false;
    }

    @Override
    public void endDrag() {
        this.topView.clampToProgram();
        this.bottomView.clampToProgram();
        this.active = true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if(this.splitY == 0.0F && dy < 0.0F)
            return;

        if(this.splitY == maxHeight && dy > 0.0F)
            return;

        this.splitY +=  dy;
        // If the minimum heights leave no room, the margin check below resets the line to mid
        // height. For example, maxHeight 200, margin 20 and a bottom minimum of 170 cap splitY at
        // 10, which is below the margin, so it becomes 100.
        if(this.splitY < margin + this.topMinHeight)
            this.splitY = margin + this.topMinHeight;
        if(this.splitY > maxHeight - margin - this.bottomMinHeight)
            this.splitY = maxHeight - margin - this.bottomMinHeight;

        if(this.splitY < margin || this.splitY > maxHeight - margin)
            this.splitY = maxHeight / 2;

        this.applyLayout();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Tests a band hitRadius above and below the line across the width between the margins,
        // shifted by the offsets as draw is.
        float handleY = this.splitY + offsetY;
        float blockLeft = margin + offsetX;
        float blockRight = maxWidth - margin + offsetX;

        return x > blockLeft - hitRadius && x < blockRight + hitRadius
                && y > handleY - hitRadius && y < handleY + hitRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        float left = this.left + offsetX;
        float top = this.top + offsetY;
        float right = this.right + offsetX;
        float bottom = this.bottom + offsetY;
        float splitY = this.splitY + offsetY;

        this.drawEdge(canvas, left, top, right, top);
        this.drawEdge(canvas, right, top, right, bottom);
        this.drawEdge(canvas, right, bottom, left, bottom);
        this.drawEdge(canvas, left, bottom, left, top);

        this.drawCornerHandle(canvas, left, splitY);
        this.drawCornerHandle(canvas, right, splitY);

        float distX = right - left;
        if(distX > 100.0F) {
            float midX = (right + left) / 2.0F;
            this.drawMidHandle(canvas, midX, splitY);
        }

        if(this.active) {
            this.paint.setColor(this.highlightColor);
            canvas.drawCircle((left + right) / 2, splitY, 100.0F, this.paint);
        }
    }
}
