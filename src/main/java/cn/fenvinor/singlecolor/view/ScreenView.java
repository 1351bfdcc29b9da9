package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.view.operate.ScreenCoverView;

/**
 * The preview of a single-colour screen in the editor: the ProgramView of the program being edited,
 * enlarged by a whole scale so that each LED is a dot, under a ScreenCoverView that shows the area
 * handles and takes the touches. A tap selects an area, handles move the dividers, one finger pans
 * and a pinch zooms. It is the render configuration of the views it holds.
 */
public class ScreenView extends FrameLayout implements IScreenContext,
        ScreenCoverView.OnAreaClickListener, ScreenCoverView.OnDragListener,
        ScreenCoverView.OnMoveListener, ScreenCoverView.OnZoomListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "ScreenView";
    private static final int MAX_SCALE = 20;

    private FrameLayout container;
    private ScreenCoverView coverView;
    private ProgramView programView;

    private Screen screen;
    private Program program;
    private int scale = 1;
    /** Scale during a pinch; whole again when the pinch ends. */
    private float zoomScale;

    private AreaClickListener areaClickListener;
    private AreaDragListener areaDragListener;
    private ScreenScaleListener scaleListener;

    public ScreenView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScreenView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setClipChildren(true);
        container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        coverView = new ScreenCoverView(getContext());
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView.setOnAreaClickListener(this);
        coverView.setOnDragListener(this);
        coverView.setOnMoveListener(this);
        coverView.setOnZoomListener(this);
    }

    /**
     * The largest whole scale at which the screen fits 90% of the view, at least 1. Before the view
     * is measured the display width stands in for it.
     */
    private int getFitScale() {
        if (screen == null || screen.width <= 0 || screen.height <= 0) {
            return 1;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels / 3;
        int fit = (int) Math.min(0.9f * width / screen.width, 0.9f * height / screen.height);
        return Math.max(1, Math.min(MAX_SCALE, fit));
    }

    private void updateContainerSize() {
        if (screen == null) {
            return;
        }
        float s = zoomScale > 0 ? zoomScale : scale;
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.width = (int) (screen.width * s + 0.5f);
        lp.height = (int) (screen.height * s + 0.5f);
        container.setLayoutParams(lp);
        if (programView != null) {
            LayoutParams plp = (LayoutParams) programView.getLayoutParams();
            plp.width = lp.width;
            plp.height = lp.height;
            programView.setLayoutParams(plp);
        }
    }

    private void showProgram(Program program) {
        this.program = program;
        container.removeAllViews();
        coverView.reset();
        programView = new ProgramView(getContext(), this);
        programView.setModel(program);
        container.addView(programView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateContainerSize();
        programView.onUpdateData();
        coverView.setProgramView(programView);
        coverView.setScale(scale);
    }

    private AreaView findAreaView(Area area) {
        return programView == null || area == null ? null : programView.findAreaView(area);
    }

    public void setModel(Screen screen) {
        this.screen = screen;
        this.program = null;
        // The programs take the screen's size, as after a card with another size connects, and
        // their areas are laid out again to fill it.
        for (int i = 0; i < screen.childCount(); i++) {
            Program p = screen.getChild(i);
            if (p.width != screen.width || p.height != screen.height) {
                p.width = screen.width;
                p.height = screen.height;
                p.layoutAreas();
            }
        }
        container.removeAllViews();
        programView = null;
        coverView.reset();
        coverView.setProgramView(null);
        scale = getFitScale();
        updateContainerSize();
    }

    /**
     * Redraws what shows the node: a program not yet shown replaces the one shown; the program, an
     * area, a widget, a border or a background is handed to the views that hold it.
     */
    public void updateModel(Object node) {
        if (screen == null || node == null) {
            return;
        }
        if (node instanceof Screen) {
            setModel((Screen) node);
        } else if (node instanceof Program && (node != program || programView == null)) {
            showProgram((Program) node);
        } else if (programView != null) {
            programView.dispatchUpdate(node);
        }
        coverView.updateDecorations();
    }

    public void clearSelection() {
        coverView.reset();
    }

    /**
     * Frames the area.
     */
    public void focusArea(Area area) {
        AreaView view = findAreaView(area);
        if (view != null) {
            coverView.selectArea(view);
        }
    }

    /**
     * Brings the area to the front and shows the handles that move it.
     */
    public void selectArea(Area area) {
        AreaView view = findAreaView(area);
        if (view == null) {
            Log.d(TAG, "selectArea: area view not found!");
            return;
        }
        programView.setFrontAreaView(view);
        coverView.selectArea(view);
        coverView.showSplitArea(view);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return coverView.onTouchEvent(event);
    }

    public void setOnAreaClickListener(AreaClickListener listener) {
        areaClickListener = listener;
    }

    public void setOnAreaDragListener(AreaDragListener listener) {
        areaDragListener = listener;
    }

    public void setOnScreenScaleChangedListener(ScreenScaleListener listener) {
        scaleListener = listener;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public int getScreenWidth() {
        return screen != null ? screen.width : 0;
    }

    @Override
    public int getScreenHeight() {
        return screen != null ? screen.height : 0;
    }

    @Override
    public int getGrayLevel() {
        return screen != null ? screen.grayLevel : 1;
    }

    @Override
    public int getColorLevel() {
        return screen != null ? screen.colorLevel : 0;
    }

    @Override
    public void onAreaClick(AreaView view) {
        if (areaClickListener != null) {
            areaClickListener.onAreaSelected(view.getArea());
            areaClickListener.onAreaClicked();
        }
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragMove() {
        if (areaClickListener != null) {
            areaClickListener.onAreaClicked();
        }
    }

    @Override
    public void onDragEnd() {
        if (areaDragListener != null) {
            areaDragListener.onAreaDragEnd();
        }
    }

    @Override
    public float onMoveX(float d) {
        float oldX = container.getTranslationX();
        float limit = getWidth() / 2f;
        float newX = Math.max(-limit, Math.min(limit, oldX + d));
        container.setTranslationX(newX);
        return newX - oldX;
    }

    @Override
    public float onMoveY(float d) {
        float oldY = container.getTranslationY();
        float limit = getHeight() / 2f;
        float newY = Math.max(-limit, Math.min(limit, oldY + d));
        container.setTranslationY(newY);
        return newY - oldY;
    }

    @Override
    public void onZoomStart() {
        zoomScale = scale;
        if (programView != null) {
            programView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onZoom(float d) {
        if (screen == null) {
            return;
        }
        double diagonal = Math.sqrt(screen.width * screen.width + screen.height * screen.height);
        zoomScale = (float) Math.max(1, Math.min(MAX_SCALE, zoomScale + 1.5 * d / diagonal));
        updateContainerSize();
    }

    @Override
    public void onZoomEnd() {
        int newScale = Math.max(1, Math.round(zoomScale));
        zoomScale = 0;
        boolean changed = newScale != scale;
        scale = newScale;
        updateContainerSize();
        if (programView != null) {
            programView.setVisibility(VISIBLE);
            programView.onUpdateData();
        }
        coverView.setScale(scale);
        coverView.updateDecorations();
        if (changed && scaleListener != null) {
            scaleListener.onScaleChanged(scale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        coverView.updateDecorations();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first measure of the view gives the scale that fits it.
        if (oldw == 0 && screen != null) {
            int fit = getFitScale();
            if (fit != scale) {
                scale = fit;
                post(() -> {
                    updateContainerSize();
                    if (programView != null) {
                        programView.onUpdateData();
                    }
                    coverView.setScale(scale);
                    if (scaleListener != null) {
                        scaleListener.onScaleChanged(scale);
                    }
                });
            }
        }
    }

    public interface AreaClickListener {
        /** An area was tapped. */
        void onAreaSelected(Area area);

        /** The selected area was tapped or its handles moved it. */
        void onAreaClicked();
    }

    public interface AreaDragListener {
        /** A handle was let go: the areas have their new rectangles. */
        void onAreaDragEnd();
    }

    public interface ScreenScaleListener {
        /** The whole scale after a pinch. */
        void onScaleChanged(int scale);
    }
}
