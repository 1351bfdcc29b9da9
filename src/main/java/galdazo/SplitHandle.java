/*
 * Shows a draggable vertical divider between two AreaViews inside the frame of a third one.
 * updateBounds takes the divider position from the left view's right edge and the frame from
 * dividerView, clamped to the margins. onDrag moves dividerX within the two minimum widths, and
 * applyLayout resizes both views so they meet at it. endDrag sets highlighted and beginDrag clears
 * it, and draw shows a circle while it is set.
 */
package galdazo;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

public class SplitHandle extends TouchableHandle{

    private float minWidthLeft;

    private float minWidthRight;

    private AreaView leftView;

    private AreaView rightView;

    private AreaView dividerView;

    private boolean highlighted;

    private float dividerX;
    private float left;
    private float top;
    private float right;
    private float bottom;

    public SplitHandle(AreaView leftView, AreaView rightView, AreaView dividerView) {
        this.leftView = leftView;
        this.rightView = rightView;
        this.dividerView = dividerView;
        updateBounds();
    }

    /**
     * The left view spans from the margin to dividerX. The right view's leftMargin is the left
     * view's rounded margin plus its rounded width, so the two meet with no gap, while the right
     * view's own width rounds separately. Only horizontal fields are written.
     */
    private void applyLayout(){
        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams)leftView.getLayoutParams();
        ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams)rightView.getLayoutParams();

        leftParams.leftMargin = Math.round(margin);
        leftParams.width = Math.round(dividerX - margin);
        rightParams.leftMargin = leftParams.leftMargin + leftParams.width;
        rightParams.width = Math.round(maxWidth - margin - dividerX);
        leftView.syncModelRect();
        rightView.syncModelRect();
        leftView.requestLayout();
        rightView.requestLayout();
    }


    @Override
    public void draw(Canvas canvas) {
        float startX = left+offsetX;
        float startY = top+offsetY;
        float endX = right+offsetX;
        float endY = bottom+offsetY;
        float handleX = dividerX+offsetX;

        drawEdge(canvas, startX, startY, endX, startY);
        drawEdge(canvas, endX, startY, endX, endY);
        drawEdge(canvas, endX, endY, startX, endY);
        drawEdge(canvas, startX, endY, startX, startY);

        drawCornerHandle(canvas, handleX, startY);
        drawCornerHandle(canvas, handleX, endY);

        if(endY-startY>100){
            drawMidHandle(canvas, handleX, (startY+endY)/2);
        }

        if(highlighted){
            paint.setColor(highlightColor);
            canvas.drawCircle(handleX,(startY+endY)/2,100,paint);
        }

    }

    @Override
    public void updateBounds() {
        dividerX = leftView.getRight();
        left = dividerView.getLeft();
        right = dividerView.getRight();
        top = dividerView.getTop();
        bottom = dividerView.getBottom();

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
        //获取View宽度的限制值
        minWidthLeft = leftView.getMinWidth();
        minWidthRight = rightView.getMinWidth();
    }

    @Override
    public void beginDrag() {
        leftView.clampToProgram();
        rightView.clampToProgram();
        highlighted=false;
    }

    @Override
    public void endDrag() {
        leftView.clampToProgram();
        rightView.clampToProgram();
        highlighted=true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // These guards compare for exact equality, so they fire only when dividerX is precisely 0
        // or maxWidth.
        if (dividerX == 0 && dx < 0) {
            return;
        }

        if (dividerX == maxWidth && dx > 0) {
            return;
        }

        dividerX += dx;
        // The left limit is applied before the right one, so when both minimum widths cannot fit,
        // the right limit wins. With maxWidth 1000, margin 10, minWidthLeft 100 and minWidthRight
        // 200, the range is 110 to 790, and a divider at 780 dragged by 50 stops at 790.
        if(dividerX<(margin+minWidthLeft)){
            dividerX=margin+minWidthLeft;
        }

        if(dividerX>(maxWidth-margin-minWidthRight)){
            dividerX=maxWidth-margin-minWidthRight;
        }

        // A divider still outside the margins jumps to the middle. With maxWidth 300, margin 10
        // and minWidthRight 400, the right limit is -110, so dividerX resets to 150.
        if(dividerX<margin||dividerX>(maxWidth-margin)){
            dividerX=maxWidth/2f;
        }


        applyLayout();
    }

    public boolean hitTest(float x, float y) {
        float handleX = dividerX + offsetX;
        // The hit strip spans the full height between the margins plus one radius at each end,
        // ignoring the frame's top and bottom. It is two radii wide and changes no state.
        float minY = margin + offsetY;
        float maxY = maxHeight - margin + offsetY;
        float radius = hitRadius;

        return y > minY - radius && y < maxY + radius && x > handleX - radius && x < handleX + radius;
    }
}
