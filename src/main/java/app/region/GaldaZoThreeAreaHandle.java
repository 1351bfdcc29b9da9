/*
 * Resizes one area of a three-area layout and keeps its neighbours attached to the edges they
 * share with it. The constructor takes the item's state as the layout type and reads the area's
 * rectangle into left/top/right/bottom. hitTest picks an active mode from the nearest enabled
 * handle, and moveHandle routes each drag delta to per-edge drag methods. Each of these clamps its
 * edge and calls applyAdjustment, which dispatches on layout type to an adjust method that limits
 * the edge by neighbour minimum sizes, writes this area's params and re-places neighbours from
 * them. draw renders the rectangle, its handles and the active mode.
 */
package app.region;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

import java.util.List;

public class GaldaZoThreeAreaHandle extends ResizeHandleBase {

    /**
     * Areas of the layout in position order; the adjust methods read neighbours by fixed positions
     * 0–2 or by currentIndex ± 1, so the list needs the entries those lookups reach.
     */
    private List<HandleStateBase> items;
    /**
     * Area being dragged; its flags decide which handles are drawn and which a touch can activate,
     * and its index picks which neighbour an edge drag moves.
     */
    private HandleStateBase item;
    /**
     * Working rectangle in parent coordinates, kept as floats so small drag deltas accumulate
     * between the rounded layout writes.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;
    /**
     * Minimum size of the dragged area, refreshed by updateBounds and used as the inner limit of
     * every edge drag.
     */
    private float minWidth;
    private float minHeight;

    private AreaView view;
    /**
     * Fixed at construction from the item's state; applyAdjustment picks one adjust method for
     * values 0–5 and lays nothing out for any other value.
     */
    private int layoutType;
    // 0: 整体移动; 1-8: 从左上角开始顺时针的控制点; -1: 无
    private int activeMode;

    public GaldaZoThreeAreaHandle(HandleStateBase currentItem, List<HandleStateBase> areaList) {
        item = currentItem;
        // Read once here; later state changes on the item alter its handle flags but not the
        // layout type used for adjustments.
        layoutType = currentItem.getState();
        items = areaList;
        view = currentItem.getArea();
        // Runs after view is assigned because it reads that area's bounds and minimum size.
        updateBounds();
    }

    // 布局类型 0：调整左右相邻区块的共享边
    private void adjustColumnEdge(int activeEdgeIndex, int currentIndex) {
        AreaView itemView;
        float adjustedX;
        switch (activeEdgeIndex) {
            // Right edge dragged: the next item sits on the right and keeps at least its minimum
            // width, e.g. neighbour right 1000 and minimum width 200 cap right at 800; the
            // neighbour's left then becomes this area's rounded leftMargin + width, so both share
            // one pixel edge.
            case 1:
                itemView = items.get(currentIndex + 1).getArea();
                adjustedX = itemView.getRight() - itemView.getMinWidth();
                if (right > adjustedX) {
                    right = adjustedX;
                }
                // Must run after the clamp so the returned params, and the neighbour edge taken
                // from them, reflect the limited value.
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();
                layoutView(itemView, newLP.leftMargin + newLP.width,
                        itemView.getRight(), itemView.getTop(), itemView.getBottom());
                break;
            // Left edge and, through default, top and bottom drags land here: the previous item
            // keeps its minimum width and its right edge follows this area's leftMargin; the
            // lookup needs currentIndex of at least 1.
            case 0:
            default:
                itemView = items.get(currentIndex - 1).getArea();
                adjustedX = itemView.getLeft() + itemView.getMinWidth();
                if (left < adjustedX) {
                    left = adjustedX;
                }
                ViewGroup.MarginLayoutParams lp = updateHandleLayout();

                layoutView(itemView,itemView.getLeft(), lp.leftMargin, itemView.getTop(), itemView.getBottom());
                break;
        }
    }

    // 调整行排列的拖动线。 上下两个区块
    private void adjustRowEdge(int activeEdgeIndex, int currentIndex) {
        AreaView itemView;
        float adjustedY;
        switch (activeEdgeIndex) {
            // Bottom edge dragged: the next item lies below, so bottom is capped at its bottom
            // minus its minimum height and its top moves to this area's topMargin + height.
            case 3:
                itemView = items.get(currentIndex + 1).getArea();
                adjustedY = itemView.getBottom() - itemView.getMinHeight();
                if (bottom > adjustedY) {
                    bottom = adjustedY;
                }
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();
                layoutView(itemView, itemView.getLeft(), itemView.getRight(),
                        newLP.topMargin + newLP.height, itemView.getBottom());
                break;
            // Top edge and, through default, left and right drags: the previous item above keeps
            // its minimum height and its bottom follows this area's topMargin.
            case 2:
            default:
                itemView = items.get(currentIndex - 1).getArea();
                adjustedY = itemView.getTop() + itemView.getMinHeight();
                if (top < adjustedY) {
                    top = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp = updateHandleLayout();

                layoutView(itemView,itemView.getLeft(), itemView.getRight(), itemView.getTop(), lp.topMargin);
                break;
        }
    }


    // 布局类型 5：按拖动的边调整三个区块
    private void adjustSideLayout(int activeEdgeIndex, int currentIndex) {
        // Roles by position in layout type 5: items[1] and items[2] border the right edge,
        // items[0] the left edge, and items[1] and items[2] also border the top and bottom edges
        // respectively.
        AreaView topView = items.get(0).getArea();
        AreaView bottomView = items.get(1).getArea();
        AreaView sideView = items.get(2).getArea();
        float adjustedX;
        float adjustedY;
        switch (activeEdgeIndex) {
            case 1:
                // 进行对比， 取更小的作为可移动半径
                adjustedX = sideView.getRight() - sideView.getMinWidth();

                float minAdjustX2 = bottomView.getRight() - bottomView.getMinWidth();
                // Both areas on the right get their left edge moved, so the tighter of the two
                // limits wins, e.g. limits 700 and 800 give a cap of 700.
                adjustedX = adjustedX > minAdjustX2 ? minAdjustX2 : adjustedX;
                if (right > adjustedX) {
                    right = adjustedX;
                }
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();


                layoutView(bottomView, newLP.leftMargin + newLP.width, bottomView.getRight(),
                        bottomView.getTop(), bottomView.getBottom());
                layoutView(sideView, newLP.leftMargin + newLP.width, sideView.getRight(),
                        sideView.getTop(), sideView.getBottom());
                break;
            case 0:
                adjustedX = topView.getLeft() + topView.getMinWidth();
                if (left < adjustedX) {
                    left = adjustedX;
                }
                ViewGroup.MarginLayoutParams lp1 = updateHandleLayout();
                // Dragging index 1 moves items[2]'s left edge with it; any other index moves
                // items[1]'s, while items[0]'s right edge follows in both cases.
                if (currentIndex == 1) {
                    layoutView(sideView,lp1.leftMargin, sideView.getRight(), sideView.getTop(), sideView.getBottom());
                } else {
                    layoutView(bottomView,lp1.leftMargin, bottomView.getRight(), bottomView.getTop(), bottomView.getBottom());
                }
                layoutView(topView,topView.getLeft(), lp1.leftMargin, topView.getTop(), topView.getBottom());
                break;
            case 2:
                // Top edge: items[1] keeps its top and minimum height and its bottom is set to
                // this area's topMargin.
                adjustedY = bottomView.getTop() + bottomView.getMinHeight();
                if (top < adjustedY) {
                    top = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp3 = updateHandleLayout();
                layoutView(bottomView, bottomView.getLeft(), bottomView.getRight(), bottomView.getTop(), lp3.topMargin);
                break;
            case 3:
            default:
                // Bottom edge, and any other edge index: items[2] keeps its bottom and minimum
                // height, and its top moves to this area's topMargin + height.
                adjustedY = sideView.getBottom() - sideView.getMinHeight();

                if (bottom > adjustedY) {
                    bottom = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp4 = updateHandleLayout();

                layoutView(sideView, sideView.getLeft(), sideView.getRight(),
                        lp4.topMargin + lp4.height, sideView.getBottom());
                break;
        }
    }



    /**
     * Layout type 2: items[0] and items[1] meet left to right and both sit on items[2]'s top edge,
     * so a top drag moves both their bottoms and a bottom drag moves items[2]'s top plus the other
     * upper area's bottom.
     */
    private void adjustBottomLayout(int activeEdgeIndex, int currentIndex) {
        AreaView leftView = items.get(0).getArea();
        AreaView rightView = items.get(1).getArea();
        AreaView bottomView = items.get(2).getArea();

        float adjustedX;
        float adjustedY;
        switch (activeEdgeIndex) {
            case 1:
                adjustedX = rightView.getRight() - rightView.getMinWidth();
                if (right > adjustedX) {
                    right = adjustedX;
                }
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();
                layoutView(rightView, newLP.leftMargin + newLP.width,
                        rightView.getRight(), rightView.getTop(), rightView.getBottom());
                break;
            case 0:
                adjustedX = leftView.getLeft() + leftView.getMinWidth();
                if (left < adjustedX) {
                    left = adjustedX;
                }
                ViewGroup.MarginLayoutParams lp = updateHandleLayout();

                layoutView(leftView,leftView.getLeft(), lp.leftMargin, leftView.getTop(), leftView.getBottom());
                break;
            case 2:
                // 取两者中更大的值作为下限
                adjustedY = leftView.getTop() + leftView.getMinHeight();
                float adjustedY2 = rightView.getTop() + rightView.getMinHeight();

                // Both upper areas get their bottom set to this top, so the larger lower limit
                // wins, e.g. 0 + 150 and 0 + 200 give a floor of 200.
                adjustedY = adjustedY > adjustedY2 ? adjustedY : adjustedY2;
                if (top < adjustedY) {
                    top = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp3 = updateHandleLayout();

                layoutView(leftView,leftView.getLeft(), leftView.getRight(), leftView.getTop(), lp3.topMargin);
                layoutView(rightView,rightView.getLeft(), rightView.getRight(), rightView.getTop(), lp3.topMargin);
                break;
            case 3:
            default:
                adjustedY = bottomView.getBottom() - bottomView.getMinHeight();
                if (bottom > adjustedY) {
                    bottom = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp4 = updateHandleLayout();
                // Dragging index 0 moves items[1]'s bottom; any other index moves items[0]'s, and
                // items[2]'s top follows either way.
                if (currentIndex == 0) {
                    layoutView(rightView, rightView.getLeft(), rightView.getRight(), rightView.getTop(), lp4.topMargin + lp4.height);
                } else {
                    layoutView(leftView, leftView.getLeft(), leftView.getRight(), leftView.getTop(), lp4.topMargin + lp4.height);
                }
                layoutView(bottomView, bottomView.getLeft(), bottomView.getRight(), lp4.topMargin + lp4.height, bottomView.getBottom());
                break;
        }
    }

    /**
     * Layout type 3: items[0] spans above items[1] and items[2], which meet left to right, so a
     * bottom drag moves both lower tops and a top drag moves items[0]'s bottom and the other lower
     * area's top.
     */
    private void adjustTopLayout(int activeEdgeIndex, int currentIndex) {
        AreaView topView = items.get(0).getArea();
        AreaView leftView = items.get(1).getArea();
        AreaView rightView = items.get(2).getArea();
        float adjustedX;
        float adjustedY;
        switch (activeEdgeIndex) {
            case 1:
                adjustedX = rightView.getRight() - rightView.getMinWidth();
                if (right > adjustedX) {
                    right = adjustedX;
                }
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();
                layoutView(rightView, newLP.leftMargin + newLP.width,
                        rightView.getRight(), rightView.getTop(), rightView.getBottom());
                break;
            case 0:
                adjustedX = leftView.getLeft() + leftView.getMinWidth();
                if (left < adjustedX) {
                    left = adjustedX;
                }
                ViewGroup.MarginLayoutParams lp = updateHandleLayout();

                layoutView(leftView,leftView.getLeft(), lp.leftMargin, leftView.getTop(), leftView.getBottom());
                break;
            case 2:
                adjustedY = topView.getTop() + topView.getMinHeight();
                if (top < adjustedY) {
                    top = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp3 = updateHandleLayout();

                // Dragging index 1 moves items[2]'s top; any other index moves items[1]'s.
                if (currentIndex == 1) {
                    layoutView(rightView, rightView.getLeft(), rightView.getRight(), lp3.topMargin, rightView.getBottom());
                } else {
                    layoutView(leftView, leftView.getLeft(), leftView.getRight(), lp3.topMargin, leftView.getBottom());
                }
                layoutView(topView,topView.getLeft(), topView.getRight(), topView.getTop(), lp3.topMargin);
                break;
            case 3:
            default:
                float adjustedY1 = leftView.getBottom() - leftView.getMinHeight();

                float adjustedY2 = rightView.getBottom() - rightView.getMinHeight();

                // Both lower areas take this bottom as their top, so the smaller cap wins to keep
                // each at its minimum height.
                float adjustedY3 = adjustedY1 > adjustedY2 ? adjustedY2 : adjustedY1;

                if (bottom > adjustedY3) {
                    bottom = adjustedY3;
                }
                ViewGroup.MarginLayoutParams lp4 = updateHandleLayout();
                layoutView(leftView, leftView.getLeft(), leftView.getRight(), lp4.topMargin + lp4.height, leftView.getBottom());
                layoutView(rightView, rightView.getLeft(), rightView.getRight(), lp4.topMargin + lp4.height, rightView.getBottom());
                break;
        }
    }

    // 布局类型 4：按拖动的边调整三个区块
    private void adjustMixedLayout(int activeEdgeIndex, int currentIndex) {
        // Roles by position: items[0] sits above items[2], both left of items[1], so horizontal
        // drags move that shared vertical edge and vertical drags move the edge between items[0]
        // and items[2].
        AreaView topView = items.get(0).getArea();
        AreaView bottomView = items.get(1).getArea();
        AreaView sideView = items.get(2).getArea();
        float adjustedX;
        float adjustedY;
        switch (activeEdgeIndex) {
            case 1:
                adjustedX = bottomView.getRight() - bottomView.getMinWidth();
                if (right > adjustedX) {
                    right = adjustedX;
                }
                ViewGroup.MarginLayoutParams newLP =  updateHandleLayout();

                // Dragging index 0 carries items[2]'s right edge along; any other index carries
                // items[0]'s.
                if (currentIndex == 0) {
                    layoutView(sideView, sideView.getLeft(), newLP.leftMargin + newLP.width, sideView.getTop(), sideView.getBottom());
                } else {
                    layoutView(topView, topView.getLeft(), newLP.leftMargin + newLP.width, topView.getTop(), topView.getBottom());
                }
                layoutView(bottomView, newLP.leftMargin + newLP.width, bottomView.getRight(),
                        bottomView.getTop(), bottomView.getBottom());
                break;
            case 0:
                // 进行对比， 取两者中更大的值作为下限
                float adjustedX1 = topView.getLeft() + topView.getMinWidth();

                float adjustedX2 = sideView.getLeft() + sideView.getMinWidth();
                // Both left-hand areas end at this left edge, so the larger floor wins, e.g. 0 +
                // 300 and 0 + 250 give 300.
                adjustedX =  adjustedX2 > adjustedX1 ? adjustedX2 : adjustedX1;
                if (left < adjustedX) {
                    left = adjustedX;
                }
                ViewGroup.MarginLayoutParams lp =  updateHandleLayout();
                layoutView(sideView, sideView.getLeft(), lp.leftMargin, sideView.getTop(), sideView.getBottom());
                layoutView(topView, topView.getLeft(), lp.leftMargin, topView.getTop(), topView.getBottom());
                break;
            case 2:
                adjustedY = topView.getTop() + topView.getMinHeight();
                if (top < adjustedY) {
                    top = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp3 = updateHandleLayout();
                layoutView(topView, topView.getLeft(), topView.getRight(), topView.getTop(), lp3.topMargin);
                break;
            case 3:
            default:
                adjustedY = sideView.getBottom() - sideView.getMinHeight();
                if (bottom > adjustedY) {
                    bottom = adjustedY;
                }
                ViewGroup.MarginLayoutParams lp4 = updateHandleLayout();
                layoutView(sideView, sideView.getLeft(), sideView.getRight(),
                        lp4.topMargin + lp4.height, sideView.getBottom());
                break;
        }
    }

    // 调整单个view的layout
    private void layoutView(AreaView itemView, int left, int right, int top, int bottom) {
        // Writes integer edges into the area's own params, so the area must use MarginLayoutParams
        // or the cast throws; width and height come from the edge differences.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        lp.topMargin = top; //区块所在边距顶部位置
        lp.leftMargin = left; //区块所在边距左边位置
        lp.width = (right - left); //区块的宽度
        lp.height = (bottom - top); //区块的高度
        // The model is synced after the params are written so it sees the new values, then a
        // layout pass is requested.
        itemView.syncModelFromLayout();
        itemView.requestLayout();
    }

    // 按四个点，更新当前item的layout
    private ViewGroup.MarginLayoutParams updateHandleLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adding 0.5 then truncating rounds non-negative values to nearest. Width is rounded from
        // the difference, so leftMargin + width can miss rounded right by one: left 10.4 and right
        // 20.6 give leftMargin 10, width 10, ending at 20; neighbours are placed from these
        // params, keeping shared edges exact.
        lp.topMargin = (int) (top + 0.5); //区块所在边距顶部位置
        lp.leftMargin = (int) (left + 0.5); //区块所在边距左边位置
        lp.width = (int) ((right - left) + 0.5); //区块的宽度
        lp.height = (int) ((bottom - top) + 0.5); //区块的高度
        view.syncModelFromLayout();
        view.requestLayout();
        // Returns the area's own params object so callers read the rounded edges just written.
        return lp;
    }

    // 根据布局的类型，更新item的layout
    private void applyAdjustment(int activeEdgeIndex) {
        // With no items nothing is laid out, not even this area.
        if (items.isEmpty()) return;
        int currentIndex = item.getIndex();
        if (layoutType == 0) {
            adjustColumnEdge(activeEdgeIndex, currentIndex);
        } else if (layoutType == 1) {
            adjustRowEdge(activeEdgeIndex,currentIndex);
        }else if (layoutType == 2) {
            adjustBottomLayout(activeEdgeIndex, currentIndex);
        } else if (layoutType == 3) {
            adjustTopLayout(activeEdgeIndex, currentIndex);
        }else if (layoutType == 4) {
            adjustMixedLayout(activeEdgeIndex, currentIndex);
        } else if (layoutType == 5) {
            adjustSideLayout(activeEdgeIndex, currentIndex);
        }
    }

    private void dragBottom(float dy) {
        // Edge index 3 is the bottom in the adjust switches. The parent bound is applied last and
        // wins over minimum height: maxHeight 1000, margin 20, top 900 and minHeight 150 give
        // 1050, then 980.
        bottom += dy;
        if (bottom < top + minHeight) {
            bottom = top + minHeight;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
        }
        applyAdjustment(3);
    }

    private void dragLeft(float dx) {
        // The right - minWidth limit comes last, so it wins over the margin when the area cannot
        // fit.
        left += dx;
        if (left < margin) {
            left = margin;
        }
        if (left > right - minWidth) {
            left = right - minWidth;
        }
        applyAdjustment(0);
    }

    private void dragRight(float dx) {
        // Minimum width first, then the parent bound, which wins when both conflict.
        right += dx;
        if (right < left + minWidth) {
            right = left + minWidth;
        }
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
        }
        applyAdjustment(1);
    }

    private void dragTop(float dy) {
        // Edge index 2; the bottom - minHeight limit comes last and wins over the margin.
        top += dy;
        if (top < margin) {
            top = margin;
        }
        if (top > bottom - minHeight) {
            top = bottom - minHeight;
        }
        applyAdjustment(2);
    }

    private void dragWhole(float dx, float dy) {
        // Size is captured before shifting so each clamp slides the rectangle without resizing it;
        // only the stored edges change, as this method lays nothing out.
        float w = right - left;
        float h = bottom - top;
        left += dx;
        right += dx;

        if (left < margin) {
            left = margin;
            right = margin + w;
        }
        // Checked after the left clamp, so if the area is wider than the space between margins the
        // right bound wins and left ends below margin.
        if (right > maxWidth - margin) {
            right = maxWidth - margin;
            left = right - w;
        }

        top += dy;
        bottom += dy;
        if (top < margin) {
            top = margin;
            bottom = margin + h;
        }
        if (bottom > maxHeight - margin) {
            bottom = maxHeight - margin;
            top = bottom - h;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Edges are kept in parent coordinates; the offsets map them to canvas coordinates.
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float centerX = (l + r) / 2.0f;
        float centerY = (t + b) / 2.0f;

        //top edge
        drawEdge(canvas, l, t, r, t);
        //right edge
        drawEdge(canvas, r, t, r, b);
        //bottom edge
        drawEdge(canvas, r, b, l, b);
        //left edge
        drawEdge(canvas, l, b, l, t);

        drawCornerHandle(canvas, l, t);
        drawCornerHandle(canvas, r, t);
        drawCornerHandle(canvas, r, b);
        drawCornerHandle(canvas, l, b);

        // Edge-centre handles appear only on edges longer than 100, chosen by the same item flags
        // hitTest checks for modes 2, 6, 8 and 4.
        if (r - l > 100) {
            if (item.isBottom()) {
                drawCenterHandle(canvas, centerX, t);
            }
            if (item.isCenterY()) {
                drawCenterHandle(canvas, centerX, b);
            }
        }

        if (b - t > 100) {
            if (item.isSelected()) {
                drawCenterHandle(canvas, l, centerY);
            }
            if (item.isTop()) {
                drawCenterHandle(canvas, r, centerY);
            }
        }

        // Marks the active handle with a radius-100 circle; modes 0 and -1 draw none, and
        // positions follow the clockwise numbering from the top-left corner.
        if (activeMode > 0) {
            float x = 0;
            float y = 0;
            switch (activeMode) {
                case 1:
                    x = l;
                    y = t;
                    break;
                case 2:
                    x = centerX;
                    y = t;
                    break;
                case 3:
                    x = r;
                    y = t;
                    break;
                case 8:
                    x = l;
                    y = centerY;
                    break;
                case 4:
                    x = r;
                    y = centerY;
                    break;
                case 5:
                    x = r;
                    y = b;
                    break;
                case 6:
                    x = centerX;
                    y = b;
                    break;
                case 7:
                    x = l;
                    y = b;
                    break;
            }
            paint.setColor(handleColor);
            canvas.drawCircle(x, y, 100, paint);
        }
    }

    @Override
    public void updateBounds() {
        // Reloads the rectangle from the area's current bounds and clamps it inside the margins;
        // minimum size is not enforced here.
        left = view.getLeft();
        right = view.getRight();
        top = view.getTop();
        bottom = view.getBottom();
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
    public void hideHandles() {
        // Every area in the layout rescales its content, not only the dragged one.
        for (HandleStateBase item : items) {
            item.getArea().rescaleContent();
        }
        // Clearing the mode makes moveHandle ignore deltas until the next successful hitTest.
        activeMode = -1;
    }

    @Override
    public void showHandles() {
        view.clearWidget();
    }

    @Override
    public void moveHandle(float dx, float dy) {
        // Corner modes call two edge drags, each running applyAdjustment, so one corner move lays
        // out twice, horizontal edge first; -1 and unknown modes are ignored.
        switch (activeMode) {
            case 0:
                dragWhole(dx, dy);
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
            case 8:
                dragLeft(dx);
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
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Reset first so a touch that misses every enabled handle returns false.
        activeMode = -1;
        boolean move = false;
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        float centerX = (l + r) / 2.0f;
        float centerY = (t + b) / 2.0f;

        float minDistance = Float.MAX_VALUE;
        float d;

        // Each zone reaches twice handleSize outside the edge and handleSize inside, e.g.
        // handleSize 30 and l 100 give x between 40 and 130. The nearest handle point wins; a
        // nearer zone whose flag is false still lowers minDistance but leaves the earlier mode
        // set.
        if (x > l - 2 * handleSize && x < l + handleSize && y > t - 2 * handleSize && y < t + handleSize) {
            d = distance(x, y, l, t);
            if (d < minDistance) {
                if (item.isLeft()) {
                    activeMode = 1;
                }
                minDistance = d;
            }
        }
        if (x > r - handleSize && x < r + 2 * handleSize && y > t - 2 * handleSize && y < t + handleSize) {
            d = distance(x, y, r, t);
            if (d < minDistance) {
                if (item.isRight()) {
                    activeMode = 3;
                }
                minDistance = d;
            }
        }
        if (x > r - handleSize && x < r + 2 * handleSize && y > b - handleSize && y < b + 2 * handleSize) {
            d = distance(x, y, r, b);
            if (d < minDistance) {
                if (item.isCenterX()) {
                    activeMode = 5;
                }
                minDistance = d;
            }
        }
        if (x > l - 2 * handleSize && x < l + handleSize && y > b - handleSize && y < b + 2 * handleSize) {
            d = distance(x, y, l, b);
            if (d < minDistance) {
                if (item.isDragging()) {
                    activeMode = 7;
                }
                minDistance = d;
            }
        }

        if (r - l > 100) {
            if (x > l && x < r && y > t - 2 * handleSize && y < t + handleSize) {
                d = distance(x, y, centerX, t);
                if (d < minDistance) {
                    if (item.isBottom()) {
                        activeMode = 2;
                    }
                    minDistance = d;
                }
            }
            if (x > l && x < r && y > b - handleSize && y < b + 2 * handleSize) {
                d = distance(x, y, centerX, b);
                if (d < minDistance) {
                    if (item.isCenterY()) {
                        activeMode = 6;
                    }
                    minDistance = d;
                }
            }
        }

        if (b - t > 100) {
            if (y > t && y < b && x > l - 2 * handleSize && x < l + handleSize) {
                d = distance(x, y, l, centerY);
                if (d < minDistance) {
                    if (item.isSelected()) {
                        activeMode = 8;
                    }
                    minDistance = d;
                }
            }
            if (y > t && y < b && x > r - handleSize && x < r + 2 * handleSize) {
                d = distance(x, y, r, centerY);
                if (d < minDistance) {
                    if (item.isTop()) {
                        activeMode = 4;
                    }
                    minDistance = d;
                }
            }
        }

        // A touch inside the area only lowers minDistance for the log; it never sets mode 0, so
        // whole-area moves are not started here.
        if (x > l && x < r && y > t && y < b) {
            d = distance(x, y, centerX, centerY);
            if (d < minDistance) {
                minDistance = d;
            }
        }
        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + minDistance);
        // True exactly when a handle mode from 1 to 8 was chosen.
        if (activeMode != -1) {
            move = true;
        }
        return move;
    }
}
