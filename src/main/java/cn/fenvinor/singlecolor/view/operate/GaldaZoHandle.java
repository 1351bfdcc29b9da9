/*
 * Lets the user move an AreaView's rectangle or drag any corner or edge of it, and draws the
 * dashed outline with its handles. onRectUpdated caches the view's edges clamped inside the
 * container minus the border. onTouchDown stores the nearest hit handle in mTouchIndex. onDragging
 * applies the deltas to the cached edges through the move helpers, which keep the minimum size and
 * container bounds, and then writes the rectangle back into the view's margin layout params.
 * onDragEnd clears the selection, and onDraw reads the same cached edges and mTouchIndex.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * 自由拖动句柄类（自由拖动各个边）
 */
public class GaldaZoHandle extends AreaDragHandle {

    private AreaView mAreaView;
    /**
     * When false, onTouchDown rejects every touch, so the handle only draws.
     */
    private boolean mEnableTouch;

    /**
     * Cached edges in container coordinates, without the offset; the move helpers change them and
     * syncAreaRect copies them into the view.
     */
    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;

    private float mMinWidth;
    private float mMinHeight;

    /**
     * Selected handle: -1 for none, 0 for the interior, and 1 to 8 clockwise from the top-left
     * corner; onDraw treats every value above 0 as a corner or edge handle.
     */
    private int mTouchIndex;
    private final int TOUCH_POINT_INVALID = -1;
    private final int TOUCH_POINT_CENTER = 0;
    private final int TOUCH_POINT_LEFT_TOP = 1;
    private final int TOUCH_POINT_TOP = 2;
    private final int TOUCH_POINT_RIGHT_TOP = 3;
    private final int TOUCH_POINT_RIGHT = 4;
    private final int TOUCH_POINT_RIGHT_BOTTOM = 5;
    private final int TOUCH_POINT_BOTTOM = 6;
    private final int TOUCH_POINT_LEFT_BOTTOM = 7;
    private final int TOUCH_POINT_LEFT = 8;

    public GaldaZoHandle(AreaView areaView, boolean enableTouch) {
        this.mAreaView = areaView;

        this.mEnableTouch = enableTouch;

        // The container size is still 0 here, so a positive right or bottom clamps to 0 until
        // setContainerSize runs onRectUpdated again.
        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        // Re-reading the view discards any edges changed by an unsynced drag.
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();

        // The same border inset applies on all four sides; the right and bottom limits use the
        // container size, so both it and the border must be set first.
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

        mMinWidth = mAreaView.getMinWidth();
        mMinHeight = mAreaView.getMinHeight();
    }

    @Override
    public boolean onTouchDown(float tx, float ty) {
        // Reset before any check so a rejected touch leaves no earlier selection behind.
        mTouchIndex = TOUCH_POINT_INVALID;
        if (!mEnableTouch) {
            return false;
        }
        float left = (mLeft + mXOffset);
        float top = (mTop + mYOffset);
        float right = (mRight + mXOffset);
        float bottom = (mBottom + mYOffset);

        float middleX = (left + right) / 2.0f;
        float middleY = (top + bottom) / 2.0f;

        float distance;
        float minDistance = Float.MAX_VALUE;
        // Each zone reaches twice the range outside the edge and once the range inside it: with
        // range 50 and left at 100, the left-top zone accepts x strictly between 0 and 150.
        float dragRange = mTouchRange;
        float dragRange2x = dragRange * 2.0f;
        boolean ret = false;
        // 由触摸点选择拖动位置
        // 左上角
        if (tx > left - dragRange2x && tx < left + dragRange
                && ty > top - dragRange2x && ty < top + dragRange) {
            distance = distanceOf(tx, ty, left, top);
            // Strict comparison keeps the earlier candidate on a tie, so corners win over edge
            // midpoints, and edge midpoints over the interior.
            if (distance < minDistance) {
                mTouchIndex = TOUCH_POINT_LEFT_TOP;
                ret = true;
                minDistance = distance;
            }
        }
        // 右上角
        if (tx > right - dragRange && tx < right + dragRange2x
                && ty > top - dragRange2x && ty < top + dragRange) {
            distance = distanceOf(tx, ty, right, top);
            if (distance < minDistance) {
                mTouchIndex = TOUCH_POINT_RIGHT_TOP;
                ret = true;
                minDistance = distance;
            }
        }
        // 右下角
        if (tx > right - dragRange && tx < right + dragRange2x
                && ty > bottom - dragRange && ty < bottom + dragRange2x) {
            distance = distanceOf(tx, ty, right, bottom);
            if (distance < minDistance) {
                mTouchIndex = TOUCH_POINT_RIGHT_BOTTOM;
                ret = true;
                minDistance = distance;
            }
        }
        // 左下角
        if (tx > left - dragRange2x && tx < left + dragRange
                && ty > bottom - dragRange && ty < bottom + dragRange2x) {
            distance = distanceOf(tx, ty, left, bottom);
            if (distance < minDistance) {
                mTouchIndex = TOUCH_POINT_LEFT_BOTTOM;
                ret = true;
                minDistance = distance;
            }
        }
        // Edge handles can only be hit when that side is longer than 100, the same rule onDraw
        // uses to show them; an edge zone spans only between the corners and is scored by distance
        // to the edge midpoint.
        if ((right - left) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // top
            if (tx > left && tx < right && ty > top - dragRange2x && ty < top + dragRange) {
                distance = distanceOf(tx, ty, middleX, top);
                if (distance < minDistance) {
                    mTouchIndex = TOUCH_POINT_TOP;
                    ret = true;
                    minDistance = distance;
                }
            }
            // bottom
            if (tx > left && tx < right && ty > bottom - dragRange && ty < bottom + dragRange2x) {
                distance = distanceOf(tx, ty, middleX, bottom);
                if (distance < minDistance) {
                    mTouchIndex = TOUCH_POINT_BOTTOM;
                    ret = true;
                    minDistance = distance;
                }
            }
        }
        if ((bottom - top) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // left
            if (ty > top && ty < bottom && tx > left - dragRange2x && tx < left + dragRange) {
                distance = distanceOf(tx, ty, left, middleY);
                if (distance < minDistance) {
                    mTouchIndex = TOUCH_POINT_LEFT;
                    minDistance = distance;
                    ret = true;
                }
            }
            // right
            if (ty > top && ty < bottom && tx > right - dragRange && tx < right + dragRange2x) {
                distance = distanceOf(tx, ty, right, middleY);
                if (distance < minDistance) {
                    mTouchIndex = TOUCH_POINT_RIGHT;
                    minDistance = distance;
                    ret = true;
                }
            }
        }
        // The interior wins only when the touch is nearer the center than any handle hit so far:
        // in a 300 by 300 rect at 0,0 with range 50, a touch at (40,150) lies 40 from the left
        // midpoint and 110 from the center, so the left edge is chosen.
        if (tx > left && tx < right && ty > top && ty < bottom) { // 区域内部
            distance = distanceOf(tx, ty, middleX, middleY);
            if (distance < minDistance) {
                mTouchIndex = TOUCH_POINT_CENTER;
                minDistance = distance;
                ret = true;
            }
        }

        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + minDistance);

        if (mTouchIndex == TOUCH_POINT_INVALID) {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onDragStart() {
        mAreaView.onHandlesShown();
    }

    @Override
    public void onDragging(float dx, float dy) {
        // The arguments are increments added to the cached edges, not positions; corners move two
        // edges, the center moves the whole rect, and no selection moves nothing.
        switch (mTouchIndex) {
            case TOUCH_POINT_CENTER:
                moveArea(dx, dy);
                break;
            case TOUCH_POINT_LEFT_TOP:
                moveLeftBorder(dx);
                moveTopBorder(dy);
                break;
            case TOUCH_POINT_TOP:
                moveTopBorder(dy);
                break;
            case TOUCH_POINT_RIGHT_TOP:
                moveRightBorder(dx);
                moveTopBorder(dy);
                break;
            case TOUCH_POINT_RIGHT:
                moveRightBorder(dx);
                break;
            case TOUCH_POINT_RIGHT_BOTTOM:
                moveRightBorder(dx);
                moveBottomBorder(dy);
                break;
            case TOUCH_POINT_BOTTOM:
                moveBottomBorder(dy);
                break;
            case TOUCH_POINT_LEFT_BOTTOM:
                moveLeftBorder(dx);
                moveBottomBorder(dy);
                break;
            case TOUCH_POINT_LEFT:
                moveLeftBorder(dx);
                break;
            default:
                break;
        }

        // Runs after every call, including when nothing moved, so the view always matches the
        // cached edges.
        syncAreaRect();
    }

    @Override
    public void onDragEnd() {
        mAreaView.onHandlesHidden();

        // Cleared after notifying the view so onDraw stops drawing the highlight.
        mTouchIndex = TOUCH_POINT_INVALID;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = (mLeft + mXOffset);
        float top = (mTop + mYOffset);
        float right = (mRight + mXOffset);
        float bottom = (mBottom + mYOffset);

        float middleX = (right + left) / 2.0f;
        float middleY = (bottom + top) / 2.0f;

        // 画矩形框
        drawDashLine(canvas, left, top, right, top);
        drawDashLine(canvas, right, top, right, bottom);
        drawDashLine(canvas, right, bottom, left, bottom);
        drawDashLine(canvas, left, bottom, left, top);

        // 画四个角的属性点
        drawCirclePoint(canvas, left, top);
        drawCirclePoint(canvas, right, top);
        drawCirclePoint(canvas, right, bottom);
        drawCirclePoint(canvas, left, bottom);

        // 画四边中线属性点
        if ((right - left) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            drawRectPoint(canvas, middleX, top);
            drawRectPoint(canvas, middleX, bottom);
        }
        if ((bottom - top) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            drawRectPoint(canvas, left, middleY);
            drawRectPoint(canvas, right, middleY);
        }

        // 画当前正在编辑的属性点
        float pointX = 0;
        float pointY = 0;
        // This skips both -1 and the interior, so only corner and edge handles get the translucent
        // white circle of radius 100.
        if (mTouchIndex > TOUCH_POINT_CENTER) {
            switch (mTouchIndex) {
                case TOUCH_POINT_LEFT_TOP:
                    pointX = left;
                    pointY = top;
                    break;
                case TOUCH_POINT_TOP:
                    pointX = middleX;
                    pointY = top;
                    break;
                case TOUCH_POINT_RIGHT_TOP:
                    pointX = right;
                    pointY = top;
                    break;
                case TOUCH_POINT_RIGHT:
                    pointX = right;
                    pointY = middleY;
                    break;
                case TOUCH_POINT_RIGHT_BOTTOM:
                    pointX = right;
                    pointY = bottom;
                    break;
                case TOUCH_POINT_BOTTOM:
                    pointX = middleX;
                    pointY = bottom;
                    break;
                case TOUCH_POINT_LEFT_BOTTOM:
                    pointX = left;
                    pointY = bottom;
                    break;
                case TOUCH_POINT_LEFT:
                    pointX = left;
                    pointY = middleY;
                    break;
            }
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle(pointX, pointY, 100.0f, mPaint);
        }
    }

    /**
     * The minimum-width clamp comes last and wins over the border clamp: with right 300 and
     * minimum 100, left 150 moved by 80 stops at 200.
     */
    private void moveLeftBorder(float dx) {
        mLeft += dx;
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
        }
        if (mLeft > mRight - mMinWidth) {
            mLeft = mRight - mMinWidth;
        }
    }

    /**
     * Same clamping order as moveLeftBorder, vertically.
     */
    private void moveTopBorder(float dy) {
        mTop += dy;
        if (mTop < mBorderSize) {
            mTop = mBorderSize;
        }
        if (mTop > mBottom - mMinHeight) {
            mTop = mBottom - mMinHeight;
        }
    }

    /**
     * Here the container clamp comes last, so it wins over the minimum width when both apply.
     */
    private void moveRightBorder(float dx) {
        mRight += dx;
        if (mRight < mLeft + mMinWidth) {
            mRight = mLeft + mMinWidth;
        }
        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
        }
    }

    private void moveBottomBorder(float dy) {
        mBottom += dy;
        if (mBottom < mTop + mMinHeight) {
            mBottom = mTop + mMinHeight;
        }
        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
        }
    }

    /**
     * The size is kept by pinning the edge that crossed a limit and rebuilding the other from the
     * saved size: with border 10, left 20 and width 100, dx -30 gives left 10 and right 110.
     */
    private void moveArea(float dx, float dy) {
        float width = mRight - mLeft;
        float height = mBottom - mTop;
        // dx
        mLeft += dx;
        mRight += dx;
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
            mRight = mLeft + width;
        }
        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
            mLeft = mRight - width;
        }

        // dy
        mTop += dy;
        mBottom += dy;
        if (mTop < mBorderSize) {
            mTop = mBorderSize;
            mBottom = mTop + height;
        }
        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
            mTop = mBottom - height;
        }
    }

    /**
     * The layout params must be MarginLayoutParams or the cast throws; adding 0.5 before the int
     * cast rounds non-negative values, so 10.6 becomes 11.
     */
    private void syncAreaRect() {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mAreaView.getLayoutParams();
        param.topMargin = (int) (mTop + 0.5f);
        param.leftMargin = (int) (mLeft + 0.5f);
        param.width = (int) (mRight - mLeft + 0.5f);
        param.height = (int) (mBottom - mTop + 0.5f);

        mAreaView.syncModelFromLayout();
        mAreaView.requestLayout();
    }
}
