/*
 * Draws a dashed rectangle over an area view's bounds, shifted by the inherited offset, with no
 * handles or hit testing. updateBounds copies the bounds at construction and again whenever the
 * base class's setOffset or setMaxSize runs.
 */
package app.region;

import android.graphics.Canvas;

import cn.fenvinor.singlecolor.view.AreaView;

public class FrameHandle extends HandleBase {
    private AreaView area;
    private float left;
    private float right;
    private float top;
    private float bottom;

    public FrameHandle(AreaView area) {
        this.area = area;
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {

        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        drawEdge(canvas,l,t,r, t);
        drawEdge(canvas,r,t, r, b);
        drawEdge( canvas,r, b, l,b);
        drawEdge( canvas,l,b, l,t);
    }

    @Override
    public void updateBounds() {
        left = area.getLeft();
        right = area.getRight();
        top = area.getTop();
        bottom = area.getBottom();
    }
}
