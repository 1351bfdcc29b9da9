/*
 * Hosts one layout area as a stack of four children: a plain background, an animated background, a
 * padded container holding the content widget, and the border on top. setModel must come before
 * onUpdateData. onUpdateData pushes the area's border, background and extended background into the
 * children, positions the view from the model's coordinates and creates the widget when there is
 * none yet. dispatchModel routes a changed model object to whichever child owns it. The two sync
 * methods convert between model units and pixels using the screen context's scale.
 */
package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.view.widget.AnimationWordWidget;
import cn.fenvinor.singlecolor.view.widget.ClockWidget;
import cn.fenvinor.singlecolor.view.widget.CountWidget;
import cn.fenvinor.singlecolor.view.widget.ImageWidget;
import cn.fenvinor.singlecolor.view.widget.TemperatureHumidityWidget;
import cn.fenvinor.singlecolor.view.widget.TextWidget;
import cn.fenvinor.singlecolor.view.widget.TimeWidget;

import cn.fenvinor.singlecolor.view.IScreenContext;

public class AreaView extends FrameLayout {

    private Area area;

    private Paint paint = new Paint();

    private BackgroundView backgroundView;

    private AnimationWordBackgroundView animationWordView;

    private FrameLayout widgetContainer;

    private WidgetView widgetView;

    private BorderView borderView;

    private IScreenContext renderConfig;

    public AreaView(Context context, IScreenContext renderConfig) {
        super(context);
        this.renderConfig = renderConfig;
        initChildViews();
    }

    /**
     * Picks the widget subclass from the area's runtime type. Any area type not listed gets a
     * plain WidgetView, so a widget is always returned with the area as its model.
     */
    private WidgetView createWidget(Area area) {
        WidgetView widgetView = null;
        if (area instanceof ClockArea) {
            widgetView = new ClockWidget(getContext(), renderConfig);
        } else if (area instanceof TextArea) {
            widgetView = new TextWidget(getContext(), renderConfig);
        } else if (area instanceof ImageArea) {
            widgetView = new ImageWidget(getContext(), renderConfig);
        } else if (area instanceof CountArea) {
            widgetView = new CountWidget(getContext(), renderConfig);
        } else if (area instanceof TimeArea) {
            widgetView = new TimeWidget(getContext(), renderConfig);
        } else if (area instanceof TemperatureHumidityArea) {
            widgetView = new TemperatureHumidityWidget(getContext(), renderConfig);
        } else if (area instanceof AnimationWordArea) {
            widgetView = new AnimationWordWidget(getContext(), renderConfig);
        } else {
            widgetView = new WidgetView(getContext(), renderConfig);
        }
        widgetView.setModel(area);
        return widgetView;
    }

    /**
     * Checks are by identity and the first match wins. The area itself triggers a full refresh.
     * Then the plain background, the animated background and the border are asked in that order,
     * and the widget decides only if none of them claims the object.
     */
    public boolean dispatchModel(Object model) {
        if (model == area) {
            onUpdateData();
            return true;
        }

        if (backgroundView.updateIfModel(model)) {
            return true;
        }

        if (animationWordView.updateIfModel(model)) {
            return true;
        }

        // A border change can alter its thickness, so the widget container is re-padded and the
        // widget updated to fit the new inner space.
        if (borderView.updateIfModel(model)) {
            applyBorderPadding();
            if (widgetView != null) {
                widgetView.onUpdateData();
            }
            return true;
        }

        if (widgetView != null) {
            return widgetView.handleUpdate(model);
        }

        return false;
    }

    /**
     * Insets the widget on all four sides by the border's pixel size, which is 0 when the border
     * is missing or disabled, so the widget does not draw under the border.
     */
    public void applyBorderPadding() {
        int borderSize = borderView.getBorderSize();
        widgetContainer.setPadding(borderSize, borderSize, borderSize, borderSize);
    }

    public void initChildViews() {
        // Zero-sized MarginLayoutParams are installed here so setLayoutBounds and
        // syncModelFromLayout can cast them; the real size comes later from syncLayoutFromModel.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(0, 0);
        setLayoutParams(params);

        // Children are added back to front, so the border, added last, is drawn over the widget
        // and both backgrounds.
        backgroundView = new BackgroundView(getContext(), renderConfig);
        addView(backgroundView);

        animationWordView =new AnimationWordBackgroundView(getContext(), renderConfig);
        addView(animationWordView);

        widgetContainer = new FrameLayout(getContext());
        addView(widgetContainer);

        borderView = new BorderView(getContext(), renderConfig);
        addView(borderView);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The 2-pixel outline is stroked after the children so it stays visible above the border.
        super.dispatchDraw(canvas);
        paint.setColor(0xff666666);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    /**
     * Re-sends the content size to both backgrounds and refreshes the widget after the scale
     * changes. It dereferences area, so setModel must have been called first.
     */
    public void rescaleContent() {
        backgroundView.setSize(area.getContentWidth(), area.getContentHeight());
        backgroundView.updateContent();

        animationWordView.setSize(area.getContentWidth(), area.getContentHeight());
        animationWordView.renderContent();

        if (widgetView != null) {
            widgetView.refresh();
            widgetView.onUpdateData();
        }
    }

    public void clearWidget() {
        if (widgetView != null) {
            widgetView.reset();
        }
    }

    public void onUpdateData() {
        Log.d("AreaView", "onUpdateData::");

        // The border is updated first because applyBorderPadding further down reads its size.
        Border border = area.border;
        if (borderView.getModel() != border) {
            borderView.setModel(border);
        }
        borderView.updateData();

        Background background = area.background;
        if (backgroundView.getModel() != background) {
            backgroundView.setModel(background);
        }

        backgroundView.setSize(area.getContentWidth(), area.getContentHeight());
        backgroundView.updateContent();


        // A missing extended background is replaced by a default instance stored back into the
        // area, so later identity checks in dispatchModel find that same object.
        if (area.extBackground == null) {
            area.extBackground = new ExtBackground();
        }

        ExtBackground extBackground = area.extBackground;
        if (animationWordView.getModel() != extBackground) {
            animationWordView.setModel(extBackground);
        }

        animationWordView.setSize(area.getContentWidth(), area.getContentHeight());
        animationWordView.renderContent();

        // INVISIBLE rather than GONE hides the child while keeping it in layout.
        animationWordView.setVisibility( extBackground.enableBackground ? View.VISIBLE : View.INVISIBLE);

        syncLayoutFromModel();
        applyBorderPadding();

        // The widget is built only on the first call; later calls just refresh it with the current
        // data.
        if (widgetView == null) {
            widgetView = createWidget(area);
            widgetContainer.removeAllViews();
            widgetContainer.addView(widgetView);
        }

        widgetView.onUpdateData();
    }

    public int getBorderSize() {
        return borderView.getBorderSize();
    }

    /**
     * The minimum is the border on both sides plus 8 model units scaled to pixels; a 4 px border
     * at scale 2 gives 8 + 16 = 24 px.
     */
    public float getMinHeight() {
        float scale = renderConfig.getScale();
        return borderView.getBorderSize() * 2 + 8.0f * scale;
    }

    public float getMinWidth() {
        float scale = renderConfig.getScale();
        return borderView.getBorderSize() * 2 + 8.0f * scale;
    }

    public Area getArea() {
        return area;
    }

    /**
     * Marks the area selected while a handle edits it.
     */
    public void onHandlesShown() {
        setSelected(true);
        invalidate();
    }

    public void onHandlesHidden() {
        setSelected(false);
        invalidate();
    }

    /**
     * The cast assumes the MarginLayoutParams installed by initChildViews are still in place.
     */
    public void setLayoutBounds(int x, int y, int width, int height) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        requestLayout();
    }

    public void syncModelFromLayout() {
        float scale = renderConfig.getScale();
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        // Pixels are divided by scale and rounded half up into model units; a 25 px margin at
        // scale 2 gives 12.5 + 0.5 = 13.
        int x = (int) (layoutParams.leftMargin / scale + 0.5f);
        int y = (int) (layoutParams.topMargin / scale + 0.5f);
        int width = (int) (layoutParams.width / scale + 0.5f);
        int height = (int) (layoutParams.height / scale + 0.5f);
        area.setRect(x, y, width, height);
    }

    public void syncLayoutFromModel() {
        float scale = renderConfig.getScale();
        // The reverse mapping multiplies by scale and rounds the same way; x = 13 at scale 1.5
        // gives 19.5 + 0.5 = 20 px.
        int x = (int) (area.x * scale + 0.5f);
        int y = (int) (area.y * scale + 0.5f);
        int width = (int) (area.width * scale + 0.5f);
        int height = (int) (area.height * scale + 0.5f);
        setLayoutBounds(x, y, width, height);
    }

    public void setModel(Area area) {
        this.area = area;
    }
}
