/*
 * Lets the user resize or move one rectangular area among a set of adjoining areas, and keeps the
 * neighbouring areas attached to whichever edge is dragged. hitTest turns a touch point into a
 * handle code stored in dragMode, and moveHandle sends each movement delta to the drag method for
 * the matching edge or edges. Each drag method clamps the float bounds and calls adjustForEdge,
 * which picks a routine by handleType. That routine clamps the bound again so the affected
 * neighbour keeps its minimum size, writes the bounds into the area's layout params through
 * syncViewLayout, and realigns the neighbours with layoutView. draw renders the frame and
 * highlights the active handle from the same bounds and dragMode.
 */
package app.region;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup.MarginLayoutParams;

import cn.fenvinor.singlecolor.view.AreaView;

import java.util.List;

/**
 * Bounds are kept in the parent's coordinates, as read from view.getLeft() and the related
 * getters, and are clamped to the band from margin up to maxWidth or maxHeight minus margin.
 * offsetX and offsetY shift them into canvas coordinates only when drawing or hit testing.
 */
public class AreaDragHandle extends ResizeHandleBase {
    /**
     * The area this handle edits; syncViewLayout writes its layout params from the float bounds.
     */
    private AreaView view;
    /**
     * Every area of the arrangement, addressed by index. Types 2 to 8 read indices 0 to 3, so they
     * need at least four entries or get() throws IndexOutOfBoundsException.
     */
    private List<HandleStateBase> slots;
    /**
     * Supplies view, handleType, the area's own index in slots, and the flags that decide which
     * handles hitTest accepts and draw shows.
     */
    private HandleStateBase slot;
    /**
     * The four working edges are floats, so fractional touch deltas accumulate across moves; they
     * are rounded only when copied into layout params.
     */
    private float topBound;
    private float bottomBound;
    private float leftBound;
    private float rightBound;
    /**
     * Minimum size of view, read once in updateBounds. The drag methods keep right - left >=
     * minWidth and bottom - top >= minHeight before the neighbour clamps run.
     */
    private float minWidth;
    private float minHeight;
    /**
     * Active handle, numbered clockwise from the top-left corner: 1 top-left, 2 top-middle, 3
     * top-right, 4 right-middle, 5 bottom-right, 6 bottom-middle, 7 bottom-left, 8 left-middle, 0
     * moves the whole box, -1 none. It starts at 0 as the int default, and hitTest only ever
     * assigns -1 or 1 to 8.
     */
    private int dragMode;
    /**
     * Arrangement code fixed at construction, used only by adjustForEdge to choose a neighbour
     * routine.
     */
    private int handleType;

    /**
     * Takes the area and the arrangement code from the given slot, so that slot must belong to
     * handleStateBases for the index lookups to refer to the same list.
     */
    public AreaDragHandle(HandleStateBase freeHandleStateBase, List<HandleStateBase> handleStateBases) {
        slot = freeHandleStateBase;
        handleType = freeHandleStateBase.getState();
        slots = handleStateBases;
        view = freeHandleStateBase.getArea();
        // getLeft() and the related getters report the last completed layout, so the bounds start
        // from the frame on screen, not from params that are still pending.
        updateBounds();
    }

    /**
     * Arrangement 4. Each branch first tightens the dragged bound so the named neighbour keeps its
     * minimum, then writes view's params, then moves that neighbour's shared edge to view's new
     * integer edge. The top and bottom edges always use areas 1 and 3, whatever the index.
     */
    private void adjustEdgesForType4(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float minWidth;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            // Indexes 1 and 3 take their floor from area 0. Any other index takes the larger floor
            // of areas 1 and 3, so neither drops below its minimum. Example: area 1 at left 0 with
            // min 120 and area 3 at left 0 with min 150 give a floor of 150.
            if (index == 1 || index == 3) {
                minWidth = areaView.getLeft() + areaView.getMinWidth();
            } else {
                minWidth = Math.max((float) (areaView2.getLeft() + areaView2.getMinWidth()), (float) (areaView4.getLeft() + areaView4.getMinWidth()));
            }
            if (leftBound < minWidth) {
                leftBound = minWidth;
            }
            // view's params must be written before the neighbours are moved, because they take the
            // edge from the rounded leftMargin rather than from the float bound, so the shared
            // edges meet on the same pixel.
            layoutParams = syncViewLayout();
            // Index 2 makes areas 1 and 3 end where view now starts. Index 1 or 3 makes the other
            // of those two start there and area 0 end there. Index 0 clamps and writes view but
            // moves no neighbour.
            if (index == 2) {
                layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin, areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView4, areaView4.getLeft(), layoutParams.leftMargin, areaView4.getTop(), areaView4.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView4, layoutParams.leftMargin, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
                return;
            } else if (index == 3) {
                layoutView(areaView2, layoutParams.leftMargin, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
                return;
            } else {
                return;
            }
        } else if (edge == 1) {
            // Indexes 1 and 3 are capped by area 2's right edge minus its minimum width. Others
            // are capped by the smaller of the caps from areas 1 and 3.
            if (index == 1 || index == 3) {
                minWidth = areaView3.getRight() - areaView3.getMinWidth();
            } else {
                minWidth = Math.min((float) (areaView2.getRight() - areaView2.getMinWidth()), (float) (areaView4.getRight() - areaView4.getMinWidth()));
            }
            if (rightBound > minWidth) {
                rightBound = minWidth;
            }
            layoutParams = syncViewLayout();
            // leftMargin + width is view's new integer right edge, used as the start or end of
            // each moved neighbour. Index 2 moves none.
            if (index == 0) {
                layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView4, layoutParams.leftMargin + layoutParams.width, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView4, areaView4.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView4.getTop(), areaView4.getBottom());
                layoutView(areaView3, layoutParams.leftMargin + layoutParams.width, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
                return;
            } else if (index == 3) {
                layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView3, layoutParams.leftMargin + layoutParams.width, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
                return;
            } else {
                return;
            }
        } else if (edge == 2) {
            // The top edge is floored only by area 1, whose bottom then follows view's topMargin.
            minWidth = areaView2.getTop() + areaView2.getMinHeight();
            if (topBound < minWidth) {
                topBound = minWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
            return;
        } else {
            // This final branch also takes any edge value above 3, although the drag methods only
            // pass 0 to 3.
            minWidth = areaView4.getBottom() - areaView4.getMinHeight();
            if (bottomBound > minWidth) {
                bottomBound = minWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
            return;
        }
    }

    /**
     * Arrangement 0 links each area only to the slots directly before and after it, by index,
     * along the horizontal axis.
     */
    private void adjustEdgesForType0(int edge, int index) {
        // The right edge is shared with the next slot. Example: a neighbour with right 600 and min
        // width 150 caps rightBound at 450, so a drag to 480 stops at 450, and the neighbour then
        // starts at view's rounded right edge.
        if (edge == 1) {
            AreaView areaView = slots.get(index + 1).getArea();
            float minWidth = areaView.getRight() - areaView.getMinWidth();
            // This cap runs after dragRight's own clamp, so where it conflicts with leftBound +
            // minWidth the neighbour's minimum wins.
            if (rightBound > minWidth) {
                rightBound = minWidth;
            }
            MarginLayoutParams layoutParams = syncViewLayout();
            layoutView(areaView, layoutParams.leftMargin + layoutParams.width, areaView.getRight(), areaView.getTop(), areaView.getBottom());
            return;
        }
        // Every edge other than 1 lands here and is treated as the left edge shared with index -
        // 1, including top and bottom drags. This path therefore needs index >= 1; at index 0,
        // slots.get(-1) throws IndexOutOfBoundsException.
        AreaView areaView = slots.get(index - 1).getArea();
        float minWidth = areaView.getLeft() + areaView.getMinWidth();
        if (leftBound < minWidth) {
            leftBound = minWidth;
        }
        MarginLayoutParams layoutParams = syncViewLayout();
        // Only the neighbour's right end moves; its left, top and bottom are copied from its last
        // layout.
        layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
    }

    /**
     * Arrangement 3. It uses the same clamp, write and realign sequence as the other
     * fixed-position routines, with different neighbours per index.
     */
    private void adjustEdgesForType3(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float maxWidth;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            // Index 2 takes its left floor from area 1 alone. Every other index takes the larger
            // floor of areas 0 and 3, and both of those then end at view's leftMargin.
            if (index == 2) {
                maxWidth = areaView2.getLeft() + areaView2.getMinWidth();
            } else {
                maxWidth = Math.max((float) (areaView.getLeft() + areaView.getMinWidth()), (float) (areaView4.getLeft() + areaView4.getMinWidth()));
            }
            if (leftBound < maxWidth) {
                leftBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 2) {
                layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin, areaView2.getTop(), areaView2.getBottom());
                return;
            } else {
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
                layoutView(areaView4, areaView4.getLeft(), layoutParams.leftMargin, areaView4.getTop(), areaView4.getBottom());
                return;
            }
        } else if (edge == 1) {
            // Indexes 0 and 3 are capped by area 1 and the others by area 2. At index 2 the bound
            // is capped and view is written, but no neighbour is moved.
            if (index == 0 || index == 3) {
                maxWidth = areaView2.getRight() - areaView2.getMinWidth();
            } else {
                maxWidth = areaView3.getRight() - areaView3.getMinWidth();
            }
            if (rightBound > maxWidth) {
                rightBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            // Index 0 ends area 3 and starts area 1 at view's right edge, index 1 starts area 2
            // there, and index 3 ends area 0 and starts area 1 there.
            if (index == 0) {
                layoutView(areaView4, areaView4.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView4.getTop(), areaView4.getBottom());
                layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView3, layoutParams.leftMargin + layoutParams.width, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
                return;
            } else if (index == 3) {
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView.getTop(), areaView.getBottom());
                layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
                return;
            } else {
                return;
            }
        } else if (edge == 2) {
            // The top edge always uses area 0 and the bottom edge always uses area 3, whatever the
            // index.
            maxWidth = areaView.getTop() + areaView.getMinHeight();
            if (topBound < maxWidth) {
                topBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
            return;
        } else {
            maxWidth = areaView4.getBottom() - areaView4.getMinHeight();
            if (bottomBound > maxWidth) {
                bottomBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
            return;
        }
    }

    /**
     * Arrangement 8. The left and right edges always involve only areas 2 and 3; the top and
     * bottom edges choose neighbours by index.
     */
    private void adjustEdgesForType8(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float minHeight;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            minHeight = areaView3.getLeft() + areaView3.getMinWidth();
            if (leftBound < minHeight) {
                leftBound = minHeight;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView3, areaView3.getLeft(), layoutParams.leftMargin, areaView3.getTop(), areaView3.getBottom());
            return;
        } else if (edge == 1) {
            minHeight = areaView4.getRight() - areaView4.getMinWidth();
            if (rightBound > minHeight) {
                rightBound = minHeight;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView4, layoutParams.leftMargin + layoutParams.width, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
            return;
        } else if (edge == 2) {
            // Index 1 is floored by area 0 and the others by area 1. Index 3 moves area 2's top
            // and area 1's bottom, index 2 moves area 3's top and area 1's bottom, index 1 moves
            // only area 0's bottom, and index 0 moves nothing.
            if (index == 1) {
                minHeight = areaView.getTop() + areaView.getMinHeight();
            } else {
                minHeight = areaView2.getTop() + areaView2.getMinHeight();
            }
            if (topBound < minHeight) {
                topBound = minHeight;
            }
            layoutParams = syncViewLayout();
            if (index == 3) {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin, areaView3.getBottom());
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
                return;
            } else if (index == 2) {
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin, areaView4.getBottom());
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
                return;
            } else if (index == 1) {
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
                return;
            } else {
                return;
            }
        } else {
            // Index 1 is capped by the smaller cap of areas 3 and 2, and both of their tops then
            // follow view's bottom. The other indexes are capped by area 1, but only index 0 moves
            // it.
            if (index == 1) {
                minHeight = Math.min((float) (areaView4.getBottom() - areaView4.getMinHeight()), (float) (areaView3.getBottom() - areaView3.getMinHeight()));
            } else {
                minHeight = areaView2.getBottom() - areaView2.getMinHeight();
            }
            if (bottomBound > minHeight) {
                bottomBound = minHeight;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), layoutParams.topMargin + layoutParams.height, areaView2.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin + layoutParams.height, areaView3.getBottom());
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Arrangement 1 is the vertical counterpart of arrangement 0: each area is linked only to the
     * slots before and after it, by index.
     */
    private void adjustEdgesForType1(int edge, int index) {

        // The bottom edge is shared with the next slot, whose top moves to topMargin + height
        // after the cap keeps it at least its minimum height tall.
        if (edge == 3) {
            AreaView areaView = slots.get(index + 1).getArea();
            float minHeight = areaView.getBottom() - areaView.getMinHeight();
            if (bottomBound > minHeight) {
                bottomBound = minHeight;
            }
            MarginLayoutParams layoutParams = syncViewLayout();
            layoutView(areaView, areaView.getLeft(), areaView.getRight(), layoutParams.topMargin + layoutParams.height, areaView.getBottom());
            return;
        }

        // Every edge other than 3 is handled here as the top edge shared with index - 1, including
        // left and right drags. This path needs index >= 1, otherwise slots.get(-1) throws.
        AreaView areaView = slots.get(index - 1).getArea();
        float minHeight = areaView.getTop() + areaView.getMinHeight();
        if (topBound < minHeight) {
            topBound = minHeight;
        }
        MarginLayoutParams layoutParams = syncViewLayout();
        layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
    }

    /**
     * Arrangement 6. The left and right edges always use areas 0 and 1; the top and bottom edges
     * choose by index.
     */
    private void adjustEdgesForType6(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float maxWidth;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            maxWidth = areaView.getLeft() + areaView.getMinWidth();
            if (leftBound < maxWidth) {
                leftBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
            return;
        } else if (edge == 1) {
            maxWidth = areaView2.getRight() - areaView2.getMinWidth();
            if (rightBound > maxWidth) {
                rightBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
            return;
        } else if (edge == 2) {
            // Index 3 is floored by area 2 alone. Other indexes take the larger floor of areas 1
            // and 0, and both of those then end at view's topMargin.
            if (index == 3) {
                maxWidth = areaView3.getTop() + areaView3.getMinHeight();
            } else {
                maxWidth = Math.max((float) (areaView2.getTop() + areaView2.getMinHeight()), (float) (areaView.getTop() + areaView.getMinHeight()));
            }
            if (topBound < maxWidth) {
                topBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 3) {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), areaView3.getTop(), layoutParams.topMargin);
                return;
            } else {
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
                return;
            }
        } else {
            // Index 2 is capped by area 3 and moves its top. Index 0 or 1 is capped by area 2, and
            // moves area 2's top together with the bottom of the other area among 0 and 1. Index 3
            // moves nothing.
            if (index == 2) {
                maxWidth = areaView4.getBottom() - areaView4.getMinHeight();
            } else {
                maxWidth = areaView3.getBottom() - areaView3.getMinHeight();
            }
            if (bottomBound > maxWidth) {
                bottomBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin + layoutParams.height);
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin + layoutParams.height, areaView3.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin + layoutParams.height);
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin + layoutParams.height, areaView3.getBottom());
                return;
            } else if (index == 2) {
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Arrangement 5. Left and right choose neighbours by index; the top edge always uses area 2
     * and the bottom edge always uses area 3.
     */
    private void adjustEdgesForType5(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float minWidth;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            // Indexes 2 and 3 are floored by area 1, which then ends at view's leftMargin, while
            // area 3 or area 2 respectively starts there. Index 1 is floored by area 0 and ends it
            // there. Index 0 moves nothing.
            if (index == 2 || index == 3) {
                minWidth = areaView2.getLeft() + areaView2.getMinWidth();
            } else {
                minWidth = areaView.getLeft() + areaView.getMinWidth();
            }
            if (leftBound < minWidth) {
                leftBound = minWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 2) {
                layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin, areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView4, layoutParams.leftMargin, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
                return;
            } else if (index == 3) {
                layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin, areaView2.getTop(), areaView2.getBottom());
                layoutView(areaView3, layoutParams.leftMargin, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
                return;
            } else {
                return;
            }
        } else if (edge == 1) {
            // Index 0 is capped by area 1 and starts it at view's right edge. Other indexes take
            // the smaller cap of areas 2 and 3, but only index 1 moves them.
            if (index == 0) {
                minWidth = areaView2.getRight() - areaView2.getMinWidth();
            } else {
                minWidth = Math.min((float) (areaView3.getRight() - areaView3.getMinWidth()), (float) (areaView4.getRight() - areaView4.getMinWidth()));
            }
            if (rightBound > minWidth) {
                rightBound = minWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
                return;
            } else if (index == 1) {
                layoutView(areaView4, layoutParams.leftMargin + layoutParams.width, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
                layoutView(areaView3, layoutParams.leftMargin + layoutParams.width, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
                return;
            } else {
                return;
            }
        } else if (edge == 2) {
            minWidth = areaView3.getTop() + areaView3.getMinHeight();
            if (topBound < minWidth) {
                topBound = minWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), areaView3.getTop(), layoutParams.topMargin);
            return;
        } else {
            minWidth = areaView4.getBottom() - areaView4.getMinHeight();
            if (bottomBound > minWidth) {
                bottomBound = minWidth;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
        }
    }

    /**
     * Arrangement 2. Every branch moves three neighbours: the two areas across the shared line,
     * plus the one partner that copies view's new span along that line.
     */
    private void adjustEdgesForType2(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float maxWidth;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            // The floor is the larger of areas 0 and 2, because both end where view starts.
            maxWidth = Math.max((float) (areaView.getLeft() + areaView.getMinWidth()), (float) (areaView3.getLeft() + areaView3.getMinWidth()));
            if (leftBound < maxWidth) {
                leftBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            // Index 1 copies view's new horizontal span onto area 3; any other index copies it
            // onto area 1.
            if (index == 1) {
                layoutView(areaView4, layoutParams.leftMargin, layoutParams.leftMargin + layoutParams.width, areaView4.getTop(), areaView4.getBottom());
            } else {
                layoutView(areaView2, layoutParams.leftMargin, layoutParams.leftMargin + layoutParams.width, areaView2.getTop(), areaView2.getBottom());
            }
            layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin, areaView.getTop(), areaView.getBottom());
            layoutView(areaView3, areaView3.getLeft(), layoutParams.leftMargin, areaView3.getTop(), areaView3.getBottom());
            return;
        } else if (edge == 1) {
            // The cap is the smaller of areas 1 and 3, because both start at view's new right
            // edge. Index 0 also ends area 2 there; other indexes end area 0 there.
            maxWidth = Math.min((float) (areaView2.getRight() - areaView2.getMinWidth()), (float) (areaView4.getRight() - areaView4.getMinWidth()));
            if (rightBound > maxWidth) {
                rightBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView3, areaView3.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView3.getTop(), areaView3.getBottom());
            } else {
                layoutView(areaView, areaView.getLeft(), layoutParams.leftMargin + layoutParams.width, areaView.getTop(), areaView.getBottom());
            }
            layoutView(areaView2, layoutParams.leftMargin + layoutParams.width, areaView2.getRight(), areaView2.getTop(), areaView2.getBottom());
            layoutView(areaView4, layoutParams.leftMargin + layoutParams.width, areaView4.getRight(), areaView4.getTop(), areaView4.getBottom());
            return;
        } else if (edge == 2) {
            // The floor is the larger of areas 0 and 1, which then end at view's topMargin. Index
            // 2 starts area 3 there; other indexes start area 2 there.
            maxWidth = Math.max((float) (areaView.getTop() + areaView.getMinHeight()), (float) (areaView2.getTop() + areaView2.getMinHeight()));
            if (topBound < maxWidth) {
                topBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 2) {
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin, areaView4.getBottom());
            } else {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin, areaView3.getBottom());
            }
            layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
            layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
            return;
        } else {
            // The cap is the smaller of areas 2 and 3, whose tops then follow view's bottom. Index
            // 0 also ends area 1 there; other indexes end area 0 there.
            maxWidth = Math.min((float) (areaView3.getBottom() - areaView3.getMinHeight()), (float) (areaView4.getBottom() - areaView4.getMinHeight()));
            if (bottomBound > maxWidth) {
                bottomBound = maxWidth;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin + layoutParams.height);
            } else {
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin + layoutParams.height);
            }
            layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin + layoutParams.height, areaView3.getBottom());
            layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
            return;
        }
    }

    // Moves the whole box, keeping it inside the margins.
    private void moveBox(float dx, float dy) {
        // Width and height are captured first so that the clamps below shift the box without
        // resizing it. Example: margin 10, left 50, right 250 and dx -100 give left -50, which is
        // clamped to 10, with right 210.
        float right = rightBound;
        float left = leftBound;
        float width = right - left;
        float bottom = bottomBound;
        float top = topBound;
        float height = bottom - top;
        // Only the float bounds change here; neither view nor any neighbour receives new layout
        // params.
        leftBound = left + dx;
        rightBound = right + dx;
        if (leftBound < margin) {
            leftBound = margin;
            rightBound = width + margin;
        }
        // The right clamp runs after the left one, so a box wider than maxWidth - 2 * margin ends
        // flush with the right limit and its left edge falls below margin. The same holds
        // vertically.
        if (rightBound > maxWidth - margin) {
            rightBound = maxWidth - margin;
            leftBound = rightBound - width;
        }
        topBound = top + dy;
        bottomBound = bottom + dy;
        if (topBound < margin) {
            topBound = margin;
            bottomBound = margin + height;
        }
        if (bottomBound > maxHeight - margin) {
            bottomBound = maxHeight - margin;
            topBound = bottomBound - height;
        }
    }

    private void dragBottom(float delta) {
        // Example: top 100, minHeight 50, bottom 180 and delta -60 give 120, which is raised to
        // 150.
        bottomBound += delta;
        if (bottomBound < (topBound + minHeight)) {
            bottomBound = topBound + minHeight;
        }
        // This limit clamp runs second, so near the bottom limit it overrides the minimum height.
        if (bottomBound > (maxHeight - margin)) {
            bottomBound = maxHeight - margin;
        }
        // adjustForEdge may lower bottomBound further to protect the neighbour, and then writes
        // the layout.
        adjustForEdge(3);
    }

    private void dragLeft(float delta) {
        leftBound += delta;
        // The minimum-width clamp runs after the margin floor, so where the two conflict the width
        // wins.
        if (leftBound < margin) {
            leftBound = margin;
        }
        if (leftBound > (rightBound - minWidth)) {
            leftBound = rightBound - minWidth;
        }
        adjustForEdge(0);
    }

    private void dragRight(float delta) {
        rightBound += delta;
        // The margin limit runs after the minimum-width clamp, so near the right limit it wins.
        if (rightBound < (leftBound + minWidth)) {
            rightBound = leftBound + minWidth;
        }
        if (rightBound > (maxWidth - margin)) {
            rightBound = maxWidth - margin;
        }
        adjustForEdge(1);
    }

    private void dragTop(float delta) {
        topBound += delta;
        // The minimum-height clamp runs second, so where it conflicts with the margin floor the
        // height wins.
        if (topBound < margin) {
            topBound = margin;
        }
        if (topBound > (bottomBound - minHeight)) {
            topBound = bottomBound - minHeight;
        }
        adjustForEdge(2);
    }

    /**
     * Converts edge coordinates into margin-based params: leftMargin and topMargin are the start
     * edges, and width and height are the differences, so the area's right edge is leftMargin +
     * width. The area's getters report the new frame only after the next layout pass.
     */
    private void layoutView(AreaView areaView, int leftMargin, int right, int top, int bottom) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) areaView.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = leftMargin;
        layoutParams.width = right - leftMargin;
        layoutParams.height = bottom - top;
        // The area's sync call runs after all four params are set, and then requestLayout
        // schedules the pass that applies them.
        areaView.syncModelFromLayout();
        areaView.requestLayout();
    }

    /**
     * Writes the float bounds into view's params, rounding by adding 0.5 and truncating. Width is
     * rounded from the float difference, not from the rounded edges, so leftMargin + width can be
     * a pixel off the rounded rightBound: left 10.6 and right 20.3 give leftMargin 11 and width
     * 10, so the right edge is 21. Neighbours are therefore aligned to the returned params, not to
     * the bounds.
     */
    private MarginLayoutParams syncViewLayout() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) (((double) topBound) + 0.5d);
        layoutParams.leftMargin = (int) (((double) leftBound) + 0.5d);
        layoutParams.width = (int) ((rightBound - leftBound) + 0.5d);
        layoutParams.height = (int) ((bottomBound - topBound) + 0.5d);
        view.syncModelFromLayout();
        view.requestLayout();
        return layoutParams;
    }

    // Lets the neighbouring areas follow the dragged edge, depending on the layout type.
    private void adjustForEdge(int edge) {
        // edge is 0 for left, 1 for right, 2 for top and 3 for bottom, as passed by the drag
        // methods. With an empty list this returns before syncViewLayout, so view's params are not
        // written and only the float bounds change.
        if (slots.isEmpty()) {
            return;
        }
        // The position of the dragged area within slots. Types 0 and 1 read neighbours relative to
        // it; the other types use it to choose among fixed positions.
        int index = slot.getIndex();
        // A handleType outside 0 to 8 matches no branch, which has the same effect as an empty
        // list.
        if (handleType == 0) {
            adjustEdgesForType0(edge, index);
        } else if (handleType == 1) {
            adjustEdgesForType1(edge, index);
        } else if (handleType == 2) {
            adjustEdgesForType2(edge, index);
        } else if (handleType == 3) {
            adjustEdgesForType3(edge, index);
        } else if (handleType == 4) {
            adjustEdgesForType4(edge, index);
        } else if (handleType == 5) {
            adjustEdgesForType5(edge, index);
        } else if (handleType == 6) {
            adjustEdgesForType6(edge, index);
        } else if (handleType == 7) {
            adjustEdgesForType7(edge, index);
        } else if (handleType == 8) {
            adjustEdgesForType8(edge, index);
        }
    }

    /**
     * Arrangement 7. The left edge always uses area 1 and the right edge always uses area 2; the
     * top and bottom edges choose by index.
     */
    private void adjustEdgesForType7(int edge, int index) {
        AreaView areaView = slots.get(0).getArea();
        AreaView areaView2 = slots.get(1).getArea();
        AreaView areaView3 = slots.get(2).getArea();
        AreaView areaView4 = slots.get(3).getArea();
        float max;
        MarginLayoutParams layoutParams;
        if (edge == 0) {
            max = areaView2.getLeft() + areaView2.getMinWidth();
            if (leftBound < max) {
                leftBound = max;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView2, areaView2.getLeft(), layoutParams.leftMargin, areaView2.getTop(), areaView2.getBottom());
        } else if (edge == 1) {
            max = areaView3.getRight() - areaView3.getMinWidth();
            if (rightBound > max) {
                rightBound = max;
            }
            layoutParams = syncViewLayout();
            layoutView(areaView3, layoutParams.leftMargin + layoutParams.width, areaView3.getRight(), areaView3.getTop(), areaView3.getBottom());
        } else if (edge == 2) {
            // Index 3 takes the larger floor of areas 1 and 2, which both end at view's topMargin.
            // Index 2 or 1 is floored by area 0, which ends there, while area 1 or area 2
            // respectively starts there. Index 0 moves nothing.
            if (index == 3) {
                max = Math.max((float) (areaView2.getTop() + areaView2.getMinHeight()), (float) (areaView3.getTop() + areaView3.getMinHeight()));
            } else {
                max = areaView.getTop() + areaView.getMinHeight();
            }
            if (topBound < max) {
                topBound = max;
            }
            layoutParams = syncViewLayout();
            if (index == 3) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin);
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), areaView3.getTop(), layoutParams.topMargin);
            } else if (index == 2) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), layoutParams.topMargin, areaView2.getBottom());
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
            } else if (index == 1) {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin, areaView3.getBottom());
                layoutView(areaView, areaView.getLeft(), areaView.getRight(), areaView.getTop(), layoutParams.topMargin);
            }
        } else {
            // Index 0 takes the smaller cap of areas 1 and 2, which both start at view's bottom.
            // Index 1 or 2 is capped by area 3, which starts there, while area 2 or area 1
            // respectively ends there.
            if (index == 0) {
                max = Math.min((float) (areaView2.getBottom() - areaView2.getMinHeight()), (float) (areaView3.getBottom() - areaView3.getMinHeight()));
            } else {
                max = areaView4.getBottom() - areaView4.getMinHeight();
            }
            if (bottomBound > max) {
                bottomBound = max;
            }
            layoutParams = syncViewLayout();
            if (index == 0) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), layoutParams.topMargin + layoutParams.height, areaView2.getBottom());
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), layoutParams.topMargin + layoutParams.height, areaView3.getBottom());
            } else if (index == 1) {
                layoutView(areaView3, areaView3.getLeft(), areaView3.getRight(), areaView3.getTop(), layoutParams.topMargin + layoutParams.height);
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
            } else if (index == 2) {
                layoutView(areaView2, areaView2.getLeft(), areaView2.getRight(), areaView2.getTop(), layoutParams.topMargin + layoutParams.height);
                layoutView(areaView4, areaView4.getLeft(), areaView4.getRight(), layoutParams.topMargin + layoutParams.height, areaView4.getBottom());
            }
        }
    }

    @Override
    public void moveHandle(float dx, float dy) {
        // Corner modes apply the horizontal drag before the vertical one, and each runs its own
        // adjustForEdge, so view's params are written twice per move. The second pass still reads
        // neighbour getters from the last completed layout. Mode -1, or any value outside 0 to 8,
        // ignores the move.
        switch (dragMode) {
            case 0:
                moveBox(dx, dy);
                break;
            case 1:
                dragLeft(dx);
                dragTop(dy);
                break;
            case 2:
                dragTop(dy);
                break;
            case 3:
                dragRight(dx);
                dragTop(dy);
                break;
            case 4:
                dragRight(dx);
                break;
            case 5:
                dragRight(dx);
                dragBottom(dy);
                break;
            case 6:
                dragBottom(dy);
                break;
            case 7:
                dragLeft(dx);
                dragBottom(dy);
                break;
            case 8:
                dragLeft(dx);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideHandles() {
        // Notifies every area in slots, not only view.
        for (HandleStateBase handleStateBase : slots) {
            handleStateBase.getArea().onHandlesHidden();
        }
        // Clearing dragMode makes later moveHandle calls do nothing and stops draw from
        // highlighting a handle until hitTest picks one again.
        dragMode = -1;
    }

    @Override
    public void showHandles() {
        // Only view is notified, unlike hideHandles, which reaches every slot.
        view.onHandlesShown();
    }

    @Override
    public void updateBounds() {
        // Each edge is clamped to the margin band on its own; the minimum size is not checked
        // again after clamping.
        leftBound = view.getLeft();
        rightBound = view.getRight();
        topBound = view.getTop();
        bottomBound = view.getBottom();
        if (leftBound < margin) {
            leftBound = margin;
        }
        if (topBound < margin) {
            topBound = margin;
        }
        if (rightBound > maxWidth - margin) {
            rightBound = maxWidth - margin;
        }
        if (bottomBound > maxHeight - margin) {
            bottomBound = maxHeight - margin;
        }
        // The minimum sizes are refreshed on every call, so a constraint changed on the area takes
        // effect on the next call.
        minWidth = view.getMinWidth();
        minHeight = view.getMinHeight();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Starts with no handle, then tests each handle zone in turn and keeps the closest one by
        // distance. Each zone reaches handleSize * 2 outward from the frame and handleSize inward.
        dragMode = -1;
        float minDistance = Float.MAX_VALUE;
        float distance;
        // Touch points are in canvas space, so the offsets are added to the bounds here, just as
        // in draw.
        float left = offsetX + leftBound;
        float top = offsetY + topBound;
        float right = offsetX + rightBound;
        float bottom = offsetY + bottomBound;
        float hMidX = (left + right) / 2;
        float hMidY = (top + bottom) / 2;

        // test top-left handle
        if (x > left - handleSize * 2 && x < left + handleSize && y > top - handleSize * 2 && y < top + handleSize) {
            distance = distance(x, y, left, top);
            if (distance < minDistance) {
                minDistance = distance;
                // A handle is accepted only when its slot flag returns true: isLeft here, then
                // isRight, isCenterX, isDragging, isBottom, isCenterY, isSelected and isTop for
                // the later handles. minDistance is still lowered when the flag is false, so a
                // nearer refused handle stops farther handles from winning, but does not clear a
                // dragMode set earlier.
                if (slot.isLeft())
                    dragMode = 1;
            }
        }

        // test top-right handle
        if (x > right - handleSize && x < right + handleSize * 2 && y > top - handleSize * 2 && y < top + handleSize) {
            distance = distance(x, y, right, top);
            if (distance < minDistance) {
                minDistance = distance;
                if (slot.isRight())
                    dragMode = 3;
            }
        }

        // test bottom-right handle
        if (x > right - handleSize && x < right + handleSize * 2 && y > bottom - handleSize && y < bottom + handleSize * 2) {
            distance = distance(x, y, right, bottom);
            if (distance < minDistance) {
                minDistance = distance;
                if (slot.isCenterX())
                    dragMode = 5;
            }
        }

        // test bottom-left handle
        if (x > left - handleSize * 2 && x < left + handleSize && y > bottom - handleSize && y < bottom + handleSize * 2) {
            distance = distance(x, y, left, bottom);
            if (distance < minDistance) {
                minDistance = distance;
                if (slot.isDragging())
                    dragMode = 7;
            }
        }

        // test top-middle handle
        if (right - left > 100) {
            if (x > left && x < right &&
                    y > top - handleSize * 2 && y < top + handleSize) {
                distance = distance(x, y, hMidX, top);
                if (distance < minDistance) {
                    minDistance = distance;
                    if (slot.isBottom())
                        dragMode = 2;
                }
            }

            // test bottom-middle handle
            if (x > left && x < right &&
                    y > bottom - handleSize && y < bottom + handleSize * 2) {
                distance = distance(x, y, hMidX, bottom);
                if (distance < minDistance) {
                    minDistance = distance;
                    if (slot.isCenterY())
                        dragMode = 6;
                }
            }
        }

        // test left-middle handle
        if (bottom - top > 100) {
            if (y > top && y < bottom &&
                    x > left - handleSize * 2 && x < left + handleSize) {
                distance = distance(x, y, left, hMidY);
                if (distance < minDistance) {
                    minDistance = distance;
                    if (slot.isSelected())
                        dragMode = 8;
                }
            }

            // test right-middle handle
            if (y > top && y < bottom &&
                    x > right - handleSize && x < right + handleSize * 2) {
                distance = distance(x, y, right, hMidY);
                if (distance < minDistance) {
                    minDistance = distance;
                    if (slot.isTop())
                        dragMode = 4;
                }
            }
        }

        // test box-middle handle
        if (x > left && x < right && y > top && y < bottom) {
            distance = distance(x, y, hMidX, hMidY);
            if (distance < minDistance) {
                minDistance = distance;
            }
        }

        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + minDistance);
        // True means moveHandle will act on the chosen handle for the following deltas.
        return dragMode != -1;
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the same offset frame as hitTest, so the drawn handles sit where touches are
        // tested.
        float left = leftBound + offsetX;
        float top = topBound + offsetY;
        float right = rightBound + offsetX;
        float bottom = bottomBound + offsetY;
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;

        // draw edges
        drawEdge(canvas, left, top, right, top);
        drawEdge(canvas, right, top, right, bottom);
        drawEdge(canvas, right, bottom, left, bottom);
        drawEdge(canvas, left, bottom, left, top);

        // draw corner handles
        drawCornerHandle(canvas, left, top);
        drawCornerHandle(canvas, right, top);
        drawCornerHandle(canvas, right, bottom);
        drawCornerHandle(canvas, left, bottom);

        // draw mid point indicators
        if (right - left > 100) {
            if (slot.isBottom()) {
                drawCenterHandle(canvas, centerX, top);
            }
            if (slot.isCenterY())
                drawCenterHandle(canvas, centerX, bottom);
        }
        if (bottom - top > 100) {

            if (slot.isSelected()) {
                drawCenterHandle(canvas, left, centerY);
            }
            if (slot.isTop()) {
                drawCenterHandle(canvas, right, centerY);
            }
        }

        // drawing handle with handleColor
        if (dragMode > 0) {
            float dx, dy;
            switch (dragMode) {
                case 1:
                    dx = left;
                    dy = top;
                    break;
                case 3:
                    dx = right;
                    dy = top;
                    break;
                case 5:
                    dx = right;
                    dy = bottom;
                    break;
                case 7:
                    dx = left;
                    dy = bottom;
                    break;
                case 2:
                    dx = centerX;
                    dy = top;
                    break;
                case 6:
                    dx = centerX;
                    dy = bottom;
                    break;
                case 8:
                    dx = left;
                    dy = centerY;
                    break;
                case 4:
                    dx = right;
                    dy = centerY;
                    break;
                default:
                    dx = 0;
                    dy = 0;
                    break;
            }

            // The paint keeps handleColor after this call, and the highlight is a circle of radius
            // 100 centred on the active handle.
            paint.setColor(handleColor);
            canvas.drawCircle(dx, dy, 100, paint);
        }
    }
}
