/*
 * Hosts a scaled program canvas in a frame container and turns the callbacks of the cover view on
 * top of it into pan, zoom, drag and click handling. setContentSize computes a fit scale and a
 * minimum scale. setScale clamps the scale, sizes the container to the content size times the
 * scale plus padding, and passes the scale to the program view, the cover view and the scale
 * listeners. During a pinch, onZoom resizes only the container; onZoomEnd rounds the scale and
 * applies it fully. Panning and every global layout pass keep the container's padded content
 * overlapping this view. The fit and zoom math divide by the content dimensions, so setContentSize
 * should run before either is used.
 */
package com.galtedex.fullcolorprogram.view.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galtedex.fullcolorprogram.R;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ProgramView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself in initView as the drag, move, zoom and area-click listener of the cover view,
 * so every gesture callback from the cover view lands in the methods below.
 */
public class ScreenView extends FrameLayout implements ScreenCoverView.AreaClickListener, ScreenCoverView.DragListener,
        ScreenCoverView.MoveListener, ScreenCoverView.ZoomListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "ScreenView";

    /**
     * Holds the program view as its only child; its layout size, X and Y are the zoom and pan
     * state.
     */
    private FrameLayout container;
    private ScreenCoverView coverView;
    private ProgramView programView;

    /**
     * Content size in model units; getFitScale, onZoom and setScale multiply or divide by these
     * values.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Display size in pixels, read once in initView and used only to compute the fit scale.
     */
    private int screenWidth;
    private int screenHeight;

    private AreaClickListener areaClickListener;
    private AreaDragListener areaDragListener;
    /**
     * Stays 0 until setScale first runs, so a program view set before setContentSize receives a
     * scale of 0.
     */
    private float scale;
    private float maxScale = 20;
    /**
     * getFitScale overwrites this value. For content of 800x160, it sets max(80/800, 80/160) =
     * 0.5, so neither displayed side can drop below 80 pixels.
     */
    private float minScale = 0.1f;

    private List<ScaleListener> scaleListeners;

    private List<ZoomStateListener> zoomStateListeners;

    public ScreenView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Picks the largest scale that fits the content into 60% of the screen on both axes, then
     * rounds it to one decimal. Example: a 1080x2340 screen and 1920x1080 content give 648/1920 =
     * 0.3375 and 1404/1080 = 1.3; the minimum, 0.3375, rounds to 0.3. Rounding can land slightly
     * above the fit or at 0; setScale then clamps the result to minScale. As a side effect, it
     * also resets minScale.
     */
    private float getFitScale() {
        minScale = Math.max(80.0f / contentWidth, 80.0f / contentHeight);

        int maxWidth = (int) (0.6f * screenWidth);
        int maxHeight = (int) (0.6f * screenHeight);

        float scaleX = maxWidth / (float) contentWidth;
        float scaleY = maxHeight / (float) contentHeight;
        float result = Math.min(scaleX, scaleY);
        result = Math.round(result * 10) / 10.0f;
        return result;
    }

    private void initView() {
        scaleListeners = new ArrayList<>();
        zoomStateListeners = new ArrayList<>();
        // The inflated layout must contain program_container and cover_view; every other method
        // uses these two views without null checks.
        LayoutInflater.from(getContext()).inflate(R.layout.fullcolor_screen_view, this);
        container = findViewById(R.id.program_container);
        coverView = findViewById(R.id.cover_view);
        coverView.setOnDragListener(this);
        coverView.setOnMoveListener(this);
        coverView.setOnZoomListener(this);
        coverView.setOnAreaClickListener(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Null entries in the list are skipped rather than removed.
     */
    private void notifyZoomStateListeners() {
        for (ZoomStateListener listener : zoomStateListeners) {
            if (listener != null) listener.onZoomStateChanged();
        }
    }

    private void notifyScaleListeners(float scale) {
        for (ScaleListener listener : scaleListeners) {
            if (listener != null) listener.onScaleChanged(scale);
        }
    }

    /**
     * Rounds the scaled content size half up and adds the padding outside it. Example: 1920 at
     * scale 0.3 gives 576, and with 20 pixels of left and right padding the width becomes 616.
     * Only the layout params object is changed, so requestLayout is needed for the new size to
     * take effect.
     */
    private void updateContainerSize(int width, int height, float scale) {
        int paddingTop = container.getPaddingTop();
        int paddingBottom = container.getPaddingBottom();
        int paddingLeft = container.getPaddingLeft();
        int paddingRight = container.getPaddingRight();

        FrameLayout.LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.width = (int) (width * scale + 0.5f) + paddingLeft + paddingRight;
        lp.height = (int) (height * scale + 0.5f) + paddingTop + paddingBottom;
        container.requestLayout();
    }

    @Override
    public void onDrag() {
        if (areaDragListener != null) {
            areaDragListener.onDrag();
        }
        // Every drag step notifies zoom state listeners, as does drag end; drag start does not.
        notifyZoomStateListeners();
    }

    @Override
    public void onDragStart() {
        if (areaDragListener != null) {
            areaDragListener.onDragStart();
        }
    }

    @Override
    public void onDragEnd() {
        if (areaDragListener != null) {
            areaDragListener.onDragEnd();
        }
        notifyZoomStateListeners();
    }

    /**
     * Moves the container horizontally but stops once the content inside its padding would leave
     * the view: the left content edge stays at or before this view's right edge, and the right
     * content edge stays at or after 0. It returns the delta actually applied. Example: view width
     * 1000, left padding 20, X 970 and dx 50 give newX 1020, which is clamped to 980, so it
     * returns 10.
     */
    @Override
    public float onMoveX(float dx) {
        float oldX = container.getX();
        float newX = oldX + dx;

        if (newX > getWidth() - container.getPaddingLeft()) {
            newX = getWidth() - container.getPaddingLeft();
        }
        if (newX < container.getPaddingRight() - container.getWidth()) {
            newX = container.getPaddingRight() - container.getWidth();
        }
        container.setX(newX);

        return newX - oldX;
    }

    /**
     * Applies the same clamp as onMoveX on the vertical axis, using the top and bottom padding.
     */
    @Override
    public float onMoveY(float dy) {
        float oldY = container.getY();
        float newY = oldY + dy;

        if (newY > getHeight() - container.getPaddingTop()) {
            newY = getHeight() - container.getPaddingTop();
        }
        if (newY < container.getPaddingBottom() - container.getHeight()) {
            newY = container.getPaddingBottom() - container.getHeight();
        }
        container.setY(newY);

        return newY - oldY;
    }

    /**
     * Adds 1.5 * deltaScale divided by the content diagonal to the scale. Example: 300x400 content
     * has a diagonal of 500, so a delta of 100 raises the scale by 0.3. Only the container is
     * resized here; the program view, the cover view and the scale listeners receive the new scale
     * only in onZoomEnd.
     */
    @Override
    public void onZoom(float deltaScale) {
        double diagonal = Math.sqrt(contentWidth * contentWidth + contentHeight * contentHeight);
        float newScale = (float) ((scale * diagonal + 1.5 * deltaScale) / diagonal);
        if (newScale < minScale) {
            newScale = minScale;
        }
        if (newScale > maxScale) {
            newScale = maxScale;
        }
        if (scale != newScale) {
            scale = newScale;
            updateContainerSize(contentWidth, contentHeight, scale);
        }
    }

    @Override
    public void onAreaClick(AreaView view) {
        if (areaClickListener != null) {
            areaClickListener.onAreaClick(view);
        }
    }

    @Override
    public void onZoomStart() {
        Log.d(TAG, "onZoomStart::");
        if (programView != null) {
            // While the container is resized alone during a pinch, the program view still holds
            // its old scale, so it stays hidden until onZoomEnd applies the new scale.
            programView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onZoomEnd() {
        Log.d(TAG, "onZoomEnd::");
        if (programView != null) {
            // Rounds to one decimal before applying, e.g. 1.26 becomes 13 / 10 = 1.3. Without a
            // program view, the pinched scale stays unrounded and is not passed on.
            float newScale = Math.round(scale * 10.0f) / 10.0f;
            setScale(newScale);
            programView.setVisibility(View.VISIBLE);
        }
    }

    public FrameLayout getContainer() {
        return container;
    }

    public ScreenCoverView getCoverView() {
        return coverView;
    }

    public float getScale() {
        return scale;
    }

    public void addZoomStateListener(ZoomStateListener listener) {
        zoomStateListeners.add(listener);
    }

    public void addScaleListener(ScaleListener listener) {
        scaleListeners.add(listener);
    }

    /**
     * Removes every child of the container and detaches the program view from the cover view; the
     * scale and the container's position are kept.
     */
    public void clearProgram() {
        if (programView != null) {
            programView = null;
        }
        container.removeAllViews();
        coverView.reset();
        coverView.setProgramView(null);
    }

    public void refresh() {
        if (programView != null) {
            programView.bringAreaLayoutsToFront();
        }
        coverView.reset();
    }

    /**
     * Brings the area's view to the top of the program view and asks the cover view to show its
     * split decoration. This does nothing when no program view is set.
     */
    public void editArea(Area area) {
        if (programView == null) {
            return;
        }
        AreaView childView = programView.findAreaView(area);
        if (childView != null) {
            programView.setFrontAreaView(childView);
            coverView.showSplitDecoration(childView);
        } else {
            Log.d(TAG, "editArea: area view not found!");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so onGlobalLayout runs only
        // while the view is attached.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Reapplies the clamps of onMoveX and onMoveY after every layout pass, for example after
     * updateContainerSize changes the container's size, and then lets the cover view relayout
     * against the new geometry.
     */
    @Override
    public void onGlobalLayout() {
        float x = container.getX();
        if (x > getWidth() - container.getPaddingLeft()) {
            x = getWidth() - container.getPaddingLeft();
        }
        if (x < container.getPaddingRight() - container.getWidth()) {
            x = container.getPaddingRight() - container.getWidth();
        }
        container.setX(x);

        float y = container.getY();
        if (y > getHeight() - container.getPaddingTop()) {
            y = getHeight() - container.getPaddingTop();
        }
        if (y < container.getPaddingBottom() - container.getHeight()) {
            y = container.getPaddingBottom() - container.getHeight();
        }
        container.setY(y);

        coverView.relayout();
    }

    public boolean onCoverTouchEvent(MotionEvent event) {
        return coverView.onTouchEvent(event);
    }

    public void setOnAreaClickListener(AreaClickListener areaClickListener) {
        this.areaClickListener = areaClickListener;
    }

    public void setOnAreaDragListener(AreaDragListener areaDragListener) {
        this.areaDragListener = areaDragListener;
    }

    /**
     * clearProgram runs first, so the previous program view is always removed; a null argument
     * leaves the container empty. The current scale is applied before the view is added.
     */
    public void setProgramView(ProgramView view) {
        clearProgram();

        if (view != null) {
            programView = view;
            programView.setScale(scale);
            container.addView(programView);
            coverView.reset();
            coverView.setProgramView(programView);
        }
    }

    /**
     * Clamps the scale to [minScale, maxScale], stores it, resizes the container, and then passes
     * the clamped value to the program view, the cover view and the scale listeners, in that
     * order.
     */
    public void setScale(float scale) {
        Log.d(TAG, "setScale::" + scale);
        if (scale < minScale) {
            scale = minScale;
        }
        if (scale > maxScale) {
            scale = maxScale;
        }
        this.scale = scale;

        updateContainerSize(contentWidth, contentHeight, scale);
        if (programView != null) {
            programView.setScale(scale);
        }
        if (coverView != null) {
            coverView.setScale(scale);
        }
        notifyScaleListeners(scale);
    }

    public void selectArea(Area area) {
        if (programView == null) {
            return;
        }
        AreaView childView = programView.findAreaView(area);
        if (childView != null) {
            programView.setFrontAreaView(childView);
            coverView.selectArea(childView);
        } else {
            Log.d(TAG, "selectArea: area view not found!");
        }
    }

    /**
     * Replaces any zoom level set by the user with a freshly computed fit scale, and also resets
     * minScale for the new size.
     */
    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        setScale(getFitScale());
    }

    public void updateCover() {
        coverView.relayout();
    }

    public interface AreaClickListener {
        void onAreaClick(AreaView view);
    }

    public interface AreaDragListener {
        void onDrag();

        void onDragStart();

        void onDragEnd();
    }

    public interface ZoomStateListener {
        void onZoomStateChanged();
    }

    public interface ScaleListener {
        void onScaleChanged(float scale);
    }

}
