/*
 * Draws a dashed outline around an AreaView, shifted by the current offset. The edges are copied
 * from the view in onRectUpdated, once at construction and again on each setOffset or
 * setContainerSize, so between those calls the outline does not follow the view. Unlike the drag
 * handles, it does not clamp the edges to the border.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * 可选择的操作区域。
 */
public class AreaSelectDecoration extends AreaDecoration {

    private AreaView mAreaView;

    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;


    public AreaSelectDecoration(AreaView areaView) {
        this.mAreaView = areaView;

        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = (mLeft + mXOffset);
        float top = (mTop + mYOffset);
        float right = (mRight + mXOffset);
        float bottom = (mBottom + mYOffset);

        drawDashLine(canvas, left, top, right, top);
        drawDashLine(canvas, right, top, right, bottom);
        drawDashLine(canvas, right, bottom, left, bottom);
        drawDashLine(canvas, left, bottom, left, top);
    }
}
