/*
 * Displays one Area model as a bordered view inside a program. updateLayout multiplies the model
 * rectangle by the program scale to get layout margins and size, and syncModelRect divides back to
 * get the model rectangle. clampToProgram trims the rectangle into the program's inner bounds and
 * relayouts. At most one widget, created from the node's type, is shown at a time. Padding follows
 * the border size so that the widget sits inside the border, and a gray outline is drawn over the
 * children.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.border.ColorScheme;
import app.card.FontManager;
import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;

import cn.fenvinor.hdscapp.HDApplication;

public class AreaView extends BorderLayout<Area> {

    /**
     * The color, stroke width and style of this paint are set again on every draw.
     */
    private Paint borderPaint2 = new Paint();
    private Widget currentWidget;

    public AreaView(Context context) {
        super(context);
    }

    public AreaView(Context context, Area model) {
        super(context, model);

        setBackgroundColor(model.getBackground());
    }

    public AreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a widget for the node's concrete type and returns null for any other type. A missing
     * text or animation-text font is replaced on the model itself with a fallback family name, so
     * the change remains in the data.
     */
    private Widget createWidget(Node node) {
        if (node instanceof Text) {
            // 确保字体已设置
            FontManager fontManager = FontManager.getInstance(HDApplication.getAppContext());
            Text text = (Text) node;
            if (!fontManager.hasFont(text.getFontFamily())) {
                text.setFontFamily("仿宋");
            }

            return new TextWidget(getContext(), text);
        } else if (node instanceof Image) {
            // Image nodes also receive their file path and, for GIFs, have effects disabled before
            // they are shown.
            Image image = (Image) node;
            ImageWidget imageWidget = new ImageWidget(getContext(), image);

            // 加载图片路径到渲染模块
            imageWidget.setImagePath(image.getFilePath());

            // 如果是GIF，禁用特效
            if (image.isGif()) {
                imageWidget.setEffectEnable(false);
            }

            return imageWidget;
        } else if (node instanceof Video) {
            return new VideoWidget(getContext(), (Video) node);
        } else if (node instanceof Clock) {
            return new ClockWidget(getContext(), (Clock) node);
        } else if (node instanceof AnimationText) {
            // 同样处理动画文字的字体
            FontManager fontManager = FontManager.getInstance(HDApplication.getAppContext());
            AnimationText animText = (AnimationText) node;
            if (!fontManager.hasFont(animText.getFontName())) {
                animText.setFontName("仿宋");
            }

            return new AnimationTextWidget(getContext(), animText);
        } else if (node instanceof Time) {
            return new TimerWidget(getContext(), (Time) node);
        }

        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The outline is drawn after the children so that it appears on top of them. The 2-pixel
        // stroke is centered on a rectangle inset by 1, so it covers pixels 0 to 2 on the left and
        // top edges, inside the canvas.
        super.dispatchDraw(canvas);

        borderPaint2.setColor(0xFF666666);
        borderPaint2.setStrokeWidth(2);
        borderPaint2.setStyle(Paint.Style.STROKE);
        canvas.drawRect(1, 1, canvas.getWidth() - 2, canvas.getHeight() - 2, borderPaint2);
    }

    public void initialize() {
        // do nothing.
    }

    public Widget getCurrentView() {
        return currentWidget;
    }

    public int getDisplayedChild() {
        if (currentWidget == null) {
            return -1;
        }

        // Returns the position of the shown widget's node among the area's children, or -1 when no
        // widget is shown.
        return getModel().indexOfChild(currentWidget.getModel());
    }

    /**
     * Eight model units converted to pixels at the current program scale.
     */
    public float getMinHeight() {
        return getScale() * 8;
    }

    public float getMinWidth() {
        return getScale() * 8;
    }

    public int getOriginalBackground() {
        return model.getBackground();
    }

    public int getOriginalHeight() {
        return model.getHeight();
    }

    public int getOriginalWidth() {
        return model.getWidth();
    }

    public int getOriginalX() {
        return model.getX();
    }

    public int getOriginalY() {
        return model.getY();
    }

    @Override
    protected float getScale() {
        // Reads the scale from the parent program; an area without a parent uses 1.
        Program program = (Program) getModel().getParent();
        if (program == null) {
            return 1;
        }
        return program.getScale();
    }

    @Override
    protected void loadBorderImage(ColorScheme colorScheme, String borderImagePath) {
        super.loadBorderImage(colorScheme, borderImagePath);
        // Keeps the padding equal to the border size, so the MATCH_PARENT widget fits inside the
        // border; setBorderEnable does the same.
        if (isBorderEnabled()) {
            int border = getBorderSize();
            this.setPadding(border, border, border, border);
        } else {
            this.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Runs only when the parent is a ProgramView. The program's border size is used as the inset
     * on all four sides. Example: in a 1000x500 program with a 10-unit border, an area at x=5 with
     * w=100 becomes x=10 and w=95, and its right edge of 105 is within 990. The model and layout
     * are updated only if something changed.
     */
    public void clampToProgram() {
        ViewParent parent = getParent();
        if (parent instanceof ProgramView) {
            ProgramView programView = (ProgramView) parent;
            Program program = programView.getModel();
            int programWidth = program.getWidth();
            int programHeight = program.getHeight();
            int paddingLeft = 0;
            if (program.isBorderEnable()) {
                paddingLeft = program.getBorderSize();
            }

            Area area = getModel();

            int x = area.getX();
            int y = area.getY();
            int width = area.getWidth();
            int height = area.getHeight();

            // 最左边越界
            if (x < paddingLeft) {
                Log.d("AreaView", "illegal left: " + x + " < " + paddingLeft);
                width = x + width - paddingLeft;
                x = paddingLeft;
            }

            // 最右边越界
            int right = x + width;
            int maxRight = programWidth - paddingLeft;
            if (right > maxRight) {
                Log.d("AreaView", "illegal right: " + right + " > " + maxRight);
                width = maxRight - x;
            }

            // 最顶部越界
            if (y < paddingLeft) {
                Log.d("AreaView", "illegal top: " + y + " < " + paddingLeft);
                height = y + height - paddingLeft;
                y = paddingLeft;
            }

            // 最低部越界
            int bottom = y + height;
            int maxBottom = programHeight - paddingLeft;
            if (bottom > maxBottom) {
                Log.d("AreaView", "illegal bottom: " + bottom + " > " + maxBottom);
                height = maxBottom - y;
            }

            if (x != area.getX() || y != area.getY() || width != area.getWidth() || height != area.getHeight()) {
                area.setRect(x, y, width, height);
                updateLayout();
            }
        }
    }

    public void showNode(Node node) {
        // When the node is already shown, the existing widget is updated with the inner size and
        // scale instead of being rebuilt; any other node replaces the widget.
        if (currentWidget != null && currentWidget.getModel() == node) {
            Area area = getModel();

            int borderSize = 0;
            float scale = 1.0f;

            if (area.isBorderEnable()) {
                borderSize = area.getBorderSize();
            }

            int width = area.getWidth();
            int height = area.getHeight();

            width -= 2 * borderSize;
            height -= 2 * borderSize;

            scale = getScale();

            currentWidget.onUpdate(width, height, scale);
        } else {
            setDisplayedChild(node);
        }
    }

    public void setLayoutRect(int x, int y, int width, int height) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // A new MarginLayoutParams is applied through setLayoutParams, which triggers layout. An
        // existing one is changed in place, so requestLayout is needed for the change to take
        // effect.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
            params.leftMargin = x;
            params.topMargin = y;

            setLayoutParams(params);
        } else {
            params.width = width;
            params.height = height;

            params.leftMargin = x;
            params.topMargin = y;

            requestLayout();
        }
    }

    /**
     * Reverses updateLayout with half-up rounding. Example: at scale 0.3, a left margin of 100
     * gives 100 / 0.3 + 0.5 ≈ 333.8, which is stored as 333; updateLayout maps 333 back to 100.
     */
    public void syncModelRect() {
        float scale = getScale();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        int modelX = (int) ((float) mlp.leftMargin / scale + 0.5f);
        int modelY = (int) ((float) mlp.topMargin / scale + 0.5f);
        int modelW = (int) ((float) mlp.width / scale + 0.5f);
        int modelH = (int) ((float) mlp.height / scale + 0.5f);

        model.setRect(modelX, modelY, modelW, modelH);
    }

    @Override
    public void setBorderEnable(boolean borderEnable) {
        super.setBorderEnable(borderEnable);
        if (isBorderEnabled()) {
            int border = getBorderSize();
            this.setPadding(border, border, border, border);
        } else {
            this.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The old widget is paused before removal, so its content stops before it is dropped. The
     * background is then set to the text node's background color, or to transparent for all other
     * nodes, which replaces the area background set in the constructor.
     */
    public void setDisplayedChild(Node node) {
        if (currentWidget != null) {
            // 暂停之前的视图
            currentWidget.pauseContent();

            removeView(currentWidget);
            currentWidget = null;
        }

        // 生产指定的XView
        Widget view = createWidget(node);

        if (view != null) {
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            addView(view);

            currentWidget = view;
        }

        if (node instanceof Text) {
            setBackgroundColor(((Text) node).getBackgroundColor());
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setOriginalBackground(int originalBackground) {
        model.setBackground(originalBackground);
    }

    public void setOriginalHeight(int originalHeight) {
        model.setHeight(originalHeight);
    }

    public void setOriginalWidth(int originalWidth) {
        model.setWidth(originalWidth);
    }

    public void setOriginalX(int originalX) {
        model.setX(originalX);
    }

    public void setOriginalY(int originalY) {
        model.setY(originalY);
    }

    /**
     * Multiplies the model rectangle by the program scale and rounds half up. Example: x=333 at
     * scale 0.3 gives 99.9 + 0.5, stored as a left margin of 100.
     */
    public void updateLayout() {
        float scale = getScale();
        int x = (int) ((float) model.getX() * scale + 0.5f);
        int y = (int) ((float) model.getY() * scale + 0.5f);
        int width = (int) ((float) model.getWidth() * scale + 0.5f);
        int height = (int) ((float) model.getHeight() * scale + 0.5f);

        setLayoutRect(x, y, width, height);
    }
}
