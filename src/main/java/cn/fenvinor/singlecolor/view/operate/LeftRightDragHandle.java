/*
 * Moves the shared boundary between two side-by-side AreaViews. The boundary mMiddle comes from
 * the left area's right edge, and onTouchDown accepts touches in a vertical band around it.
 * onDragging shifts it by dx within both minimum widths and rewrites the horizontal layout of both
 * areas, ignoring dy. onDraw outlines a third view's rectangle, with handles on the boundary.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * 左右区域调整的拖动类
 */
public class LeftRightDragHandle extends AreaDragHandle {

    private AreaView mAreaLeft;
    private AreaView mAreaRight;
    /**
     * Supplies only the outline rectangle cached for drawing; dragging never changes it.
     */
    private AreaView mAreaView;

    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    /**
     * Boundary x in container coordinates; the left area ends and the right area starts here.
     */
    private float mMiddle;

    private float mLeftMinSize;
    private float mRightMinSize;

    /**
     * Set between onDragStart and onDragEnd; onDraw highlights the boundary while it is true.
     */
    private boolean mDragging;

    public LeftRightDragHandle(AreaView leftArea, AreaView rightArea, AreaView areaView) {
        this.mAreaLeft = leftArea;
        this.mAreaRight = rightArea;
        this.mAreaView = areaView;

        // As in the other handles, the container size is still 0 here, so the outline clamps until
        // setContainerSize runs.
        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        // Unlike the outline edges, the boundary is not clamped to the border here.
        mMiddle = mAreaLeft.getRight();
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();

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

        mLeftMinSize = mAreaLeft.getMinWidth();
        mRightMinSize = mAreaRight.getMinWidth();
    }

    @Override
    public boolean onTouchDown(float tx, float ty) {
        float middleX = mMiddle + mXOffset;
        float top = mBorderSize + mYOffset;
        float bottom = mContainerH - mBorderSize + mYOffset;

        // The band spans the full container height between the borders, widened by the touch
        // range: with boundary 300 and range 50, x must lie strictly between 250 and 350.
        return ty > top - mTouchRange && ty < bottom + mTouchRange &&
                tx > middleX - mTouchRange && tx < middleX + mTouchRange;
    }

    @Override
    public void onDragStart() {
        mAreaLeft.onHandlesShown();
        mAreaRight.onHandlesShown();
        mDragging = true;
    }

    @Override
    public void onDragging(float dx, float dy) {
        // Moves pushing past an exact 0 or full-width boundary are dropped before any clamping.
        if (mMiddle == 0 && dx < 0) {
            return;
        } else if (mMiddle == mContainerW && dx > 0) {
            return;
        }
        // dx
        mMiddle += dx;
        // The right-side clamp comes last and wins when both minimum widths cannot fit.
        if (mMiddle < mBorderSize + mLeftMinSize) {
            mMiddle = mBorderSize + mLeftMinSize;
        }
        if (mMiddle > mContainerW - mBorderSize - mRightMinSize) {
            mMiddle = mContainerW - mBorderSize - mRightMinSize;
        }

        // Fallback when the minimums leave no valid spot: with container 400, border 10 and right
        // minimum 390, the second clamp gives 0, so the boundary resets to 200.
        if (mMiddle < mBorderSize || mMiddle > mContainerW - mBorderSize) {
            mMiddle = mContainerW / 2.0f;
        }

        updateAreaSize();
    }

    @Override
    public void onDragEnd() {
        mAreaLeft.onHandlesHidden();
        mAreaRight.onHandlesHidden();
        mDragging = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = (mLeft + mXOffset);
        float top = (mTop + mYOffset);
        float right = (mRight + mXOffset);
        float bottom = (mBottom + mYOffset);

        float middleX = mMiddle + mXOffset;

        // 画矩形框
        drawDashLine(canvas, left, top, right, top);
        drawDashLine(canvas, right, top, right, bottom);
        drawDashLine(canvas, right, bottom, left, bottom);
        drawDashLine(canvas, left, bottom, left, top);

        // 画上下两个点
        drawCirclePoint(canvas, middleX, top);
        drawCirclePoint(canvas, middleX, bottom);

        // 画中线点
        if ((bottom - top) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // Square handle at mid-height, shown only when the outline is taller than 100.
            drawRectPoint(canvas, middleX, (float) ((top + bottom) / 2.0f));
        }

        // 画当前拖动
        if (mDragging) {
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle(middleX, ((float) ((top + bottom) / 2.0f)),
                    100.0f, mPaint);
        }
    }

    private void updateAreaSize() {
        ViewGroup.MarginLayoutParams left = (ViewGroup.MarginLayoutParams) mAreaLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams right = (ViewGroup.MarginLayoutParams) mAreaRight.getLayoutParams();

        // The right area starts exactly where the rounded left area ends, so no gap opens: with
        // border 10.4, boundary 200.6 and width 400, the left area gets margin 10 and width 190,
        // and the right area gets margin 200 and width 190.
        left.leftMargin = Math.round(mBorderSize);
        left.width = Math.round(mMiddle - mBorderSize);
        right.leftMargin = left.leftMargin + left.width;
        right.width = Math.round(mContainerW - mBorderSize) - right.leftMargin;

        // The models are synced from the new params before relayout is requested; the top margins
        // and heights are left unchanged.
        mAreaLeft.syncModelFromLayout();
        mAreaRight.syncModelFromLayout();

        mAreaLeft.requestLayout();
        mAreaRight.requestLayout();
    }
}
