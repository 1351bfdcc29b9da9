/*
 * Lets the user move and resize an AreaView by dragging a dashed frame with eight grab points, or
 * by dragging its interior. hitTest picks the nearest grab point whose touch zone holds the point
 * and stores it in activeHandle: 1 to 8 run clockwise from the top-left corner, and 0 is the body.
 * onDrag passes each delta to moveBox or the resize helpers, which clamp left, top, right and
 * bottom. applyLayoutParams then writes these back to the view as rounded margins and size. Bounds
 * are kept without the offset, and draw and hitTest add it.
 */
package galdazo;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

/**
 * 边框框拖拽工具类
 */
public class GaldaZoHandle extends TouchableHandle{

    private float left;                            // View的左边坐标
    private float top;                             // View的顶部坐标
    private float right;                           // View的右边坐标
    private float bottom;                          // View的底部坐标

    private AreaView view;                         // 持有AreaView对象

    private float minWidth;                        // View最小宽度限制
    private float minHeight;                       // View最小高度限制

    /**
     * Java starts it at 0, so until hitTest or beginDrag assigns it, an onDrag call moves the
     * whole box.
     */
    private int activeHandle;                      // 当前命中的拖拽点，-1为未命中，0为整体移动


    public GaldaZoHandle(AreaView view) {
        this.view = view;
        // At this point margin and max size are still 0, so a view with positive edges gets right
        // and bottom clamped to 0. setMaxSize reruns updateBounds with the real limits.
        updateBounds();
    }


    private void moveBox(float dx, float dy) {
        // moveLocked blocks whole-box moves and the left and top resizes. Right and bottom resizes
        // ignore it.
        if (moveLocked) {
            return;
        }

        float viewWidth = right - left;
        float viewHeight = bottom - top;

        left += dx;
        right += dx;

        // With margin 10, left 20, right 120 and dx -30, left becomes -10 and is pulled back to 10
        // with right at 110, so the width stays 100.
        if (left < margin) {
            left = margin;
            right = margin + viewWidth;
        }

        // The right clamp runs last. If the box is wider than maxWidth minus twice the margin,
        // this clamp wins and left ends below the margin. The vertical clamps behave the same
        // way.
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
            left = right - viewWidth;
        }

        top += dy;
        bottom += dy;

        if (top < margin) {
            top = margin;
            bottom = margin + viewHeight;
        }

        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
            top = bottom - viewHeight;
        }
    }

    private void resizeBottom(float dy) {
        if (resizeLocked) {
            return;
        }

        bottom += dy;

        // The max-size clamp runs last and wins. With top 400, minHeight 100, maxHeight 480 and
        // margin 10, bottom ends at 470, only 70 below top.
        if (bottom < top + minHeight) {
            bottom = top + minHeight;
        }

        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
        }
    }

    private void resizeLeft(float dx) {
        // Moving the left edge changes leftMargin as well as width, so either lock blocks it.
        // resizeTop follows the same rule.
        if (moveLocked || resizeLocked) {
            return;
        }

        left += dx;

        if (left < margin) {
            left = margin;
        }

        // The minimum width clamp runs after the margin clamp, so minimum width wins and left
        // may end below the margin.
        if (left > right - minWidth) {
            left = right - minWidth;
        }
    }


    private void resizeRight(float dx) {
        if (resizeLocked) {
            return;
        }

        right += dx;

        if (right < left + minWidth) {
            right = left + minWidth;
        }

        if (right > maxWidth - margin) {
            right = maxWidth - margin;
        }
    }

    private void resizeTop(float dy) {
        if (moveLocked || resizeLocked) {
            return;
        }

        top += dy;

        if (top < margin) {
            top = margin;
        }

        if (top > bottom - minHeight) {
            top = bottom - minHeight;
        }
    }

    private void applyLayoutParams(){
        // The cast throws ClassCastException unless the view's layout params are
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        // Adding 0.5 before the int cast rounds half up for non-negative values: a left of 10.6
        // gives leftMargin 11, and 10.4 gives 10. Width and height round their own differences.
        params.topMargin = (int)(top+0.5f);
        params.leftMargin = (int)(left+0.5f);
        params.width = (int)(right - left+0.5f);
        params.height = (int)(bottom-top+0.5f);
        view.syncModelRect();
        view.requestLayout();
    }


    @Override
    public void draw(Canvas canvas) {
        float boxLeft = left+offsetX;
        float boxTop = top+offsetY;
        float boxRight = right+offsetX;
        float boxBottom = bottom+offsetY;
        float centerX = (boxRight+boxLeft)/2;
        float centerY = (boxBottom+boxTop)/2;

        drawEdge(canvas,boxLeft,boxTop,boxRight,boxTop);
        drawEdge(canvas,boxRight,boxTop,boxRight,boxBottom);
        drawEdge(canvas,boxRight,boxBottom,boxLeft,boxBottom);
        drawEdge(canvas,boxLeft,boxBottom,boxLeft,boxTop);

        drawCornerHandle(canvas, boxLeft, boxTop);
        drawCornerHandle(canvas, boxRight, boxTop);
        drawCornerHandle(canvas, boxRight, boxBottom);
        drawCornerHandle(canvas, boxLeft, boxBottom);

        // Mid handles appear only when that side is longer than 100. hitTest uses the same test,
        // so hidden handles cannot be grabbed.
        if (boxRight - boxLeft > 100) {
            drawMidHandle(canvas, centerX, boxTop);
            drawMidHandle(canvas, centerX, boxBottom);
        }

        if (boxBottom - boxTop > 100) {
            drawMidHandle(canvas, boxLeft, centerY);
            drawMidHandle(canvas, boxRight, centerY);
        }

        // Only grab points 1 to 8 get the highlight, so a body drag or no hit draws none. The
        // circle's radius is fixed at 100, whatever hitRadius is.
        if (activeHandle > 0) {
            float circleX = 0, circleY = 0;

            switch (activeHandle) {
                case 1:
                    circleX = boxLeft;
                    circleY = boxTop;
                    break;
                case 2:
                    circleX = centerX;
                    circleY = boxTop;
                    break;
                case 3:
                    circleX = boxRight;
                    circleY = boxTop;
                    break;
                case 4:
                    circleX = boxRight;
                    circleY = centerY;
                    break;
                case 5:
                    circleX = boxRight;
                    circleY = boxBottom;
                    break;
                case 6:
                    circleX = centerX;
                    circleY = boxBottom;
                    break;
                case 7:
                    circleX = boxLeft;
                    circleY = boxBottom;
                    break;
                case 8:
                    circleX = boxLeft;
                    circleY = centerY;
                    break;
            }

            paint.setColor(highlightColor);
            canvas.drawCircle(circleX, circleY, 100, paint);
        }
    }

    @Override
    public void updateBounds() {
        // Each edge is clamped on its own side only. A view past the left margin keeps its right
        // edge, so the box shrinks instead of shifting the way moveBox does.
        left = view.getLeft();
        right = view.getRight();
        top = view.getTop();
        bottom = view.getBottom();

        //位置限制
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

        minWidth = view.getMinWidth();
        minHeight = view.getMinHeight();
    }

    @Override
    public void beginDrag() {
        // Only resize grabs, 1 to 8, call clampToProgram. beginDrag then clears activeHandle to
        // -1.
        if (activeHandle != -1 && activeHandle != 0) {
            view.clampToProgram();
        }
       activeHandle = -1;
    }

    @Override
    public void endDrag() {
        if (activeHandle != -1 && activeHandle != 0) {
            view.clampToProgram();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Corner grabs resize horizontally first and then vertically. Each helper checks its own
        // locks, so with only moveLocked set, grab 3 still moves the right edge but not the top.
        switch (activeHandle) {
            case 0: moveBox(dx, dy); break;
            case 1: {resizeLeft(dx);resizeTop(dy);}break;
            case 2: resizeTop(dy); break;
            case 3: {resizeRight(dx); resizeTop(dy);} break;
            case 4:   resizeRight(dx); break;
            case 5: {resizeRight(dx); resizeBottom(dy);}   break;
            case 6: resizeBottom(dy); break;
            case 7: {resizeLeft(dx); resizeBottom(dy);}   break;
            case 8: resizeLeft(dx); break;
            default: break;
        }

        // Runs on every call, including when activeHandle is -1, so the current bounds are written
        // back even when nothing moved.
        applyLayoutParams();
    }





    public boolean hitTest(float x, float y) {
        activeHandle = -1;

        float boxLeft = left + offsetX;
        float boxTop = top + offsetY;
        float boxRight = right + offsetX;
        float boxBottom = bottom + offsetY;

        float centerX = (boxLeft + boxRight) / 2;
        float centerY = (boxTop + boxBottom) / 2;

        // Each zone reaches twice the radius outward and one radius inward. With hitRadius 50 and
        // the top-left corner at (100, 100), a touch with x and y both strictly between 0 and 150
        // qualifies.
        float radius = hitRadius;

        // Candidates are checked as corners, then top and bottom middles, then left and right
        // middles, then the body. The strict less-than lets the earlier candidate keep a tie.
        float minDis = Float.MAX_VALUE;
        float dis;

        // left top corner
        if (x > boxLeft - radius * 2 && x < boxLeft + radius && y > boxTop - radius * 2 && y < boxTop + radius) {
            if ((dis = distance(x, y, boxLeft, boxTop)) < minDis) {
                activeHandle = 1;
                minDis = dis;
            }
        }

        // right top corner
        if (x > boxRight - radius && x < boxRight + radius * 2 && y > boxTop - radius * 2 && y < boxTop + radius) {
            if ((dis = distance(x, y, boxRight, boxTop)) < minDis) {
                activeHandle = 3;
                minDis = dis;
            }
        }

        // right bottom corner
        if (x > boxRight - radius && x < boxRight + radius * 2 && y > boxBottom - radius && y < boxBottom + radius * 2) {
            if ((dis = distance(x, y, boxRight, boxBottom)) < minDis) {
                activeHandle = 5;
                minDis = dis;
            }
        }

        // left bottom corner
        if (x > boxLeft - radius * 2 && x < boxLeft + radius && y > boxBottom - radius && y < boxBottom + radius * 2) {
            if ((dis = distance(x, y, boxLeft, boxBottom)) < minDis) {
                activeHandle = 7;
                minDis = dis;
            }
        }

        if (boxRight - boxLeft > 100) {
            // top center
            if (x > boxLeft && x < boxRight && y > boxTop - radius * 2 && y < boxTop + radius) {
                if ((dis = distance(x, y, centerX, boxTop)) < minDis) {
                    activeHandle = 2;
                    minDis = dis;
                }
            }

            // bottom center
            if (x > boxLeft && x < boxRight && y > boxBottom - radius && y < boxBottom + radius * 2) {
                if ((dis = distance(x, y, centerX, boxBottom)) < minDis) {
                    activeHandle = 6;
                    minDis = dis;
                }
            }
        }

        if (boxBottom - boxTop > 100) {
            // left middle
            if (y > boxTop && y < boxBottom && x > boxLeft - radius * 2 && x < boxLeft + radius) {
                if ((dis = distance(x, y, boxLeft, centerY)) < minDis) {
                    activeHandle = 8;
                    minDis = dis;
                }
            }

            // right middle
            if (y > boxTop && y < boxBottom && x > boxRight - radius && x < boxRight + radius * 2) {
                if ((dis = distance(x, y, boxRight, centerY)) < minDis) {
                    activeHandle = 4;
                    minDis = dis;
                }
            }
        }

        // inline box
        if (x > boxLeft && x < boxRight && y > boxTop && y < boxBottom) {
            if ((dis = distance(x, y, centerX, centerY)) < minDis) {
                activeHandle = 0;
                minDis = dis;
            }
        }

        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + minDis);

        return activeHandle != -1;
    }
}
