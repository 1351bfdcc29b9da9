/*
 * Lets the user resize one area in a group of AreaView panes by dragging corner or edge-middle
 * handles, and moves the neighbouring panes' shared edges along with it. hitTest stores the
 * nearest enabled handle in dragMode. onDrag sends the drag delta to per-edge methods that clamp
 * the float bounds, and each of those calls relayoutEdge, which picks one of nine routines by
 * layoutMode. Each routine clamps against neighbour minimum sizes, writes the rounded bounds into
 * the dragged view's MarginLayoutParams, and then moves the affected neighbour edges to the same
 * integer position. beginDrag clears dragMode, so hitTest has to run after it before onDrag does
 * anything.
 */
package galdazo;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

import java.util.List;

/**
 * Uses offsetX, offsetY, hitRadius, margin, maxWidth, maxHeight, paint, highlightColor and the
 * drawing and distance helpers inherited from TouchableHandle. The float bounds below are a
 * working copy; views only change through their layout params.
 */
public class AreaResizeHandle extends TouchableHandle {
    /**
     * State of the dragged area: gives its view, the layout mode (getIndex), its position in areas
     * (getState) and which handles may be grabbed.
     */
    private HandleState spec;
    /**
     * Every area of the group, in index order. Layout modes 2 to 8 read indices 0 to 3 directly,
     * while modes 0 and 1 read the entries on either side of the dragged area.
     */
    private List<HandleState> areas;
    private AreaView areaView;
    /**
     * Working bounds in parent coordinates. updateBounds fills them, the drag methods change them,
     * and applyToLayout pushes them back to the view.
     */
    private float top, left, right, bottom;
    /**
     * Smallest size the dragged view may shrink to; refreshed on each updateBounds.
     */
    private float minWidth;
    private float minHeight;

    // -1 none, 0 move, 1..8 handles clockwise from the left-top corner (8 = left middle)
    private int dragMode;

    // layout of the area group, selects which neighbours follow a dragged edge
    private int layoutMode;

    /**
     * Takes layoutMode from the state's index and reads the view's current bounds right away, so
     * the values from its last layout pass are used.
     */
    public AreaResizeHandle(HandleState state, List<HandleState> areasInDrag) {
        spec = state;
        layoutMode = state.getIndex();
        areas = areasInDrag;
        areaView = state.getView();
        updateBounds();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Cleared first, so a touch that reaches no enabled handle returns false.
        dragMode = -1;

        // Zones are tested against the bounds shifted by the inherited offset, the same shift draw
        // applies.
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float cx = (l + r) / 2;
        float cy = (t + b) / 2;

        // Each zone containing the touch competes by distance to its handle point, and the closest
        // one so far wins. min is updated even when that handle is disabled. A nearer disabled
        // handle therefore blocks later, farther candidates but leaves any earlier choice in
        // dragMode.
        float min = Float.MAX_VALUE;
        float d;
        // Corner zones reach 2*hitRadius outside the frame but only hitRadius inside it. With
        // hitRadius 20 and l = 100, the left-top zone spans x from 60 to 120.
        if (x > l - 2 * hitRadius && x < l + hitRadius && y > t - 2 * hitRadius && y < t + hitRadius) {
            d = distance(x, y, l, t);
            if (d < min) {
                min = d;
                if (spec.isTopLeftEnabled()) dragMode = 1; // left-top
            }
        }
        if (x > r - hitRadius && x < r + hitRadius * 2 && y > t - 2 * hitRadius && y < t + hitRadius) {
            d = distance(x, y, r, t);
            if (d < min) {
                min = d;
                if (spec.isTopRightEnabled())
                    dragMode = 3; // right-top
            }
        }
        if (x > r - hitRadius && x < r + hitRadius * 2 && y > b - hitRadius && y < b + 2 * hitRadius) {
            d = distance(x, y, r, b);
            if (d < min) {
                min = d;
                if (spec.isBottomRightEnabled()) dragMode = 5; // right-bottom
            }
        }
        if (x > l - 2 * hitRadius && x < l + hitRadius && y > b - hitRadius && y < b + 2 * hitRadius) {
            d = distance(x, y, l, b);
            if (d < min) {
                min = d;
                if (spec.isBottomLeftEnabled()) dragMode = 7; // left-bottom
            }
        }

        // Top and bottom middle handles compete only when the frame is wider than 100, the same
        // threshold draw uses. Their zones are limited to x strictly inside the frame, so they
        // only reach beyond it vertically.
        if (r - l > 100) {
            if (x > l && x < r && y > t - 2 * hitRadius && y < t + hitRadius) {
                d = distance(x, y, cx, t);
                if (d < min) {
                    min = d;
                    if (spec.isTopMiddleEnabled()) dragMode = 2; // top middle
                }
            }
            if (x > l && x < r && y > b - hitRadius && y < b + 2 * hitRadius) {
                d = distance(x, y, cx, b);
                if (d < min) {
                    min = d;
                    if (spec.isBottomMiddleEnabled()) dragMode = 6; // bottom middle
                }
            }
        }
        // Same rule for the left and right middle handles, using the frame height.
        if (b - t > 100) {
            if (y > t && y < b && x > l - 2 * hitRadius && x < l + hitRadius) {
                d = distance(x, y, l, cy);
                if (d < min) {
                    min = d;
                    if (spec.isLeftMiddleEnabled()) dragMode = 8; // left middle
                }
            }
            if (y > t && y < b && x > r - hitRadius && x < r + 2 * hitRadius) {
                d = distance(x, y, r, cy);
                if (d < min) {
                    min = d;
                    if (spec.isRightMiddleEnabled()) dragMode = 4; // right middle
                }
            }
        }
        // The interior test only feeds min, which is logged. Nothing here sets dragMode to 0, so a
        // touch that lies only inside the frame returns false.
        if (x > l && x < r && y > t && y < b) {
            d = distance(x, y, cx, cy);
            if (d < min) {
                min = d;
            }
        }
        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + min);
        return dragMode != -1;
    }

    @Override
    public void updateBounds() {
        // Takes the view's last laid-out position and clamps each side into the band between
        // margin and maxWidth or maxHeight minus margin.
        left = areaView.getLeft();
        right = areaView.getRight();
        top = areaView.getTop();
        bottom = areaView.getBottom();

        if (left < margin) left = margin;
        if (top < margin) top = margin;
        if (right > maxWidth - margin) right = maxWidth - margin;
        if (bottom > maxHeight - margin) bottom = maxHeight - margin;

        // Minimum sizes come from the view itself and are used by the drag methods' shrink limits.
        minWidth = areaView.getMinWidth();
        minHeight = areaView.getMinHeight();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // There is no case for -1, so a drag with nothing selected changes nothing. Corner cases
        // run the horizontal edge and then the vertical one, and each calls relayoutEdge, so a
        // single corner step lays the group out twice.
        switch (dragMode) {
            case 0: // move
                moveRect(dx, dy);
                break;
            case 1: // left-top
                dragLeft(dx);
                dragTop(dy);
                break;
            case 3: // right-top
                dragRight(dx);
                dragTop(dy);
                break;
            case 5: // right-bottom
                dragRight(dx);
                dragBottom(dy);
                break;
            case 7: // left-bottom
                dragLeft(dx);
                dragBottom(dy);
                break;
            case 2: // top middle
                dragTop(dy);
                break;
            case 6: // bottom middle
                dragBottom(dy);
                break;
            case 8: // left middle
                dragLeft(dx);
                break;
            case 4: // right middle
                dragRight(dx);
                break;
        }
    }

    @Override
    public void beginDrag() {
        // Clamps every area of the group before the drag starts. Because dragMode is cleared
        // afterwards, a hitTest made before this call is discarded.
        for (HandleState hs : areas) {
            hs.getView().clampToProgram();
        }
        dragMode = -1;
    }

    @Override
    public void endDrag() {
        // Only the dragged view is clamped at the end; neighbours moved by the relayout routines
        // are not clamped here.
        areaView.clampToProgram();
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the same offset as hitTest, so drawn handles sit on their touch zones.
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;

        float cx = (l + r) / 2;
        float cy = (t + b) / 2;

        drawEdge(canvas, l, t, r, t);
        drawEdge(canvas, r, t, r, b);
        drawEdge(canvas, r, b, l, b);
        drawEdge(canvas, l, b, l, t);

        // Corner handles are always drawn, whatever their enabled flags say; only the middle
        // handles check them.
        drawCornerHandle(canvas, l, t);
        drawCornerHandle(canvas, r, t);
        drawCornerHandle(canvas, r, b);
        drawCornerHandle(canvas, l, b);

        // The 100 threshold matches hitTest, so a middle handle is drawn exactly when it can be
        // grabbed.
        if (r - l > 100) {
            if (spec.isTopMiddleEnabled())
                drawMidHandle(canvas, cx, t);
            if (spec.isBottomMiddleEnabled())
                drawMidHandle(canvas, cx, b);
        }
        if (b - t > 100) {
            if (spec.isLeftMiddleEnabled())
                drawMidHandle(canvas, l, cy);
            if (spec.isRightMiddleEnabled())
                drawMidHandle(canvas, r, cy);
        }

        float pointx = 0, pointy = 0;
        // Move mode (0) and no selection (-1) draw no highlight. Otherwise a circle of radius 100
        // is drawn around the active handle point chosen below.
        if (dragMode > 0) {
            // highlight the handle being dragged
            switch (dragMode) {
                case 1:
                    pointx = l;
                    pointy = t;
                    break;
                case 2:
                    pointx = cx;
                    pointy = t;
                    break;
                case 3:
                    pointx = r;
                    pointy = t;
                    break;
                case 4:
                    pointx = r;
                    pointy = cy;
                    break;
                case 5:
                    pointx = r;
                    pointy = b;
                    break;
                case 6:
                    pointx = cx;
                    pointy = b;
                    break;
                case 7:
                    pointx = l;
                    pointy = b;
                    break;
                case 8:
                    pointx = l;
                    pointy = cy;
                    break;
            }

            paint.setColor(highlightColor);
            canvas.drawCircle(pointx, pointy, 100, paint);
        }
    }

    /**
     * Shifts the rectangle without changing its size. Each axis is moved, then pushed back inside
     * the margins while w and h are kept. Example: margin 10, left 15, right 215 and dx -20 give
     * left -5, which is clamped to 10 with right 210. It does not call relayoutEdge, so neighbours
     * and layout params are left as they are.
     */
    private void moveRect(float dx, float dy) {
        float w = right - left;
        float h = bottom - top;

        left += dx;
        right += dx;
        if (left < margin) {
            left = margin;
            right = left + w;
        }
        // When w exceeds maxWidth - 2*margin, both checks fire; this later one wins and leaves
        // left below margin.
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
            left = right - w;
        }

        top += dy;
        bottom += dy;
        if (top < margin) {
            top = margin;
            bottom = top + h;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
            top = bottom - h;
        }
    }

    /**
     * The minimum-width check runs after the margin check, so it wins when they conflict. With
     * right 300 and minWidth 80, a left of 250 becomes 220.
     */
    private void dragLeft(float dx) {
        left += dx;
        if (left < margin) {
            left = margin;
        }
        if (left > right - minWidth) {
            left = right - minWidth;
        }
        // The layout routine may clamp left again against a neighbour, and it writes the final
        // value to the view, so its bound has the last say.
        relayoutEdge(0);
    }

    /**
     * The checks run in the opposite order from dragLeft: the border cap comes last, so near the
     * right border it wins over minWidth.
     */
    private void dragRight(float dx) {
        right += dx;
        if (right < left + minWidth) {
            right = left + minWidth;
        }
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
        }
        relayoutEdge(1);
    }

    /**
     * Vertical counterpart of dragLeft: the margin check runs first and the minimum-height check
     * last.
     */
    private void dragTop(float dy) {
        top += dy;
        if (top < margin) {
            top = margin;
        }
        if (top > bottom - minHeight) {
            top = bottom - minHeight;
        }
        relayoutEdge(2);
    }

    /**
     * Vertical counterpart of dragRight: the bottom border cap runs last and wins over minHeight.
     */
    private void dragBottom(float dy) {
        bottom += dy;
        if (bottom < top + minHeight) {
            bottom = top + minHeight;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
        }
        relayoutEdge(3);
    }

    /**
     * Writes integer bounds into a neighbour's params as left and top margins plus width and
     * height. The cast requires the parent to provide MarginLayoutParams. requestLayout only
     * schedules a pass, so getLeft and the other getters keep returning the old position until
     * that pass runs.
     */
    private void layoutView(AreaView view, int left, int right, int top, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.width = right - left;
        lp.height = bottom - top;
        view.syncModelRect();
        view.requestLayout();
    }

    /**
     * Rounds to the nearest int by adding 0.5 and truncating; left 12.6 becomes 13. Width and
     * height are rounded from the differences, so lp.leftMargin + lp.width can be one off from
     * rounded right. For example, left 10.5 and right 20.4 give margin 11 and width 10, so the
     * edge is at 21. Callers use the returned params so neighbours meet this exact integer edge.
     */
    private ViewGroup.MarginLayoutParams applyToLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) areaView.getLayoutParams();
        lp.topMargin = (int) (top + 0.5);
        lp.leftMargin = (int) (left + 0.5);
        lp.width = (int) (right - left + 0.5);
        lp.height = (int) (bottom - top + 0.5);
        areaView.syncModelRect();
        areaView.requestLayout();
        return lp;
    }

    // edgeType: 0 left, 1 right, 2 top, 3 bottom
    private void relayoutEdge(int edgeType) {
        // Returns before applyToLayout, so the dragged view's params stay unchanged when the group
        // is empty. The same happens when layoutMode is outside 0 to 8, since no branch below
        // matches.
        if (areas.isEmpty()) return;

        // Position of the dragged area in areas, used to pick its neighbours.
        int areaId = spec.getState();

        if (layoutMode == 0) {
            relayoutMode0(edgeType, areaId);
        } else if (layoutMode == 1) {
            relayoutMode1(edgeType, areaId);
        } else if (layoutMode == 2) {
            relayoutMode2(edgeType, areaId);
        } else if (layoutMode == 3) {
            relayoutMode3(edgeType, areaId);
        } else if (layoutMode == 4) {
            relayoutMode4(edgeType, areaId);
        } else if (layoutMode == 5) {
            relayoutMode5(edgeType, areaId);
        } else if (layoutMode == 6) {
            relayoutMode6(edgeType, areaId);
        } else if (layoutMode == 7) {
            relayoutMode7(edgeType, areaId);
        } else if (layoutMode == 8) {
            relayoutMode8(edgeType, areaId);
        }
    }

    /**
     * Neighbours are found by index: areaId+1 is the right neighbour and areaId-1 the left one.
     * Only edge type 1 goes to the right neighbour. Every other edge type, including top and
     * bottom, takes the else branch and updates the left neighbour.
     */
    private void relayoutMode0(int edgeType, int areaId) {
        if (edgeType == 1) { // right edge

            AreaView sibling = areas.get(areaId + 1).getView();

            // Caps right so the right neighbour keeps its minimum width. With sibling right 500
            // and minWidth 100, right cannot exceed 400. The neighbour's left edge then moves to
            // the dragged view's new integer right edge.
            float max = sibling.getRight() - sibling.getMinWidth();
            if (right > max) right = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(sibling, lp.leftMargin + lp.width, sibling.getRight(), sibling.getTop(), sibling.getBottom());

        } else { // other edges move the left neighbour

            AreaView sibling = areas.get(areaId - 1).getView();

            // left may not go below the left neighbour's left plus its minimum width. That
            // neighbour's right edge then follows the new integer left margin.
            float min = sibling.getLeft() + sibling.getMinWidth();
            if (left < min) left = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(sibling, sibling.getLeft(), lp.leftMargin, sibling.getTop(), sibling.getBottom());

        }
    }

    /**
     * Vertical version of mode 0. Edge type 3 pushes the next area's top. Every other edge type
     * limits top by the previous area's minimum height and moves that area's bottom to the new
     * top.
     */
    private void relayoutMode1(int edgeType, int areaId) {


        if (edgeType == 3) { // bottom edge

            AreaView sibling = areas.get(areaId + 1).getView();

            float max = sibling.getBottom() - sibling.getMinHeight();
            if (bottom > max) bottom = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(sibling, sibling.getLeft(), sibling.getRight(), lp.topMargin + lp.height, sibling.getBottom());

        } else { // other edges move the upper neighbour

            AreaView sibling = areas.get(areaId - 1).getView();

            float min = sibling.getTop() + sibling.getMinHeight();
            if (top < min) top = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(sibling, sibling.getLeft(), sibling.getRight(), sibling.getTop(), lp.topMargin);

        }
    }

    /**
     * Treats areas 0 and 1 as the top row, 2 and 3 as the bottom row, 0 and 2 as the left column,
     * and 1 and 3 as the right column. Dragging a side edge moves the whole column boundary, and
     * dragging top or bottom moves the whole row boundary.
     */
    private void relayoutMode2(int edgeType, int areaId) {

        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            // 横向拖动上下同步
            float min = Math.max(v0.getLeft() + v0.getMinWidth(), v2.getLeft() + v2.getMinWidth());
            // The limit is the larger of the two left-column minimums, so neither area 0 nor area
            // 2 drops below its minimum width.
            if (left < min) left = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();


            // The other area of the dragged area's column copies its full horizontal span to keep
            // the column aligned: area 1 pairs with 3, and any other area with 1.
            if (areaId == 1) {
                layoutView(v3, lp.leftMargin, lp.leftMargin + lp.width, v3.getTop(), v3.getBottom());
            } else {
                layoutView(v1, lp.leftMargin, lp.leftMargin + lp.width, v1.getTop(), v1.getBottom());
            }

            // Both left-column areas now end where the dragged area starts.
            layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());
            layoutView(v2, v2.getLeft(), lp.leftMargin, v2.getTop(), v2.getBottom());
        } else if (edgeType == 1) { // right edge

            // 横向拖动上下同步
            float max = Math.min(v1.getRight() - v1.getMinWidth(), v3.getRight() - v3.getMinWidth());
            // The limit is the smaller of the right-column caps, protecting both areas 1 and 3.
            if (right > max) {
                right = max;
            }
            ViewGroup.MarginLayoutParams lp = applyToLayout();


            // The column partner takes the new right edge, and both right-column areas start at
            // it.
            if (areaId == 0) {
                layoutView(v2, v2.getLeft(), lp.leftMargin + lp.width, v2.getTop(), v2.getBottom());
            } else {
                layoutView(v0, v0.getLeft(), lp.leftMargin + lp.width, v0.getTop(), v0.getBottom());
            }
            layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());
            layoutView(v3, lp.leftMargin + lp.width, v3.getRight(), v3.getTop(), v3.getBottom());

        } else if (edgeType == 2) { // top edge

            // Despite its name, this value is the lower limit for top: the larger of the top-row
            // areas' top plus minimum height.
            float max = Math.max(v0.getTop() + v0.getMinHeight(), v1.getTop() + v1.getMinHeight());
            if (top < max) top = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            if (areaId == 2) {
                // The bottom-row partner (3 for area 2, otherwise 2) takes only the new top; its
                // bottom is unchanged.
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin, v3.getBottom());
            } else {
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin, v2.getBottom());
            }

            layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);
            layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);

        } else { // bottom edge

            // Despite its name, this value caps bottom at the smaller of the bottom-row limits, so
            // areas 2 and 3 keep their minimum heights.
            float min = Math.min(v2.getBottom() - v2.getMinHeight(), v3.getBottom() - v3.getMinHeight());
            if (bottom > min) bottom = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            if (areaId == 0) {
                // The top-row partner (1 for area 0, otherwise 0) takes the new bottom, and both
                // bottom-row areas start below it.
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin + lp.height);
            } else {
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin + lp.height);
            }

            layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin + lp.height, v2.getBottom());
            layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
        }
    }

    /**
     * Left edge: area 2 is limited by and pushes only area 1, while any other area is limited by
     * and pushes both 0 and 3. Top always moves area 0's bottom and bottom always moves area 3's
     * top, each limited by that area's minimum height.
     */
    private void relayoutMode3(int edgeType, int areaId) {
        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            float min;
            if (areaId == 2) {
                min = v1.getLeft() + v1.getMinWidth();
            } else {
                min = Math.max(v0.getLeft() + v0.getMinWidth(), v3.getLeft() + v3.getMinWidth());
            }

            if (left < min) left = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            if (areaId == 2) {
                layoutView(v1, v1.getLeft(), lp.leftMargin, v1.getTop(), v1.getBottom());
            } else {
                layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());
                layoutView(v3, v3.getLeft(), lp.leftMargin, v3.getTop(), v3.getBottom());
            }


        } else if (edgeType == 1) { // right edge

            float max;
            // Areas 0 and 3 are capped by area 1's minimum width; areas 1 and 2 are capped by area
            // 2's.
            if (areaId == 0 || areaId == 3) {
                max = v1.getRight() - v1.getMinWidth();
            } else {
                max = v2.getRight() - v2.getMinWidth();
            }

            if (right > max) {
                right = max;
            }
            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // Area 0 moves 3's right and 1's left; area 1 moves 2's left; area 3 moves 0's right
            // and 1's left. Area 2 has no branch, so only its own bounds change.
            if (areaId == 0) {
                layoutView(v3, v3.getLeft(), lp.leftMargin + lp.width, v3.getTop(), v3.getBottom());
                layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());
            } else if (areaId == 1) {
                layoutView(v2, lp.leftMargin + lp.width, v2.getRight(), v2.getTop(), v2.getBottom());
            } else if (areaId == 3) {
                layoutView(v0, v0.getLeft(), lp.leftMargin + lp.width, v0.getTop(), v0.getBottom());
                layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());
            }

        } else if (edgeType == 2) { // top edge

            float max = v0.getTop() + v0.getMinHeight();
            if (top < max) top = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);

        } else { // bottom edge

            float min = v3.getBottom() - v3.getMinHeight();
            if (bottom > min) bottom = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
        }
    }

    /**
     * Top always moves area 1's bottom and bottom always moves area 3's top. Side edges follow the
     * per-area branches below.
     */
    private void relayoutMode4(int edgeType, int areaId) {

        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge
            float min;
            // Areas 1 and 3 are limited by area 0 on the left; any other area is limited by the
            // larger of the limits from areas 1 and 3.
            if (areaId == 1 || areaId == 3) {
                min = v0.getLeft() + v0.getMinWidth();
            } else {
                min = Math.max(v1.getLeft() + v1.getMinWidth(), v3.getLeft() + v3.getMinWidth());
            }
            if (left < min) {
                left = min;
            }
            ViewGroup.MarginLayoutParams lp = applyToLayout();
            // Area 2 moves the right edges of 1 and 3. Areas 1 and 3 each move the other's left
            // edge and area 0's right edge. Area 0 has no branch.
            if (areaId == 2) {
                layoutView(v1, v1.getLeft(), lp.leftMargin, v1.getTop(), v1.getBottom());
                layoutView(v3, v3.getLeft(), lp.leftMargin, v3.getTop(), v3.getBottom());
            } else if (areaId == 1) {
                layoutView(v3, lp.leftMargin, v3.getRight(), v3.getTop(), v3.getBottom());
                layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());
            } else if (areaId == 3) {
                layoutView(v1, lp.leftMargin, v1.getRight(), v1.getTop(), v1.getBottom());
                layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());

            }

        } else if (edgeType == 1) { // right edge

            float max;
            // Areas 1 and 3 are capped by area 2; any other area by the smaller of the caps from
            // areas 1 and 3.
            if (areaId == 1 || areaId == 3) {
                max = v2.getRight() - v2.getMinWidth();
            } else {
                max = Math.min(v1.getRight() - v1.getMinWidth(), v3.getRight() - v3.getMinWidth());
            }

            if (right > max) {
                right = max;
            }

            ViewGroup.MarginLayoutParams lp = applyToLayout();
            // Area 0 moves the left edges of 1 and 3. Areas 1 and 3 each take the other's right
            // edge along and move area 2's left. Area 2 has no branch.
            if (areaId == 0) {
                layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());
                layoutView(v3, lp.leftMargin + lp.width, v3.getRight(), v3.getTop(), v3.getBottom());
            } else if (areaId == 1) {
                layoutView(v3, v3.getLeft(), lp.leftMargin + lp.width, v3.getTop(), v3.getBottom());
                layoutView(v2, lp.leftMargin + lp.width, v2.getRight(), v2.getTop(), v2.getBottom());

            } else if (areaId == 3) {
                layoutView(v1, v1.getLeft(), lp.leftMargin + lp.width, v1.getTop(), v1.getBottom());
                layoutView(v2, lp.leftMargin + lp.width, v2.getRight(), v2.getTop(), v2.getBottom());

            }

        } else if (edgeType == 2) { // top edge
            float max = v1.getTop() + v1.getMinHeight();
            if (top < max) top = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);

        } else { // bottom edge
            float min = v3.getBottom() - v3.getMinHeight();
            if (bottom > min) bottom = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
        }
    }

    /**
     * Top always moves area 2's bottom and bottom always moves area 3's top, each limited by that
     * area's minimum height.
     */
    private void relayoutMode5(int edgeType, int areaId) {

        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            float min;
            // Areas 2 and 3 are limited by area 1's minimum width; areas 0 and 1 by area 0's.
            if (areaId == 2 || areaId == 3) {
                min = v1.getLeft() + v1.getMinWidth();
            } else {
                min = v0.getLeft() + v0.getMinWidth();
            }

            if (left < min) left = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 左右调整
            if (areaId == 2) {
                layoutView(v1, v1.getLeft(), lp.leftMargin, v1.getTop(), v1.getBottom());
                layoutView(v3, lp.leftMargin, v3.getRight(), v3.getTop(), v3.getBottom());
            } else if (areaId == 1) {
                layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());
            } else if (areaId == 3) {
                layoutView(v1, v1.getLeft(), lp.leftMargin, v1.getTop(), v1.getBottom());
                layoutView(v2, lp.leftMargin, v2.getRight(), v2.getTop(), v2.getBottom());
            }


        } else if (edgeType == 1) { // right edge

            float max;
            // Area 0 is capped by area 1; any other area by the smaller of the caps from areas 2
            // and 3. Only areas 0 and 1 move neighbours below.
            if (areaId == 0) {
                max = v1.getRight() - v1.getMinWidth();
            } else {
                max = Math.min(v2.getRight() - v2.getMinWidth(), v3.getRight() - v3.getMinWidth());
            }

            if (right > max) right = max;
            ViewGroup.MarginLayoutParams lp = applyToLayout();

            if (areaId == 0) {
                layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());
            } else if (areaId == 1) {
                layoutView(v3, lp.leftMargin + lp.width, v3.getRight(), v3.getTop(), v3.getBottom());
                layoutView(v2, lp.leftMargin + lp.width, v2.getRight(), v2.getTop(), v2.getBottom());
            }


        } else if (edgeType == 2) { // top edge

            float max = v2.getTop() + v2.getMinHeight();
            if (top < max) top = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            layoutView(v2, v2.getLeft(), v2.getRight(), v2.getTop(), lp.topMargin);

        } else { // bottom edge

            float min = v3.getBottom() - v3.getMinHeight();
            if (bottom > min) bottom = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();

            layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
        }


    }

    /**
     * Side edges always move a single area: left moves area 0's right and right moves area 1's
     * left. Top and bottom depend on the dragged area.
     */
    private void relayoutMode6(int edgeType, int areaId) {

        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            float min = v0.getLeft() + v0.getMinWidth();
            if (left < min) left = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            layoutView(v0, v0.getLeft(), lp.leftMargin, v0.getTop(), v0.getBottom());

        } else if (edgeType == 1) { // right edge

            float min = v1.getRight() - v1.getMinWidth();
            if (right > min) right = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            layoutView(v1, lp.leftMargin + lp.width, v1.getRight(), v1.getTop(), v1.getBottom());

        } else if (edgeType == 2) { // top edge

            float min;

            // Area 3 is limited by area 2; any other area by the larger of the limits from areas 0
            // and 1, whose bottoms then both follow.
            if (areaId == 3) {
                min = v2.getTop() + v2.getMinHeight();
            } else {
                min = Math.max(v1.getTop() + v1.getMinHeight(), v0.getTop() + v0.getMinHeight());
            }
            if (top < min) top = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            if (areaId == 3) {
                layoutView(v2, v2.getLeft(), v2.getRight(), v2.getTop(), lp.topMargin);
            } else {
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);
            }

        } else { // bottom edge

            float max;

            // Area 2 is capped by area 3; any other area by area 2.
            if (areaId == 2) {
                max = v3.getBottom() - v3.getMinHeight();
            } else {
                max = v2.getBottom() - v2.getMinHeight();
            }

            if (bottom > max) bottom = max;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // 上下调整
            if (areaId == 0) {
                // Area 0 moves area 1's bottom and area 2's top, area 1 moves area 0's bottom and
                // area 2's top, and area 2 moves area 3's top.
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin + lp.height);
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin + lp.height, v2.getBottom());
            } else if (areaId == 1) {
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin + lp.height);
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin + lp.height, v2.getBottom());
            } else if (areaId == 2) {
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
            }
        }
    }

    /**
     * Side edges always move a single area: left moves area 1's right and right moves area 2's
     * left. Top and bottom depend on the dragged area.
     */
    private void relayoutMode7(int edgeType, int areaId) {

        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            float min = v1.getLeft() + v1.getMinWidth();
            if (left < min) left = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            layoutView(v1, v1.getLeft(), lp.leftMargin, v1.getTop(), v1.getBottom());

        } else if (edgeType == 1) { // right edge

            float min = v2.getRight() - v2.getMinWidth();
            if (right > min) right = min;

            ViewGroup.MarginLayoutParams lp = applyToLayout();

            layoutView(v2, lp.leftMargin + lp.width, v2.getRight(), v2.getTop(), v2.getBottom());

        } else if (edgeType == 2) { // top edge
            float min;
            // Area 3 is limited by the larger of the limits from areas 1 and 2; any other area by
            // area 0.
            if (areaId == 3) {
                min = Math.max(v1.getTop() + v1.getMinHeight(), v2.getTop() + v2.getMinHeight());
            } else {
                min = v0.getTop() + v0.getMinHeight();
            }
            if (top < min) top = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();
            // Area 3 moves the bottoms of 1 and 2. Areas 2 and 1 each move the other's top and
            // area 0's bottom.
            if (areaId == 3) {
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);
                layoutView(v2, v2.getLeft(), v2.getRight(), v2.getTop(), lp.topMargin);
            } else if (areaId == 2) {
                layoutView(v1, v1.getLeft(), v1.getRight(), lp.topMargin, v1.getBottom());
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);
            } else if (areaId == 1) {
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin, v2.getBottom());
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);
            }

        } else { // bottom edge

            float min;

            // Area 0 is capped by the smaller of the caps from areas 1 and 2; any other area by
            // area 3.
            if (areaId == 0) {
                min = Math.min(v1.getBottom() - v1.getMinHeight(), v2.getBottom() - v2.getMinHeight());
            } else {
                min = v3.getBottom() - v3.getMinHeight();
            }

            if (bottom > min) bottom = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // Area 0 moves the tops of 1 and 2. Areas 2 and 1 each move the other's bottom and
            // area 3's top.
            if (areaId == 0) {
                layoutView(v1, v1.getLeft(), v1.getRight(), lp.topMargin + lp.height, v1.getBottom());
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin + lp.height, v2.getBottom());

            } else if (areaId == 2) {
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin + lp.height);
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());

            } else if (areaId == 1) {
                layoutView(v2, v2.getLeft(), v2.getRight(), v2.getTop(), lp.topMargin + lp.height);
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());

            }
        }
    }

    /**
     * Side edges always move a single area: left moves area 2's right and right moves area 3's
     * left. Top and bottom depend on the dragged area.
     */
    private void relayoutMode8(int edgeType, int areaId) {
        // 得到其他区域信息
        AreaView v0 = areas.get(0).getView();
        AreaView v1 = areas.get(1).getView();
        AreaView v2 = areas.get(2).getView();
        AreaView v3 = areas.get(3).getView();

        if (edgeType == 0) { // left edge

            // 左右调整
            float min = v2.getLeft() + v2.getMinWidth();
            if (left < min) {
                left = min;
            }
            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(v2, v2.getLeft(), lp.leftMargin, v2.getTop(), v2.getBottom());

        } else if (edgeType == 1) { // right edge
            // 左右调整
            float max = v3.getRight() - v3.getMinWidth();
            if (right > max) {
                right = max;
            }

            ViewGroup.MarginLayoutParams lp = applyToLayout();
            layoutView(v3, lp.leftMargin + lp.width, v3.getRight(), v3.getTop(), v3.getBottom());

        } else if (edgeType == 2) { // top edge
            float min;
            // Area 1 is limited by area 0; any other area by area 1.
            if (areaId == 1) {
                min = v0.getTop() + v0.getMinHeight();
            } else {
                min = v1.getTop() + v1.getMinHeight();
            }
            if (top < min) {
                top = min;
            }
            ViewGroup.MarginLayoutParams lp = applyToLayout();
            // Areas 3 and 2 each move the other's top and area 1's bottom; area 1 moves area 0's
            // bottom. Area 0 has no branch.
            if (areaId == 3) {
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin, v2.getBottom());
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);
            } else if (areaId == 2) {
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin, v3.getBottom());
                layoutView(v1, v1.getLeft(), v1.getRight(), v1.getTop(), lp.topMargin);
            } else if (areaId == 1) {
                layoutView(v0, v0.getLeft(), v0.getRight(), v0.getTop(), lp.topMargin);
            }

        } else { // bottom edge

            float min;

            // Area 1 is capped by the smaller of the caps from areas 2 and 3, whose tops then both
            // follow. Any other area is capped by area 1.
            if (areaId == 1) {
                min = Math.min(v3.getBottom() - v3.getMinHeight(), v2.getBottom() - v2.getMinHeight());
            } else {
                min = v1.getBottom() - v1.getMinHeight();
            }

            if (bottom > min) bottom = min;
            ViewGroup.MarginLayoutParams lp = applyToLayout();

            // Area 0 moves area 1's top. Areas 2 and 3 have no branch, so only their own bounds
            // change.
            if (areaId == 0) {
                layoutView(v1, v1.getLeft(), v1.getRight(), lp.topMargin + lp.height, v1.getBottom());
            } else if (areaId == 1) {
                layoutView(v2, v2.getLeft(), v2.getRight(), lp.topMargin + lp.height, v2.getBottom());
                layoutView(v3, v3.getLeft(), v3.getRight(), lp.topMargin + lp.height, v3.getBottom());
            }
        }
    }
}
