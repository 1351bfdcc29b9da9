/*
 * Lets the user resize one area of a multi-area layout and keeps the neighbouring areas' shared
 * edges in step. hitTest picks the handle nearest the touch (four corners and four edge midpoints)
 * and stores it in activeEdge. onDrag then moves the matching edges of the float bounds held in
 * left, right, top and bottom, clamped to the margins and the minimum sizes. Each edge move calls
 * onEdgeDragged, which dispatches on the layout mode to a resize method. That method caps the edge
 * so the neighbour keeps its minimum size, writes this frame's layout params, and moves the
 * neighbour's shared edge to the same rounded pixel. draw paints the outline, handles and
 * highlight from those same fields shifted by offsetX and offsetY.
 */
package galdazo;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

import java.util.List;

public class GaldaZoThreeAreaHandle extends TouchableHandle {

    /**
     * Handle codes run clockwise from 1 at the top-left corner: 2 top middle, 3 top-right, 4 right
     * middle, 5 bottom-right, 6 bottom middle, 7 bottom-left, 8 left middle; -1 means none, and
     * onDrag treats 0 as a move of the whole area.
     */
    private int activeEdge; //拖动的边的id
    /**
     * State of the area this handle edits: its index gives the layout mode, its state gives the
     * area's position in that mode, and its enabled flags gate which handles hitTest may pick.
     */
    private HandleState slot;
    /**
     * Every area of the layout in position order; the resize methods read neighbours by the fixed
     * positions 0 to 2 or by this area's state plus or minus one.
     */
    private List<HandleState> slots;
    /**
     * Smallest size this area may shrink to, read from its view in updateBounds.
     */
    private float minWidth;
    private float minHeight;
    /**
     * Copied from the slot's index once in the constructor, so a later change to that index does
     * not reach onEdgeDragged.
     */
    private int layoutMode;
    /**
     * Working bounds in parent coordinates without offsetX/offsetY; drags change them and
     * syncFrameParams writes them back to the view.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;
    private AreaView frameView;

    /**
     * updateBounds must run after frameView is assigned, since it reads that view's edges and
     * minimum sizes.
     */
    public GaldaZoThreeAreaHandle(HandleState handleState,List<HandleState> slots) {
        this.slot = handleState;
        this.layoutMode = this.slot.getIndex(); //布局模式
        this.slots = slots; //all frame
        this.frameView = this.slot.getView();

        updateBounds();
    }


    /**
     * 获取区域的边界及放大缩小边界限制
     */
    @Override
    public void updateBounds() {

        // Starts from the view's laid-out edges and pulls each one inside the margin band of the
        // maxWidth by maxHeight area; each edge is clamped on its own, so the area can shrink. For
        // example, with margin 20 and maxWidth 1000, a right edge of 995 becomes 980.
        this.left = frameView.getLeft();
        this.right = frameView.getRight();
        this.top = frameView.getTop();
        this.bottom = frameView.getBottom();

        if(this.left < margin)
            this.left = margin;
        if(this.top < margin)
            this.top = margin;
        if(this.right > maxWidth - margin)
            this.right = maxWidth - margin;
        if(this.bottom > maxHeight - margin)
            this.bottom = maxHeight - margin;

        this.minWidth = frameView.getMinWidth();
        this.minHeight = frameView.getMinHeight();
    }

    @Override
    public void beginDrag() {
        // Clamps every area's view, not just this one, since an edge drag can also rewrite the
        // neighbours.
        for (HandleState slot : this.slots) {
            slot.getView().clampToProgram();
        }

        // Clears the picked handle, so onDrag does nothing until hitTest picks one again.
        activeEdge = -1;
    }

    @Override
    public void endDrag() {
        // Only this area's view is clamped when a drag ends, while beginDrag clamped all of them.
        frameView.clampToProgram();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Each handle's box reaches 2*hitRadius outward and hitRadius inward, and among the boxes
        // that contain the touch, the handle nearest its point wins. Example: with bounds
        // 100,100,400,300, zero offsets and hitRadius 30, a touch at (95,98) lies in the top-left
        // box (x and y between 40 and 130) at a distance of about 5.4, so activeEdge becomes 1.
        activeEdge = -1;

        float blockLeft = left + offsetX;
        float blockTop = top + offsetY;
        float blockRight = right + offsetX;
        float blockBottom = bottom + offsetY;
        float midX = (blockLeft + blockRight) / 2.0F;
        float midY = (blockTop + blockBottom) / 2.0F;
        float minDistance = Float.MAX_VALUE;

        if(x > (blockLeft - hitRadius * 2) && (x < (blockLeft + hitRadius))
                && y > (blockTop - hitRadius * 2) && (y < (blockTop + hitRadius))) {
            float dis = distance(x, y, blockLeft, blockTop);
            // This holds for any finite distance, so the top-left corner is taken whenever the
            // touch lies in its box and its flag is on.
            if(dis < Float.MAX_VALUE) {
                if(slot.isTopLeftEnabled())
                    activeEdge = 1; //左上角区域
                // minDistance is lowered even when the handle is disabled, so a nearer disabled
                // handle leaves activeEdge at the earlier choice and blocks any farther handle
                // checked after it.
                minDistance = dis;
            }
        }

        if((x > (blockRight - hitRadius)) && (x < (blockRight + hitRadius * 2))
                && y > (blockTop - hitRadius * 2) && (y < (blockTop + hitRadius))) {
            float dis = distance(x, y, blockRight, blockTop);
            if(dis < minDistance) {
                if(slot.isTopRightEnabled())
                    activeEdge = 3; //右上角区域
                minDistance = dis;
            }
        }

        if((x > (blockRight - hitRadius)) && (x < (blockRight + hitRadius * 2))
                && y > (blockBottom - hitRadius) && (y < (blockBottom + hitRadius * 2))) {
            float dis = distance(x, y, blockRight, blockBottom);
            if(dis < minDistance) {
                if(slot.isBottomRightEnabled())
                    activeEdge = 5; //右下角区域
                minDistance = dis;
            }
        }

        if((x > (blockLeft - hitRadius * 2)) && (x < (blockLeft + hitRadius))
                && y > (blockBottom - hitRadius) && (y < (blockBottom + hitRadius * 2))) {
            float dis = distance(x, y, blockLeft, blockBottom);
            if(dis < minDistance) {
                if(slot.isBottomLeftEnabled())
                    activeEdge = 7; //左下角区域
                minDistance = dis;
            }
        }

        // The top and bottom middle handles are only considered when the area is wider than 100,
        // the same rule draw uses to show them.
        if(blockRight - blockLeft > 100.0F)
        {
            if(x > blockLeft && x < blockRight &&
                    y > (blockTop - hitRadius * 2) && (y < (blockTop + hitRadius))) {
                float dis = distance(x, y, midX, blockTop);
                if(dis < minDistance) {
                    if(slot.isTopMiddleEnabled())
                        activeEdge = 2; //上方中点区域
                    minDistance = dis;
                }
            }

            if(x > blockLeft && x < blockRight &&
                    y > (blockBottom - hitRadius) && (y < (blockBottom + hitRadius * 2))) {
                float dis = distance(x, y, midX, blockBottom);
                if(dis < minDistance) {
                    if(slot.isBottomMiddleEnabled())
                        activeEdge = 6; //下方中点区域
                    minDistance = dis;
                }
            }
        }

        // The same 100 rule, applied to the height, governs the left and right middle handles.
        if(blockBottom - blockTop > 100.0F)
        {
            if(y > blockTop && y < blockBottom &&
                    x > (blockLeft - hitRadius * 2) && (x < (blockLeft + hitRadius))) {
                float dis = distance(x, y, blockLeft, midY);
                if(dis < minDistance) {
                    if(slot.isLeftMiddleEnabled())
                        activeEdge = 8; //左边中点区域
                    minDistance = dis;
                }
            }

            if(y > blockTop && y < blockBottom &&
                    x > (blockRight - hitRadius) && (x < (blockRight + hitRadius * 2))) {
                float dis = distance(x, y, blockRight, midY);
                if(dis < minDistance) {
                    if(slot.isRightMiddleEnabled())
                        activeEdge = 4; //右边中点区域
                    minDistance = dis;
                }
            }
        }

        //中间区域只记录距离，不设置拖动的边
        if(x > blockLeft && x < blockRight && y > blockTop && y < blockBottom)
        {
            // The interior only lowers minDistance for the log line below; it is checked last and
            // never sets activeEdge.
            float dis = distance(x, y, midX, midY);
            if(dis < minDistance) {
                minDistance = dis;
            }
        }

        Log.d("GaldaZoHandle", "onTouchDown::min distance of valid point: " + minDistance);
        // True only when an enabled handle won, so a touch in the interior alone returns false.
        return activeEdge != -1;
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the same offset shift as hitTest, so the drawn handles sit where touches are
        // tested.
        float left = this.left + offsetX;
        float top = this.top + offsetY;
        float right = this.right + offsetX;
        float bottom = this.bottom + offsetY;
        float distX = right - left;
        float distY = bottom - top;
        float midX = (right + left) / 2.0F;
        float midY = (bottom + top) / 2.0F;

        drawEdge(canvas, left, top, right, top);
        drawEdge(canvas, right, top, right, bottom);
        drawEdge(canvas, right, bottom, left, bottom);
        drawEdge(canvas, left, bottom, left, top);

        drawCornerHandle(canvas, left, top);
        drawCornerHandle(canvas, right, top);
        drawCornerHandle(canvas, right, bottom);
        drawCornerHandle(canvas, left, bottom);

        // Corners are drawn whatever their flags, while each middle handle needs both the size
        // above 100 and its enabled flag.
        if(distX > 100.0F) {
            if(slot.isTopMiddleEnabled())
                drawMidHandle(canvas, midX, top);
            if(slot.isBottomMiddleEnabled())
                drawMidHandle(canvas, midX, bottom);
        }
        if(distY > 100.0F) {
            if(slot.isLeftMiddleEnabled())
                drawMidHandle(canvas, left, midY);
            if(slot.isRightMiddleEnabled())
                drawMidHandle(canvas, right, midY);
        }

        // Draws a radius-100 circle at the picked handle's point, mapping codes to points as
        // hitTest does.
        if(activeEdge > 0) {
            float highlightX = 0.0F, highlightY = 0.0F;
            switch (activeEdge) {
                case 1:
                    highlightX = left;
                    highlightY = top;
                    break;
                case 2:
                    highlightX = midX;
                    highlightY = top;
                    break;
                case 3:
                    highlightX = right;
                    highlightY = top;
                    break;
                case 4:
                    highlightX = right;
                    highlightY = midY;
                    break;
                case 5:
                    highlightX = right;
                    highlightY = bottom;
                    break;
                case 6:
                    highlightX = midX;
                    highlightY = bottom;
                    break;
                case 7:
                    highlightX = left;
                    highlightY = bottom;
                    break;
                case 8:
                    highlightX = left;
                    highlightY = midY;
                    break;
            }
            this.paint.setColor(this.highlightColor);
            canvas.drawCircle(highlightX, highlightY, 100.0F, this.paint);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // A corner code moves two edges in turn, horizontal first and then vertical, so
        // onEdgeDragged and the neighbour sync run twice per event.
        switch(activeEdge) {
            case 1:
                this.dragLeftEdge(dx);
                this.dragTopEdge(dy);
                break;
            case 2:
                this.dragTopEdge(dy);
                break;
            case 3:
                this.dragRightEdge(dx);
                this.dragTopEdge(dy);
                break;
            case 4:
                this.dragRightEdge(dx);
                break;
            case 5:
                this.dragRightEdge(dx);
                this.dragBottomEdge(dy);
                break;
            case 6:
                this.dragBottomEdge(dy);
                break;
            case 7:
                this.dragLeftEdge(dx);
                this.dragBottomEdge(dy);
                break;
            case 8:
                this.dragLeftEdge(dx);
                break;
            // Code 0 translates the whole area; it changes only the four fields and calls no
            // neighbour sync.
            case 0:
                this.moveFrame(dx, dy);
        }
    }

    /**
     * 拖动区域整体移动
     */
    private void moveFrame(float dx, float dy) {
        // The size is saved first, so a move pushed back by a margin keeps its width and height.
        // Example: with margin 20, left 10, width 200 and dx -30, left becomes -20, is reset to
        // 20, and right becomes 220.
        float width = this.right - this.left;
        float hight = this.bottom - this.top;

        this.left = this.left + dx;
        this.right = this.right + dx;
        if(this.left < margin) {
            this.left = margin;
            this.right = this.left + width;
        }
        if(this.right > maxWidth - margin) {
            this.right = maxWidth - margin;
            this.left = this.right - width;
        }

        this.top = this.top + dy;
        this.bottom = this.bottom + dy;
        if(this.top < margin) {
            this.top = margin;
            this.bottom = this.top + hight;
        }
        if(this.bottom > maxHeight - margin) {
            this.bottom = maxHeight - margin;
            this.top = this.bottom - hight;
        }
    }

    /**
     * 底部拖动区域移动
     */
    private void dragBottomEdge(float dy) {
        // The minimum height is enforced before the outer margin, so the margin wins when both
        // cannot hold. Example: with top 100, minHeight 50 and bottom 200, dy -80 gives 120, which
        // is raised to 150.
        this.bottom = this.bottom + dy;
        if (this.bottom < this.top + this.minHeight) {
            this.bottom = this.top + this.minHeight;
        }
        if (this.bottom > maxHeight - margin) {
            this.bottom = maxHeight - margin;
        }

        // The edge codes passed to onEdgeDragged differ from activeEdge: 0 left, 1 right, 2 top, 3
        // bottom.
        this.onEdgeDragged(3);
    }

    /**
     * 左侧拖动区域移动
     */
    private void dragLeftEdge(float dx) {
        // Here the margin is enforced first and the minimum width last, so the minimum width wins
        // a conflict, the reverse of dragBottomEdge.
        this.left = this.left + dx;
        if (this.left < margin) {
            this.left = margin;
        }
        if (this.left > this.right - this.minWidth) {
            this.left = this.right - this.minWidth;
        }

        this.onEdgeDragged(0);
    }

    private void dragRightEdge(float dx) {
        // Same order as dragBottomEdge: the minimum width first, then the right margin limit,
        // which wins a conflict.
        this.right = dx + this.right;
        if (this.right < this.left + this.minWidth) {
            this.right = this.left + this.minWidth;
        }
        if (this.right > maxWidth - margin) {
            this.right = maxWidth - margin;
        }

        this.onEdgeDragged(1);
    }

    /**
     * 上方边界变化
     */
    private void dragTopEdge(float dy) {
        // Same order as dragLeftEdge: the margin first, then the minimum height, which wins a
        // conflict.
        this.top = this.top + dy;
        if (this.top < margin) {
            this.top = margin;
        }
        if (this.top > this.bottom - this.minHeight) {
            this.top = this.bottom - this.minHeight;
        }

        this.onEdgeDragged(2);
    }

    private void onEdgeDragged(int edge) {
        // With no areas there are no neighbours to adjust, and the new bounds stay in the fields
        // only.
        if(this.slots.isEmpty()) {
            return;
        }

        // The state is this area's position in the layout. The two-area modes use it to find
        // neighbours at plus or minus one, and the three-area modes use it to choose which view
        // shares an edge.
        int index = this.slot.getState(); //模式下的子模式分区
        int mode = this.layoutMode; //模式

        // Mode 0 pairs areas side by side and mode 1 stacks them; modes 2 to 5 are three-area
        // arrangements with fixed positions, and any other mode adjusts nothing.
        if(mode == 0) {
            this.resizeHorizontalNeighbor(edge, index);
        } else if(mode == 1) {
            this.resizeVerticalNeighbor(edge, index);
        } else if(mode == 2) {
            this.resizeTripleMixed(edge, index);
        } else if(mode == 3) {
            this.resizeTripleColumn(edge, index);
        } else if(mode == 4) {
            this.resizeTripleRowAlt(edge, index);
        } else if(mode == 5) {
            this.resizeTripleRow(edge, index);
        }

    }

    /**
     * 通过本区域的改变调整相关联的上下两侧的区域
     */
    private void resizeVerticalNeighbor(int edge, int areaIndex) {
        // Edge 3 moves the next slot's top with this bottom; any other code moves the previous
        // slot's bottom with this top. areaIndex + 1 or areaIndex - 1 must be a valid index in
        // slots, or get throws IndexOutOfBoundsException.
        AreaView v;
        if(edge == 3) {
            v =this.slots.get(areaIndex + 1).getView();
            float bottom = v.getBottom();
            float minHeight = v.getMinHeight();
            // Caps this bottom so the next area keeps its minimum height: with the next bottom at
            // 600 and its minHeight 100, this bottom cannot pass 500.
            if (this.bottom > bottom - minHeight) {
                this.bottom = bottom - minHeight;
            }

            ViewGroup.MarginLayoutParams p = this.syncFrameParams();
            // The neighbour's new top is this frame's rounded topMargin plus height, so both share
            // one pixel edge.
            applyBounds(v, v.getLeft(), v.getRight(), p.topMargin + p.height, v.getBottom());
        } else {
            v = this.slots.get(areaIndex - 1).getView();
            float top = v.getTop();
            float minHeight = v.getMinHeight();
            if (this.top < top + minHeight) {
                this.top = top + minHeight;
            }

            ViewGroup.MarginLayoutParams p = this.syncFrameParams();
            applyBounds(v, v.getLeft(), v.getRight(), v.getTop(), p.topMargin);
        }

    }

    /**
     * 通过本区域的改变调整相关联的左右两侧的区域
     */
    private void resizeHorizontalNeighbor(int edge, int areaIndex) {
        // Edge 1 moves the next area's left edge with this right edge. Every other code, top and
        // bottom included, moves the previous area's right edge with this left edge, and then
        // areaIndex - 1 must be a valid index.
        AreaView v;
        if(edge == 1) {
            v =this.slots.get(areaIndex + 1).getView();
            float right = v.getRight();
            float minWidth = v.getMinWidth();
            // With the next right at 900 and its minWidth 150, this right is capped at 750, and
            // the next area then spans from this frame's leftMargin + width to 900.
            if (this.right > right - minWidth) {
                this.right = right - minWidth;
            }

            ViewGroup.MarginLayoutParams p = this.syncFrameParams();
            applyBounds(v, p.leftMargin + p.width, v.getRight(), v.getTop(), v.getBottom());
        } else {
            v = this.slots.get(areaIndex - 1).getView();
            float left = v.getLeft();
            float minWidth = v.getMinWidth();
            if (this.left < left + minWidth) {
                this.left = left + minWidth;
            }

            ViewGroup.MarginLayoutParams p = this.syncFrameParams();
            applyBounds(v, v.getLeft(), p.leftMargin, v.getTop(), v.getBottom());
        }

    }

    /**
     * A left drag moves view 1's right edge, and a right drag moves view 2's left edge. A top drag
     * moves view 0's bottom, plus view 2's top when the state is 1 and view 1's top otherwise. A
     * bottom drag moves the tops of views 1 and 2 together.
     */
    private void resizeTripleColumn(int direction, int index) {
        AreaView leftTop = this.slots.get(0).getView();
        AreaView leftBottom = this.slots.get(1).getView();
        AreaView rightView = this.slots.get(2).getView();
        if(direction == 0) {
            float left = leftBottom.getLeft();
            float minWidth = leftBottom.getMinWidth();
            if (this.left < left + minWidth) {
                this.left = left + minWidth;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(leftBottom, leftBottom.getLeft(), params.leftMargin, leftBottom.getTop(), leftBottom.getBottom());
        } else if(direction == 1) {
            float right = rightView.getRight();
            float minWidth = rightView.getMinWidth();
            if (this.right > right - minWidth) {
                this.right = right - minWidth;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(rightView, params.leftMargin + params.width, rightView.getRight(), rightView.getTop(), rightView.getBottom());
        } else if(direction == 2) {
            float top = leftTop.getTop();
            float minHeight = leftTop.getMinHeight();
            if (this.top < top + minHeight) {
                this.top = top + minHeight;
            }

            ViewGroup.MarginLayoutParams param = this.syncFrameParams();
            if(index == 1) {
                applyBounds(rightView, rightView.getLeft(), rightView.getRight(), param.topMargin, rightView.getBottom());
            } else {
                applyBounds(leftBottom, leftBottom.getLeft(), leftBottom.getRight(), param.topMargin, leftBottom.getBottom());
            }

            applyBounds(leftTop, leftTop.getLeft(), leftTop.getRight(), leftTop.getTop(), param.topMargin);
        } else {
            // The bottom is capped by whichever of views 1 and 2 reaches its minimum height first:
            // bottoms 800 and 700 with minHeights of 100 give caps of 700 and 600, so 600.
            float leftMinBottom = leftBottom.getBottom() - leftBottom.getMinHeight();
            float rightMinBottom = rightView.getBottom() - rightView.getMinHeight();
            float minRightBottom = Math.min(leftMinBottom, rightMinBottom);
            if (this.bottom > minRightBottom) {
                this.bottom = minRightBottom;
            }

            ViewGroup.MarginLayoutParams param = this.syncFrameParams();
            applyBounds(leftBottom, leftBottom.getLeft(), leftBottom.getRight(), param.topMargin + param.height, leftBottom.getBottom());
            applyBounds(rightView, rightView.getLeft(), rightView.getRight(), param.topMargin + param.height, rightView.getBottom());
        }

    }

    /**
     * A left drag moves view 0's right, plus view 2's left when the state is 1 and view 1's left
     * otherwise. A right drag moves the lefts of views 1 and 2, capped by the smaller of their
     * limits. A top drag moves view 1's bottom, and a bottom drag moves view 2's top.
     */
    private void resizeTripleRow(int direction, int index) {
        AreaView topView = this.slots.get(0).getView();
        AreaView leftView = this.slots.get(1).getView();
        AreaView rightView = this.slots.get(2).getView();
        if(direction == 0) {
            float left = topView.getLeft();
            float topWidth = topView.getMinWidth();
            if (this.left < left + topWidth) {
                this.left = left + topWidth;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            if(index == 1) {
                applyBounds(rightView, params.leftMargin, rightView.getRight(), rightView.getTop(), rightView.getBottom());
            } else {
                applyBounds(leftView, params.leftMargin, leftView.getRight(), leftView.getTop(), leftView.getBottom());
            }

            applyBounds(topView, topView.getLeft(), params.leftMargin, topView.getTop(), topView.getBottom());
        } else if(direction == 1) {
            float leftMinRight = leftView.getRight() - leftView.getMinWidth();
            float rightMinRight = rightView.getRight() - rightView.getMinWidth();
            float minRight = Math.min(leftMinRight, rightMinRight);
            if (this.right > minRight) {
                this.right = minRight;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(leftView, params.leftMargin + params.width, leftView.getRight(), leftView.getTop(), leftView.getBottom());
            applyBounds(rightView, params.leftMargin + params.width, rightView.getRight(), rightView.getTop(), rightView.getBottom());
        } else if(direction == 2) {
            float leftMinTop = leftView.getTop() + leftView.getMinHeight();
            if (this.top < leftMinTop) {
                this.top = leftMinTop;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(leftView, leftView.getLeft(), leftView.getRight(), leftView.getTop(), params.topMargin);
        } else {
            float rightMinBottom = rightView.getBottom() - rightView.getMinHeight();
            if (this.bottom > rightMinBottom) {
                this.bottom = rightMinBottom;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(rightView, rightView.getLeft(), rightView.getRight(), params.topMargin + params.height, rightView.getBottom());
        }

    }

    /**
     * A left drag moves view 0's right, and a right drag moves view 1's left. A top drag moves the
     * bottoms of views 0 and 1. A bottom drag moves view 2's top, plus view 1's bottom when the
     * state is 0 and view 0's bottom otherwise.
     */
    private void resizeTripleMixed(int direction, int index) {
        AreaView leftBottom = this.slots.get(0).getView();
        AreaView topRightView = this.slots.get(1).getView();
        AreaView bottomRightView = this.slots.get(2).getView();
        if(direction == 0) {
            float left = leftBottom.getLeft();
            float width = leftBottom.getMinWidth();
            if (this.left < left + width) {
                this.left = left + width;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(leftBottom, leftBottom.getLeft(), params.leftMargin, leftBottom.getTop(), leftBottom.getBottom());
        } else if(direction == 1) {
            float right = topRightView.getRight();
            float width = topRightView.getMinWidth();
            if (this.right > right - width) {
                this.right = right - width;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(topRightView, params.leftMargin + params.width, topRightView.getRight(), topRightView.getTop(), topRightView.getBottom());
        } else if(direction == 2) {
            float topLeftBottom = leftBottom.getTop() + leftBottom.getMinHeight();
            float topMinBottom = topRightView.getTop() + topRightView.getMinHeight();
            // Takes the larger of the two floors so both views above keep their minimum height:
            // tops 0 and 50 with minHeights 100 and 80 give 100 and 130, so 130.
            float top = Math.max(topLeftBottom, topMinBottom);
            if (this.top < top) {
                this.top = top;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(leftBottom, leftBottom.getLeft(), leftBottom.getRight(), leftBottom.getTop(), params.topMargin);
            applyBounds(topRightView, topRightView.getLeft(), topRightView.getRight(), topRightView.getTop(), params.topMargin);
        } else {
            float bottom = bottomRightView.getBottom() - bottomRightView.getMinHeight();
            if (this.bottom > bottom) {
                this.bottom = bottom;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            if(index == 0) {
                applyBounds(topRightView, topRightView.getLeft(), topRightView.getRight(), topRightView.getTop(), params.topMargin + params.height);
            } else {
                applyBounds(leftBottom, leftBottom.getLeft(), leftBottom.getRight(), leftBottom.getTop(), params.topMargin + params.height);
            }

            applyBounds(bottomRightView, bottomRightView.getLeft(), bottomRightView.getRight(), params.topMargin + params.height, bottomRightView.getBottom());
        }

    }

    /**
     * A left drag moves the rights of views 0 and 2, capped by the larger of their floors. A right
     * drag moves view 1's left, plus view 2's right when the state is 0 and view 0's right
     * otherwise. A top drag moves view 0's bottom, and a bottom drag moves view 2's top.
     */
    private void resizeTripleRowAlt(int direction, int index) {
        AreaView topView = this.slots.get(0).getView();
        AreaView leftView = this.slots.get(1).getView();
        AreaView rightView = this.slots.get(2).getView();
        if(direction == 0) {
            float left = topView.getLeft();
            float topWidth = topView.getMinWidth();
            float rightLeft = rightView.getLeft();
            float rightWidth = rightView.getMinWidth();
            float minLeft = Math.max(left + topWidth, rightLeft + rightWidth);
            if (this.left < minLeft) {
                this.left = minLeft;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(rightView, rightView.getLeft(), params.leftMargin, rightView.getTop(), rightView.getBottom());
            applyBounds(topView, topView.getLeft(), params.leftMargin, topView.getTop(), topView.getBottom());
        } else if(direction == 1) {
            float leftRight = leftView.getRight();
            float leftWidth = leftView.getMinWidth();
            if (this.right > leftRight - leftWidth) {
                this.right = leftRight - leftWidth;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            if(index == 0) {
                applyBounds(rightView, rightView.getLeft(), params.leftMargin + params.width, rightView.getTop(), rightView.getBottom());
            } else {
                applyBounds(topView, topView.getLeft(), params.leftMargin + params.width, topView.getTop(), topView.getBottom());
            }

            applyBounds(leftView, params.leftMargin + params.width, leftView.getRight(), leftView.getTop(), leftView.getBottom());
        } else if(direction == 2) {
            float topTop = topView.getTop();
            float topHeight = topView.getMinHeight();
            if (this.top < topTop + topHeight) {
                this.top = topTop + topHeight;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(topView, topView.getLeft(), topView.getRight(), topView.getTop(), params.topMargin);
        } else {
            float rightBottom = rightView.getBottom();
            float rightHeight = rightView.getMinHeight();
            if (this.bottom > rightBottom - rightHeight) {
                this.bottom = rightBottom - rightHeight;
            }

            ViewGroup.MarginLayoutParams params = this.syncFrameParams();
            applyBounds(rightView, rightView.getLeft(), rightView.getRight(), params.topMargin + params.height, rightView.getBottom());
        }
    }

    /**
     * 按给定边界设置区域的布局参数并刷新
     */
    private void applyBounds(AreaView view, int left, int right, int top, int bottom) {
        // Takes edges rather than a size, and width and height are their differences: left 300 and
        // right 900 give leftMargin 300 and width 600. The model rectangle is synced, then a new
        // layout is requested.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.width = right - left;
        layoutParams.height = bottom - top;
        view.syncModelRect();
        view.requestLayout();
    }

    /**
     * 将拖动的Frame的新数据同步到Frame及View Group
     * @return 同步后的Frame信息
     */
    private ViewGroup.MarginLayoutParams syncFrameParams() {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer. Width
        // and height are rounded from the differences, so left 10.6 and right 20.4 give leftMargin
        // 11 and width 10. Neighbours built from leftMargin + width therefore meet this frame
        // exactly.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) this.frameView.getLayoutParams();

        param.topMargin = (int) (this.top + 0.5D);
        param.leftMargin = (int) (this.left + 0.5D);
        param.width = (int) ((this.right - this.left) + 0.5D);
        param.height = (int) ((this.bottom - this.top) + 0.5D);

        this.frameView.syncModelRect(); //更新frame数据
        this.frameView.requestLayout();
        
        // Callers take the neighbours' shared edges from these returned params, not from the float
        // fields.
        return param;
    }



}
