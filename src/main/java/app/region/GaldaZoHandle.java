/*
 * Lets the user move or resize one area view by dragging eight edge and corner handles or its
 * interior. hitTest picks the handle nearest a touch and stores it in activeHandle. moveHandle
 * then applies each drag delta to the cached bounds, through the clamped resize helpers or
 * dragWhole, and applyLayout writes the result into the view's margin layout params. draw renders
 * the dashed frame, the handles and a highlight circle around the active handle. Bounds are kept
 * unshifted; draw and hitTest add offsetX and offsetY.
 */
package app.region;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

public class GaldaZoHandle extends ResizeHandleBase {
    // Handle ids stored in activeHandle
    private static final int NONE = -1;
    private static final int CENTER = 0;
    private static final int TOP_LEFT = 1;
    private static final int TOP_CENTER = 2;
    private static final int TOP_RIGHT = 3;
    private static final int CENTER_RIGHT = 4;
    private static final int BOTTOM_RIGHT = 5;
    private static final int BOTTOM_CENTER = 6;
    private static final int BOTTOM_LEFT = 7;
    private static final int CENTER_LEFT = 8;

    private AreaView area;
    /**
     * Set by the last hitTest and reset to NONE by hideHandles or by a hitTest that misses;
     * moveHandle and draw both read it.
     */
    private int activeHandle;
    private float left;
    private float right;
    private float top;
    private float bottom;
    /**
     * When false, hitTest always reports a miss, so the area can be neither moved nor resized.
     */
    private boolean draggable;
    private float minWidth;
    private float minHeight;

    public GaldaZoHandle(AreaView area,boolean draggable) {
        this.area = area;
        this.draggable = draggable;
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float cx = (r + l) / 2;
        float cy = (t + b) / 2;
        drawEdge(canvas,l,t,r, t);
        drawEdge(canvas,r,t, r, b);
        drawEdge( canvas,r, b, l,b);
        drawEdge( canvas,l,b, l,t);

        drawCornerHandle(canvas,l, t);
        drawCornerHandle(canvas,r, t);
        drawCornerHandle(canvas,r, b);
        drawCornerHandle(canvas,l, b);
        // Edge-center handles appear only when that side is longer than 100 units. hitTest uses
        // the same test, so a hidden handle cannot be grabbed.
        if (r - l > 100) {
            drawCenterHandle(canvas,cx, t);
            drawCenterHandle(canvas,cx, b);
        }
        if (b - t > 100) {
            drawCenterHandle(canvas,l, cy);
            drawCenterHandle(canvas,r, cy);
        }

        // Ids above zero are resize handles, so neither NONE nor CENTER draws a highlight circle.
        if (activeHandle > 0) {
            final float radius = 100;
            paint.setColor(handleColor);
            switch (activeHandle) {
                case TOP_LEFT: {
                    canvas.drawCircle(l, t, radius, paint);
                    break;
                }
                case TOP_CENTER: {
                    canvas.drawCircle(cx, t, radius, paint);
                    break;
                }
                case TOP_RIGHT: {
                    canvas.drawCircle(r, t, radius, paint);
                    break;
                }
                case CENTER_RIGHT: {
                    canvas.drawCircle(r, cy, radius, paint);
                    break;
                }
                case BOTTOM_RIGHT: {
                    canvas.drawCircle(r, b, radius, paint);
                    break;
                }
                case BOTTOM_CENTER: {
                    canvas.drawCircle(cx, b, radius, paint);
                    break;
                }
                case BOTTOM_LEFT: {
                    canvas.drawCircle(l, b, radius, paint);
                    break;
                }
                case CENTER_LEFT: {
                    canvas.drawCircle(l, cy, radius, paint);
                    break;
                }
                default: {
                    canvas.drawCircle(0, 0, radius, paint);
                    break;
                }
            }
        }
    }

    @Override
    public void updateBounds() {
        left = area.getLeft();
        right = area.getRight();
        top = area.getTop();
        bottom = area.getBottom();

        // Clamps the bounds into the box inset by margin inside maxWidth by maxHeight. The minimum
        // sizes are refreshed here too, so the resize helpers use the current limits.
        if (left < margin) left = margin;
        if (top < margin) top = margin;
        if (right > maxWidth - margin) right = maxWidth - margin;
        if (bottom > maxHeight - margin) bottom = maxHeight - margin;
        minWidth = area.getMinWidth();
        minHeight = area.getMinHeight();
    }

    /**
     * Clearing activeHandle means a later moveHandle changes nothing until the next successful
     * hitTest.
     */
    @Override
    public void hideHandles() {
        area.onHandlesHidden();
        activeHandle = NONE;
    }

    @Override
    public void showHandles() {
        area.onHandlesShown();
    }

    /**
     * Corner ids resize two edges, edge-center ids resize one, and CENTER drags the whole frame.
     * Each call adds its arguments to the current bounds, so callers pass per-step deltas, not
     * totals.
     */
    @Override
    public void moveHandle(float offsetXChange, float offsetYChange) {
        switch (activeHandle) {
            case TOP_LEFT:{
                resizeLeft(offsetXChange);
                resizeTop(offsetYChange);
                break;
            }
            case TOP_CENTER:{
                resizeTop(offsetYChange);
                break;
            }
            case TOP_RIGHT:{
                resizeRight(offsetXChange);
                resizeTop(offsetYChange);
                break;
            }
            case CENTER_RIGHT:{
                resizeRight(offsetXChange);
                break;
            }
            case BOTTOM_RIGHT:{
                resizeRight(offsetXChange);
                resizeBottom(offsetYChange);
                break;
            }
            case BOTTOM_CENTER:{
                resizeBottom(offsetYChange);
                break;
            }
            case BOTTOM_LEFT:{
                resizeLeft(offsetXChange);
                resizeBottom(offsetYChange);
                break;
            }
            case CENTER_LEFT:{
                resizeLeft(offsetXChange);
                break;
            }
            case CENTER:{
                dragWhole(offsetXChange, offsetYChange);
                break;
            }
            default:
                break;
        }
        // applyLayout runs on every call, including when activeHandle is NONE and the bounds are
        // unchanged.
        applyLayout();
    }

    /**
     * Shifts both edges of each axis together and clamps against the margin box while keeping
     * width and height. Example: margin 10, width 100, left 30 and delta -40 gives left 10 and
     * right 110.
     */
    private void dragWhole(float offsetXChange, float offsetYChange) {
        float w = right - left;
        float h = bottom - top;
        left += offsetXChange;
        right += offsetXChange;
        if (left < margin) {
            left = margin;
            right = margin + w;
        }
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
            left = right - w;
        }

        top += offsetYChange;
        bottom += offsetYChange;
        if (top < margin) {
            top = margin;
            bottom = margin + h;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
            top = bottom - h;
        }
    }

    /**
     * Rounds the float bounds to the nearest integer before writing them; for example, left 10.6
     * becomes leftMargin 11. The view's model is synced from these params before a layout pass is
     * requested.
     */
    private void applyLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) area.getLayoutParams();
        layoutParams.topMargin = (int) (top + 0.5f);
        layoutParams.leftMargin = (int) (left + 0.5f);
        layoutParams.width = (int) (right - left + 0.5f);
        layoutParams.height = (int) (bottom - top + 0.5f);
        area.syncModelFromLayout();
        area.requestLayout();
    }


    /**
     * The margin clamp runs before the minimum-width clamp, so minWidth wins when both apply.
     * Example: with right 200 and minWidth 80, left stays at or below 120.
     */
    private void resizeLeft(float offsetXChange){
        left += offsetXChange;
        if (left < margin) left = margin;
        if (left > right - minWidth) left = right - minWidth;
    }

    /**
     * Here the minimum-width clamp runs first, so the right margin limit takes priority when both
     * apply.
     */
    private void resizeRight(float offsetXChange){
        right += offsetXChange;
        if (right < left + minWidth) right = left + minWidth;
        if (right > maxWidth - margin) right = maxWidth - margin;
    }

    /**
     * Vertical counterpart of resizeLeft: the margin clamp runs first, then minHeight measured up
     * from bottom.
     */
    private void resizeTop(float offsetYChange){
        top += offsetYChange;
        if (top < margin) top = margin;
        if (top > bottom - minHeight) top = bottom - minHeight;
    }

    /**
     * Vertical counterpart of resizeRight: the lower margin limit takes priority over minHeight.
     */
    private void resizeBottom(float offsetYChange){
        bottom += offsetYChange;
        if (bottom < top + minHeight) bottom = top + minHeight;
        if (bottom > maxHeight - margin) bottom = maxHeight - margin;
    }


    /**
     * Checks every candidate zone and keeps the one whose handle point lies closest to the touch,
     * so overlapping zones are resolved by distance. Corner zones reach twice handleSize outward
     * and handleSize inward; with handleSize 50 the top-left zone spans x from l-100 to l+50.
     * Returns true when any handle was chosen.
     */
    @Override
    public boolean hitTest(float x, float y) {
        // Reset first, so a miss or a non-draggable area leaves no handle active for the next
        // moveHandle.
        activeHandle = NONE;
        if (!draggable) {
            return false;
        }
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float cx = (r + l) / 2;
        float cy = (t + b) / 2;
        float w = handleSize * 2;
        float h = handleSize * 2;
        float min = Float.MAX_VALUE;
        if (x > l - w && x < l + handleSize && y > t - h && y < t + handleSize) {
            float d = distance(x, y, l, t);
            if (d < min) {
                min = d;
                activeHandle = TOP_LEFT;
            }
        }
        if (x > r - handleSize && x < r + w && y > t - h && y < t + handleSize) {
            float d = distance(x, y, r, t);
            if (d < min) {
                min = d;
                activeHandle = TOP_RIGHT;
            }
        }
        if (x > r - handleSize && x < r + w && y > b - handleSize && y < b + h) {
            float d = distance(x, y, r, b);
            if (d < min) {
                min = d;
                activeHandle = BOTTOM_RIGHT;

            }
        }
        if (x > l - w && x < l + handleSize && y > b - handleSize && y < b + h) {
            float d = distance(x, y, l, b);
            if (d < min) {
                min = d;
                activeHandle = BOTTOM_LEFT;

            }
        }
        if (r - l > 100) {
            if (x > l && x < r && y > t - h && y < t + handleSize) {
                float d = distance(x, y, cx, t);
                if (d < min) {
                    min = d;
                    activeHandle = TOP_CENTER;
                }
            }
            if (x > l && x < r && y > b - handleSize && y < b + h) {
                float d = distance(x, y, cx, b);
                if (d < min) {
                    min = d;
                    activeHandle = BOTTOM_CENTER;
                }
            }
        }
        if (b - t > 100) {
            if (y > t && y < b && x > l - w && x < l + handleSize) {
                float d = distance(x, y, l, cy);
                if (d < min) {
                    min = d;
                    activeHandle = CENTER_LEFT;
                }
            }
            if (y > t && y < b && x > r - handleSize && x < r + w) {
                float d = distance(x, y, r, cy);
                if (d < min) {
                    min = d;
                    activeHandle = CENTER_RIGHT;
                }
            }
        }
        // CENTER competes by distance to the frame's middle, so a touch inside a small frame near
        // a corner or edge still picks that handle.
        if (x > l && x < r && y > t && y < b) {
            float d = distance(x, y, cx, cy);
            if (d < min) {
                min = d;
                activeHandle = CENTER;
            }
        }
        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + min);
        return activeHandle != NONE;
    }
}
