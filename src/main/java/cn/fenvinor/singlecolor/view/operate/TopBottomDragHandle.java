/*
 * Lets the user drag the horizontal divider between two stacked AreaViews, resizing both so
 * together they keep filling the outer area. onRectUpdated caches the outer frame (clamped inside
 * the container border), the divider position taken from the top area's bottom edge and each
 * area's minimum height; the constructor runs it once, and running it again refreshes these
 * values. onTouchDown hit-tests a band around the divider, then onDragStart, onDragging with
 * vertical deltas and onDragEnd toggle handle display and move the divider, which updateAreaSize
 * writes into both views' margin layout params. Drawing and hit testing add mXOffset/mYOffset to
 * the cached coordinates.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

public class TopBottomDragHandle extends AreaDragHandle {
    /**
     * mAreaView is the outer area whose edges bound the dashed frame; mAreaTop and mAreaBottom are
     * the two halves whose heights the divider splits.
     */
    private AreaView mAreaView, mAreaTop, mAreaBottom;
    /**
     * Cached without the x/y offsets; mMiddle is the divider's y, seeded from the top area's
     * bottom edge and afterwards moved only by drags.
     */
    private float mLeft, mTop, mRight, mBottom, mMiddle;
    private float mTopMinSize, mBottomMinSize;
    private boolean mDragging;

    public TopBottomDragHandle(AreaView areaTop, AreaView areaBottom, AreaView areaAll) {
        mAreaTop = areaTop;
        mAreaBottom = areaBottom;
        mAreaView = areaAll;

        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        mMiddle = mAreaTop.getBottom();
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();
        // These clamps keep the drawn frame at least mBorderSize inside the container on every
        // side, even if the outer view reaches the edge.
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
        }
        if (mTop < mBorderSize) {
            mTop = mBorderSize;
        }
        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
        }
        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
        }

        mTopMinSize = mAreaTop.getMinHeight();
        mBottomMinSize = mAreaBottom.getMinHeight();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        float ytop = mMiddle + mYOffset;
        float xleft = mBorderSize + mXOffset;
        float xright = mContainerW - mBorderSize + mXOffset;
        // The hit band spans the container width between the borders plus mTouchRange of slack at
        // each end, and reaches mTouchRange above and below the divider.
        if ((x > xleft - mTouchRange && x < xright + mTouchRange) &&
                y > ytop - mTouchRange && y < ytop + mTouchRange) {
            return true;
        }
        return false;
    }

    @Override
    public void onDragStart() {
        mAreaTop.onHandlesShown();
        mAreaBottom.onHandlesShown();
        mDragging = true;
    }

    @Override
    public void onDragging(float x, float y) {
        // 边界情况
        if (mMiddle == 0 && y < 0) {
            return;
        }
        if (mMiddle == mContainerH && y > 0) {
            return;
        }
        mMiddle += y;
        // 边界纠正
        if (mMiddle < mBorderSize + mTopMinSize) {
            mMiddle = mBorderSize + mTopMinSize;
        }
        if (mMiddle > mContainerH - mBorderSize - mBottomMinSize) {
            mMiddle = mContainerH - mBorderSize - mBottomMinSize;
        }
        // Catches a divider the clamps above left outside the borders, e.g. when the bottom
        // minimum exceeds the height inside the borders; the divider then falls back to
        // mid-height.
        if (mMiddle < mBorderSize || mMiddle > mContainerH - mBorderSize) {
            mMiddle = mContainerH / 2f;
        }
        updateAreaSize();
    }

    @Override
    public void onDragEnd() {
        mAreaTop.onHandlesHidden();
        mAreaBottom.onHandlesHidden();
        mDragging = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float xLeft = mLeft + mXOffset;
        float yTop = mTop + mYOffset;
        float xRight = mRight + mXOffset;
        float yBottom = mBottom + mYOffset;
        float yMiddle = mMiddle + mYOffset;

        // 矩形虚线
        drawDashLine(canvas, xLeft, yTop, xRight, yTop);
        drawDashLine(canvas, xRight, yTop, xRight, yBottom);
        drawDashLine(canvas, xRight, yBottom, xLeft, yBottom);
        drawDashLine(canvas, xLeft, yBottom, xLeft, yTop);
        // 左右端点
        drawCirclePoint(canvas, xLeft, yMiddle);
        drawCirclePoint(canvas, xRight, yMiddle);
        // 中间点
        if (xRight - xLeft > 100) {
            drawRectPoint(canvas, (xRight + xLeft) / 2f, yMiddle);
        }
        // 触摸区域
        if (mDragging) {
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle((xLeft + xRight) / 2, yMiddle, 100, mPaint);
        }
    }

    /**
     * The bottom margin is derived from the rounded top values so the two areas meet without a
     * gap. For example, with border 2, middle 50.6 and height 200, top is margin 2 and height 49,
     * and bottom is margin 51 and height 147.
     */
    private void updateAreaSize(){
        ViewGroup.MarginLayoutParams paramTop = (ViewGroup.MarginLayoutParams) mAreaTop.getLayoutParams();
        ViewGroup.MarginLayoutParams paramBottom = (ViewGroup.MarginLayoutParams) mAreaBottom.getLayoutParams();
        paramTop.topMargin = Math.round(mBorderSize);
        paramTop.height = Math.round(mMiddle - mBorderSize);
        paramBottom.topMargin = paramTop.topMargin + paramTop.height;
        paramBottom.height = Math.round(mContainerH - mBorderSize) - paramBottom.topMargin;
        mAreaTop.syncModelFromLayout();
        mAreaBottom.syncModelFromLayout();
        mAreaTop.requestLayout();
        mAreaBottom.requestLayout();
    }

}
