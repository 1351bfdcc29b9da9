/*
 * Transparent overlay drawn above a ProgramView that turns touch gestures into area clicks,
 * resize-handle drags, panning and two-finger zoom, and draws the current selection decorations.
 * Gestures flow through onTouchEvent, which keeps the dragging and zooming flags and reports each
 * phase to the optional move, drag, zoom and click listeners. The mode field decides what is drawn
 * and whether handles can be dragged: selectArea, showSplitArea, showTargetArea and reset switch
 * it and rebuild the decoration list. offsetX, offsetY and the content size locate the program
 * view inside this overlay and are passed to every decoration. setProgramView must run before any
 * call that builds a decoration.
 */
package cn.fenvinor.singlecolor.view.operate;

import app.region.AreaDragHandle;
import app.region.EdgeDragHandle;
import app.region.FrameHandle;
import app.region.GaldaZoHandle;
import app.region.GaldaZoThreeAreaHandle;
import app.region.HandleBase;
import app.region.HandleStateBase;
import app.region.LayoutStateHandle;
import app.region.ResizeHandleBase;
import app.region.SplitDragHandle;
import app.region.SplitHandle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.view.AreaView;
import cn.fenvinor.singlecolor.view.ProgramView;

import java.util.ArrayList;
import java.util.List;

public class ScreenCoverView extends View {
    /**
     * Top-left of the program view inside this overlay in pixels; set by updateLocation and
     * shifted by moveCover when the cover is panned.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Program view size, used as the hit-test bounds in findAreaAt and as the maximum size given
     * to decorations.
     */
    private float contentWidth;
    private float contentHeight;
    private  float scale;

    // wether in zooming operation
    private boolean zooming;
    /**
     * True from a down that lands on a resize handle until up, cancel or a second finger.
     */
    private boolean dragging;

    /**
     * Previous first-pointer position; every MOVE delta is measured from it.
     */
    private float lastX;
    private float lastY;

    /**
     * Down position, compared with the up position to tell a tap from a slide.
     */
    private float downX;
    private float downY;
    /**
     * Finger distance at the previous zoom step.
     */
    private float lastSpan;

    private OnAreaClickListener areaClickListener;

    private OnMoveListener moveListener;
    private OnDragListener dragListener;
    private OnZoomListener zoomListener;

    public interface OnAreaClickListener {
        void onAreaClick(AreaView view);
    }

    public interface OnMoveListener {
        /**
         * The returned value is what gets added to the offset, so the listener can apply less than
         * d, for example to clamp panning.
         */
        float onMoveX(float d);

        float onMoveY(float d);
    }

    public interface OnDragListener {
        void onDragStart();

        void onDragEnd();

        void onDragMove();
    }

    public interface OnZoomListener {
        void onZoomStart();

        void onZoomEnd();

        /**
         * d is the change in finger distance in pixels since the previous step, positive when the
         * fingers spread.
         */
        void onZoom(float d);
    }

    private ProgramView programView;
    private AreaView selectedArea;
    /**
     * Handle being dragged in the current gesture; found on DOWN and cleared on UP or CANCEL.
     */
    private ResizeHandleBase decoration;
    /**
     * Decorations that are drawn; setAreaDecoration keeps at most one.
     */
    private List<HandleBase> decorations = new ArrayList<>();

    /**
     * 1 draws nothing, 2 frames the selected area, 3 shows split handles, 4 shows resize handles
     * of the selected area; only 3 and 4 let handles be dragged.
     */
    private int mode;

    public ScreenCoverView(Context context) {
        super(context);
    }

    public ScreenCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs at least two pointers; pointers at (0,0) and (30,40) give 50.
     */
    private float spanOf(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Picks the handle type from the program's splitMode. It falls back to a GaldaZoHandle
     * whenever the area count does not match that mode: 2+ for mode 1, 3 for mode 2, 4 for mode 3.
     * Requires programView to be set.
     */
    private ResizeHandleBase createDecoration(AreaView areaView) {
        Program p = programView.getProgram();
        List<AreaView> areaViews = programView.getAreaViews();
        ResizeHandleBase decoration;
        switch (p.splitMode) {
            case 1:
                // A single area gets a plain resize handle; otherwise the first two areas are
                // paired.
                if (areaViews.size() == 1) {
                    decoration = new GaldaZoHandle(areaView, false);
                } else {
                    // diySplitType 0 chooses SplitHandle; any other value chooses SplitDragHandle.
                    if (p.diySplitType == 0) {
                        decoration = new SplitHandle(areaViews.get(0), areaViews.get(1), areaView);
                    } else {
                        decoration = new SplitDragHandle(areaViews.get(0), areaViews.get(1), areaView);
                    }
                }
                break;
            case 2:
                if (areaViews.size() == 3) {
                    EdgeDragHandle edge = new EdgeDragHandle(areaView, areaViews.indexOf(areaView));
                    // diySplitType carries the layout variant into the handle state.
                    edge.setState(p.diySplitType);
                    List<HandleStateBase> handles = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        handles.add(new HandleStateBase(areaViews.get(i), i));
                    }
                    decoration = new GaldaZoThreeAreaHandle(edge, handles);
                } else {
                    decoration = new GaldaZoHandle(areaView, false);
                }
                break;
            case 3:
                if (areaViews.size() == 4) {
                    LayoutStateHandle layoutState = new LayoutStateHandle(areaView, areaViews.indexOf(areaView));
                    layoutState.setState(p.diySplitType);
                    List<HandleStateBase> handles = new ArrayList<>();
                    for (int i = 0; i < 4; i++) {
                        handles.add(new HandleStateBase(areaViews.get(i), i));
                    }
                    decoration = new AreaDragHandle(layoutState, handles);
                } else {
                    decoration = new GaldaZoHandle(areaView, false);
                }
                break;
            default:
                decoration = new GaldaZoHandle(areaView, false);
                break;
        }
        // Handle size follows screen density so handles keep the same physical size.
        decoration.setHandleSize(getResources().getDisplayMetrics().density);
        return decoration;
    }

    /**
     * Converts overlay coordinates to program coordinates: with offset (20,30), a tap at (120,80)
     * tests (100,50). Edges are exclusive, and overlapping hits are resolved by
     * findTopmostAreaView.
     */
    private AreaView findAreaAt(float x, float y) {
        if (programView == null) return null;
        x -= offsetX;
        y -= offsetY;
        if (x < 0 || y < 0 || x > contentWidth || y > contentHeight) {
            return null;
        }
        List<AreaView> hitAreas = new ArrayList<>();
        List<AreaView> areaViews = programView.getAreaViews();
        for (int i = 0; i < areaViews.size(); i++) {
            AreaView area = areaViews.get(i);
            if (x > area.getLeft() && x < area.getRight() && y > area.getTop() && y < area.getBottom()) {
                hitAreas.add(area);
            }
        }
        return programView.findTopmostAreaView(hitAreas);
    }

    /**
     * Handles carry the offset themselves, so overlay coordinates are tested directly; the first
     * handle that accepts wins.
     */
    private ResizeHandleBase findDecorationAt(float x, float y) {
        if (mode == 3 || mode == 4) {
            for (HandleBase d : decorations) {
                if (d instanceof ResizeHandleBase) {
                    ResizeHandleBase e = (ResizeHandleBase) d;
                    if (e.hitTest(x, y)) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    private void notifyAreaClick(AreaView areaView) {
        if (areaClickListener != null) {
            areaClickListener.onAreaClick(areaView);
        }
    }

    private void handleTap(float x, float y) {
        AreaView areaView = findAreaAt(x, y);
        if (areaView != null) {
            notifyAreaClick(areaView);
            return;
        }
        // A tap on empty space in resize mode falls back to the frame around the selected area.
        if (mode == 4) {
            showTargetArea();
        }
    }

    private void endDrag() {
        if (decoration != null) {
            decoration.hideHandles();
        }
        if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }

    private void startDrag() {
        if (decoration != null) {
            decoration.showHandles();
        }
        if (dragListener != null) {
            dragListener.onDragStart();
        }
    }

    private void moveDrag(float dx, float dy) {
        if (decoration != null) {
            decoration.moveHandle(dx, dy);
        }
        if (dragListener != null){
            dragListener.onDragMove();
        }
    }

    /**
     * No panning happens without a listener; offsets move by what the listener returns and
     * decorations are repositioned.
     */
    private void moveCover(float dx, float dy) {
        if (moveListener != null) {
            offsetX += moveListener.onMoveX(dx);
            offsetY += moveListener.onMoveY(dy);
            refreshDecorations();
        }
    }

    private void endZoom() {
        if (zoomListener != null) {
            zoomListener.onZoomEnd();
        }
    }

    private void startZoom() {
        if (zoomListener != null) {
            zoomListener.onZoomStart();
        }
    }

    private void zoomBy(float d) {
        if (zoomListener != null) {
            zoomListener.onZoom(d);
        }
    }

    /**
     * Replaces any current decoration and gives the new one the current scale, border margin,
     * offset and bounds.
     */
    private void setAreaDecoration(HandleBase decoration) {
        decorations.clear();
        decoration.onScaleChanged(scale);
        decoration.setMargin(programView.getBorderSize());
        decoration.setOffset(offsetX, offsetY);
        decoration.setMaxSize(contentWidth, contentHeight);
        decorations.add(decoration);
        invalidate();
    }

    private void updateLocation() {
        if (programView == null) {
            return;
        }
        int[] pos = new int[2];
        programView.getLocationInWindow(pos);

        int[] cpos = new int[2];
        getLocationInWindow(cpos);

        // Window-position difference: program at (50,200) and overlay at (0,150) gives offset
        // (50,50).
        offsetX = pos[0] - cpos[0];
        offsetY = pos[1] - cpos[1];
        contentWidth = programView.getWidth();
        contentHeight = programView.getHeight();
    }

    public void reset() {
        mode = 1;
        selectedArea = null;
        decoration = null;
        decorations.clear();
        invalidate();
    }

    /**
     * Unlike selectArea, this leaves selectedArea unchanged.
     */
    public void showSplitArea(AreaView view) {
        mode = 3;
        ResizeHandleBase decoration = createDecoration(view);
        setAreaDecoration(decoration);
    }

    public void showTargetArea() {
        decoration = null;
        decorations.clear();
        if (selectedArea != null) {
            setAreaDecoration(new FrameHandle(selectedArea));
            mode = 2;
        } else {
            mode = 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while zooming or in mode 1.
        if (!zooming) {
            if (mode != 1) {
                for (HandleBase handle : decorations) {
                    handle.draw(canvas);
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only the first pointer is tracked for taps, drags and panning.
        float x = event.getX(0);
        float y = event.getY(0);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // down
                downX = x;
                downY = y;
                // Non-null only in modes 3 and 4 when the finger lands on a handle.
                decoration = findDecorationAt(x, y);
                if (decoration != null) {
                    dragging = true;
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // up
                boolean inUp = true;
                // Both axes must move less than 10 px: down (100,100), up (108,95) is a tap; up
                // (112,100) is not.
                boolean isTap = (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10);
                // A finished drag or zoom is never treated as a tap, however short it was.
                if (dragging) {
                    // drag end
                    inUp = false;
                    isTap = false;
                    dragging = false;
                    endDrag();
                }
                if (zooming) {
                    // zoom end
                    inUp = false;
                    zooming = false;
                    endZoom();
                }
                if (inUp && isTap) {
                    handleTap(x, y);
                }
                // Cleared so the next gesture looks up its handle again.
                decoration = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (zooming) {
                    // POINTER_UP falls to default and leaves zooming set, so one-finger moves do
                    // nothing until the gesture ends.
                    if (event.getPointerCount() > 1) {
                        float span = spanOf(event);
                        zoomBy(span - lastSpan);
                        lastSpan = span;
                    }
                } else if (dragging) {
                    moveDrag(dx, dy);
                } else {
                    moveCover(dx, dy);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Refreshed on every extra finger so the next step measures from the new pair.
                lastSpan = spanOf(event);
                if (!zooming) {
                    // zoom start
                    if (dragging) {
                        dragging = false;
                        endDrag();
                    }
                    zooming = true;
                    startZoom();
                }
                break;
            default:
                break;
        }
        // Updated after every event, including DOWN, so the first MOVE delta starts at the down
        // point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Selecting the same area again switches from the frame to resize handles.
     */
    public void selectArea(AreaView areaView) {
        if (selectedArea == areaView) {
            mode = 4;
            ResizeHandleBase decoration = createDecoration(areaView);
            setAreaDecoration(decoration);
        } else {
            mode = 2; // target area
            FrameHandle decoration = new FrameHandle(areaView);
            setAreaDecoration(decoration);
        }
        selectedArea = areaView;
    }

    /**
     * Only the offset changes, as after panning.
     */
    public void refreshDecorations() {
        for (HandleBase d : decorations) {
            d.setOffset(offsetX, offsetY);
        }
        invalidate();
    }

    /**
     * Re-measures position and size, then updates every decoration; call after layout changes.
     */
    public void updateDecorations() {
        updateLocation();
        for (HandleBase d : decorations) {
            d.setMargin(programView.getBorderSize());
            d.setOffset(offsetX, offsetY);
            d.setMaxSize(contentWidth, contentHeight);
        }
        invalidate();
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.areaClickListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public void setProgramView(ProgramView view) {
        programView = view;
        updateLocation();
    }

    /**
     * Existing decorations update now; later ones get the scale in setAreaDecoration.
     */
    public void setScale(float scale) {
        this.scale = scale;
        for (HandleBase h : decorations) {
            h.onScaleChanged(scale);
        }
    }
}
