/*
 * Draws editing handles over a ProgramView and turns touch gestures on this overlay into area
 * selection, handle drags, panning and pinch zoom, reported through the four listener interfaces.
 * offsetX and offsetY hold the ProgramView origin relative to this view and are shared by hit
 * testing and by every handle, so updateOffsets or relayout must run after layout changes. mode
 * picks what is shown: 1 draws nothing, 2 draws a border on the selected area, and 3 and 4 draw a
 * split handle that can also be grabbed.
 */
package com.galtedex.fullcolorprogram.view.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ProgramView;

import galdazo.AreaResizeHandle;
import galdazo.BaseHandle;
import galdazo.BorderHandle;
import galdazo.GaldaZoHandle;
import galdazo.GaldaZoThreeAreaHandle;
import galdazo.HandleState;
import galdazo.LayoutStateHandle;
import galdazo.ModeRuleHandle;
import galdazo.SplitDragHandle;
import galdazo.SplitHandle;
import galdazo.TouchableHandle;

import java.util.ArrayList;
import java.util.List;

public class ScreenCoverView extends View {
    private ProgramView programView;

    /**
     * offsetX and offsetY give the ProgramView origin in this view's coordinates, viewWidth and
     * viewHeight give its size, and scale is handed to the handles as spacing.
     */
    private float offsetX, offsetY, viewWidth, viewHeight, scale;
    /**
     * lastX and lastY hold pointer 0 from the previous event, downX and downY hold where the
     * gesture began, and lastZoomDistance holds the pointer spread at the last zoom step.
     */
    private float lastX, lastY, downX, downY, lastZoomDistance;
    private int mode;
    private boolean dragging, zooming;

    private AreaClickListener areaClickListener;

    private TouchableHandle activeDecoration;
    private AreaView selectedArea;

    /**
     * Handles to draw. setAreaDecoration clears the list before adding, which keeps it to at most
     * one.
     */
    private List<BaseHandle> decorations = new ArrayList<>();

    public ScreenCoverView(Context context) {
        super(context);
        new Paint();
    }

    public ScreenCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Paint();

    }

    /**
     * Straight-line distance between the first two pointers, so at least two must be down. For
     * example, points (0,0) and (30,40) give 50.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The handle type follows the split mode and the area count. Mode 2 needs exactly 3 areas and
     * mode 3 exactly 4, or a plain GaldaZoHandle is used. getDiySplitType picks the layout
     * variant.
     */
    private TouchableHandle createDecoration(AreaView areaView) {
        Program program = programView.getModel();
        List<AreaView> areaViews = programView.getAreaViews();
        TouchableHandle newHandle;
        switch (program.getSplitMode()) {
            case 1:
                if (areaViews.size() == 1)
                    newHandle = new GaldaZoHandle(areaView);
                else if (program.getDiySplitType() == 0) {
                    newHandle = new SplitHandle(areaViews.get(0), areaViews.get(1), areaView);
                } else {
                    newHandle = new SplitDragHandle(areaViews.get(0), areaViews.get(1), areaView);
                }
                break;
            case 2:
                if (areaViews.size() != 3)
                    newHandle = new GaldaZoHandle(areaView);
                else {
                    ModeRuleHandle parent = new ModeRuleHandle(areaView, areaViews.indexOf(areaView));
                    parent.setIndex(program.getDiySplitType());

                    List<HandleState> children = new ArrayList<>();
                    // Children wrap every area with its list position, not only the tapped one.
                    for (int i = 0; i < 3; i++)
                        children.add(new HandleState(areaViews.get(i), i));
                    newHandle = new GaldaZoThreeAreaHandle(parent, children);
                }
                break;
            case 3:
                if (areaViews.size() != 4)
                    newHandle = new GaldaZoHandle(areaView);
                else {
                    LayoutStateHandle parent = new LayoutStateHandle(areaView, areaViews.indexOf(areaView));
                    parent.setIndex(program.getDiySplitType());

                    List<HandleState> children = new ArrayList<>();
                    for (int i = 0; i < 4; i++)
                        children.add(new HandleState(areaViews.get(i), i));
                    newHandle = new AreaResizeHandle(parent, children);
                }
                break;
            default:
                newHandle = new GaldaZoHandle(areaView);
                break;
        }
        // The hit radius receives the display density factor, for example 2.0 on a 2x screen,
        // rather than a fixed pixel count.
        newHandle.setHitRadius(getResources().getDisplayMetrics().density);
        return newHandle;
    }

    private AreaView findAreaAt(float x, float y) {
        if (programView == null) {
            return null;
        }
        // Touch points are in this view's coordinates, and subtracting the offsets gives
        // ProgramView coordinates. For example, a tap at x=100 with offsetX=40 tests x=60, and
        // points outside 0..viewWidth by 0..viewHeight hit no area.
        x -= offsetX;
        y -= offsetY;

        if (x < 0 || y < 0 || x > viewWidth || y > viewHeight) {
            return null;
        }
        return programView.areaViewAt(x, y);
    }

    private TouchableHandle findDecorationAt(float x, float y) {
        // Only modes 3 and 4 have handles that can be grabbed; in other modes every touch falls
        // through to pan or tap. The first handle in list order whose hitTest accepts the point
        // wins.
        switch (mode) {
            case 3:
            case 4:
                for (BaseHandle handle : decorations) {
                    if (handle instanceof TouchableHandle) {
                        TouchableHandle decoration = (TouchableHandle) handle;
                        if (decoration.hitTest(x, y))
                            return decoration;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private void notifyAreaClick(AreaView areaView) {
        if (areaClickListener != null)
            areaClickListener.onAreaClick(areaView);
    }

    private void handleTap(float x, float y) {
        // A tap on an area goes to the click listener. A tap on empty space in mode 4 drops the
        // split handle back to a border on the selected area.
        AreaView areaView = findAreaAt(x, y);
        if (areaView != null)
            notifyAreaClick(areaView);
        else if (mode == 4)
            showSelectedArea();
    }

    private void endDrag() {
        if (activeDecoration != null)
            activeDecoration.beginDrag();
        if (dragListener != null)
            dragListener.onDragEnd();
    }

    private void startDrag() {
        if (activeDecoration != null)
            activeDecoration.endDrag();
        if (dragListener != null)
            dragListener.onDragStart();
    }

    private void dragBy(float x, float y) {
        if (activeDecoration != null)
            activeDecoration.onDrag(x, y);
        if (dragListener != null)
            dragListener.onDrag();
    }

    private void moveBy(float x, float y) {
        // Offsets advance by what the listener returns, not by the raw finger delta, and then the
        // handles are re-offset. Without a listener, panning does nothing.
        if (moveListener != null) {
            offsetX += moveListener.onMoveX(x);
            offsetY += moveListener.onMoveY(y);
            updateDecorations();
        }
    }

    private void zoomEnd() {
        if (zoomListener != null)
            zoomListener.onZoomEnd();
    }

    private void zoomStart() {
        if (zoomListener != null)
            zoomListener.onZoomStart();
    }

    private void zoomBy(float dz) {
        if (zoomListener != null)
            zoomListener.onZoom(dz);
    }

    private void setAreaDecoration(BaseHandle handle) {
        // Clearing first keeps a single handle. Each new handle gets the current scale, border
        // size, offsets and screen size before it is drawn, so programView must already be set.
        decorations.clear();
        handle.setSpacing(scale);
        handle.setMargin(programView.getBorderSize());
        handle.setOffset(offsetX, offsetY);
        handle.setMaxSize(viewWidth, viewHeight);
        decorations.add(handle);
        invalidate();
    }

    private void updateOffsets() {
        if (programView == null)
            return;
        // Both positions are in window coordinates, so their difference is the ProgramView origin
        // relative to this view. For example, the program at (120, 300) and the cover at (0, 200)
        // give offsets (120, 100). Before layout the sizes read as 0.
        int[] screenLocation = new int[2];
        int[] coverLocation = new int[2];
        programView.getLocationInWindow(screenLocation);
        getLocationInWindow(coverLocation);

        offsetX = screenLocation[0] - coverLocation[0];
        offsetY = screenLocation[1] - coverLocation[1];
        viewWidth = programView.getWidth();
        viewHeight = programView.getHeight();
    }

    public void reset() {
        // Mode 1 makes onDraw skip drawing and findDecorationAt return null.
        mode = 1;
        selectedArea = null;
        activeDecoration = null;
        decorations.clear();
        invalidate();
    }

    public void showSplitDecoration(AreaView areaView) {
        mode = 3;
        setAreaDecoration(createDecoration(areaView));
    }

    public void showSelectedArea() {
        activeDecoration = null;
        decorations.clear();
        if (selectedArea != null) {
            BorderHandle newHandle = new BorderHandle(selectedArea);
            setAreaDecoration(newHandle);
            mode = 2;
        } else {
            mode = 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Handles are hidden while a pinch zoom runs and in mode 1.
        if (zooming || mode == 1)
            return;
        for (BaseHandle decoration : decorations) {
            decoration.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maskedAction = event.getActionMasked();
        // Only pointer 0 drives dragging, panning and tap checks; pointer 1 is used only for the
        // zoom distance.
        float x = event.getX(0);
        float y = event.getY(0);
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                activeDecoration = findDecorationAt(x, y);
                if (activeDecoration != null) {
                    dragging = true;
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Deltas run from the previous event of any kind, because lastX and lastY are
                // updated at the end of every call.
                float dx = x - lastX;
                float dy = y - lastY;
                if (zooming) {
                    // Once a zoom runs, moves with one pointer left are ignored until the gesture
                    // ends, because the zooming flag is cleared only on up or cancel.
                    if (event.getPointerCount() <= 1) {
                        break;
                    }
                    float distance = distance(event);
                    // Zoom is reported as the change in finger spread. For example, spreading from
                    // 200 to 260 pixels calls zoomBy(60).
                    zoomBy(distance - lastZoomDistance);
                    lastZoomDistance = distance;
                } else if (dragging) {
                    dragBy(dx, dy);
                } else {
                    moveBy(dx, dy);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A tap is an up within 10 pixels of the down point on both axes. Ending a drag or
                // a zoom cancels the tap, so handle moves and pinches never select an area. Cancel
                // is handled the same way as up.
                boolean tap = Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10;
                if (dragging) {
                    dragging = false;
                    endDrag();
                    tap = false;
                }
                if (zooming) {
                    zooming = false;
                    zoomEnd();
                } else if (tap) {
                    handleTap(x, y);
                }
                activeDecoration = null;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each extra finger resets the baseline, so the next move measures from the
                // current spread. A second finger ends any running drag before the zoom starts.
                lastZoomDistance = distance(event);
                if (!zooming) {
                    if (dragging) {
                        dragging = false;
                        endDrag();
                    }
                    zooming = true;
                    zoomStart();
                }
                break;
        }
        // Stored after every event, so the first move of a gesture measures from its down point
        // and not from the previous gesture.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true for every event, down included, keeps this view receiving the rest of
        // each gesture.
        return true;
    }

    public void selectArea(AreaView areaView) {
        // Selecting the already selected area again switches it to its split handle (mode 4). Any
        // other area gets a plain border (mode 2) and becomes the selection.
        if (selectedArea == areaView) {
            mode = 4;
            setAreaDecoration(createDecoration(areaView));
        } else {
            mode = 2;
            BorderHandle newDecoration = new BorderHandle(areaView);
            setAreaDecoration(newDecoration);
        }
        selectedArea = areaView;
    }

    public void updateDecorations() {
        // Only offsets change here, as after a pan; relayout also refreshes the margin and size.
        for (BaseHandle decoration : decorations) {
            decoration.setOffset(offsetX, offsetY);
        }
        invalidate();
    }

    public void relayout() {
        // Recomputes position and size from the current layout, then pushes them, with the border
        // size, into the existing handles. Spacing is left to setScale.
        updateOffsets();
        for (BaseHandle handle : decorations) {
            handle.setMargin(programView.getBorderSize());
            handle.setOffset(offsetX, offsetY);
            handle.setMaxSize(viewWidth, viewHeight);
        }
        invalidate();
    }

    public void setOnAreaClickListener(AreaClickListener l) {
        areaClickListener = l;
    }

    public interface AreaClickListener {
        void onAreaClick(AreaView areaView);
    }

    //====================================== Drag ============================================

    private DragListener dragListener;

    public void setOnDragListener(DragListener l) {
        dragListener = l;
    }

    public interface DragListener {
        void onDragStart();
        void onDrag();
        void onDragEnd();
    }

    //===================================== Move ===========================================

    private MoveListener moveListener;

    public void setOnMoveListener(MoveListener l) {
        moveListener = l;
    }

    public interface MoveListener {
        float onMoveX(float dx);
        float onMoveY(float dy);
    }

    //====================================  Zoom ======================================

    private ZoomListener zoomListener;

    public void setOnZoomListener(ZoomListener l) {
        zoomListener = l;
    }

    public interface ZoomListener {
        void onZoomStart();
        void onZoomEnd();
        void onZoom(float dz);
    }

    //===================================== ScreenCover ===================================

    public void setProgramView(ProgramView programView) {
        // Offsets are read at once; if the views are not laid out yet, they stay zero until
        // relayout runs.
        this.programView = programView;
        updateOffsets();
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Updates the spacing of existing handles, and later handles pick up the scale in
        // setAreaDecoration. No redraw is requested here.
        for (BaseHandle handle : decorations) {
            handle.setSpacing(scale);
        }
    }
}
