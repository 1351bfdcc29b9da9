/*
 * Draws an area's border by tiling a border bitmap along all four edges with mitered corners,
 * either scrolling, blinking or held still. updateData reads the Border model, scales its image,
 * clamps the effect mode and speed, and restarts the animation. onDraw advances the offset or
 * frame counter for the chosen mode, draws, and requests the next frame while animating.
 * getBorderSize gives the pixel thickness AreaView uses to pad the widget.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.effect.Border;

import cn.fenvinor.singlecolor.view.IScreenContext;

@SuppressLint("ViewConstructor")
public class BorderView extends View {

    private Border border;
    private Path path = new Path();
    private RectF bounds = new RectF();
    private IScreenContext renderConfig;
    private int effectMode; // 效果
    private int period;     // 闪烁周期
    private float step;     // 移动速度
    private float offset;   // 偏移量
    private int frame;      // 动画帧
    private boolean animating;
    private Bitmap borderBitmap;

    public BorderView(@NonNull Context context, @NonNull IScreenContext renderConfig) {
        super(context);
        this.renderConfig = renderConfig;
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setEffects(int effectMode) {
        // Out-of-range modes fall back to 0, the left-to-right scroll.
        if (effectMode < 0 || effectMode > 3) {
            effectMode = 0;
        }

        this.effectMode = effectMode;
    }

    /**
     * 设置速度
     * <p>
     * 1 ~ 9
     */
    private void setSpeed(int speed) {
        if (speed < 1) {
            speed = 1;
        }

        if (speed > 9) {
            speed = 9;
        }

        // A higher speed value gives a smaller step per frame but a longer blink period. Speed 1
        // gives step 1.5 and period 10, speed 5 gives about 0.83 and 50, and speed 9 gives about
        // 0.17 and 90.
        step = (10 - speed) / 6f;
        period = (int) (speed * 10);
    }

    // 沿四条边平铺边框图片，每画完一条边旋转 90 度
    private void drawBorder(Canvas canvas) {
        if (borderBitmap == null) return;
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        final int borderSize = (int) (border.size * renderConfig.getScale() + 0.5f);
        final int borderLen = (int) (border.length * renderConfig.getScale() + 0.5f);
        canvas.save();
        canvas.translate(w / 2f, h / 2f);
        // The offset is wrapped into one tile length and then shifted to zero or below, so the
        // first tile starts at or before the edge. For example, offset 25 with a 10 px tile gives
        // 5, then -5.
        float xs = this.offset % borderLen;
        if (xs > 0) {
            xs -= borderLen;
        }

        for (int r = 0; r < 4; ++r) {
            canvas.save();
            float _x1, _x2, _y1, _y2;
            // Each pass draws along the current top edge and then rotates the canvas 90 degrees.
            // Odd passes therefore lie on the view's vertical sides and swap width and height.
            if (r % 2 == 0) {
                _x1 = -w / 2f;
                _y1 = -h / 2f;
                _x2 = _x1 + w;
                _y2 = _y1 + borderSize;
            } else {
                _x1 = -h / 2f;
                _y1 = -w / 2f;
                _x2 = _x1 + h;
                _y2 = _y1 + borderSize;
            }
            path.reset();
            // The trapezoid narrows by borderSize at each end, which gives 45-degree joins where
            // adjacent edges meet.
            path.moveTo(_x1, _y1);
            path.lineTo(_x2, _y1);
            path.lineTo(_x2 - borderSize, _y2);
            path.lineTo(_x1 + borderSize, _y2);
            path.close();
            canvas.clipPath(path);
            while (xs < _x2 - _x1) {
                bounds.set(_x1 + xs, _y1, _x1 + xs + borderLen, _y2);
                canvas.drawBitmap(borderBitmap, null, bounds, null);
                xs += borderLen;
            }
            // xs carries the tiling phase into the next edge, so the pattern continues around the
            // corner instead of restarting on each side.
            xs -= (_x2 - _x1 - borderSize) + borderLen;
            canvas.restore();
            canvas.rotate(90f);
        }
        canvas.restore();
    }

    private void loadBorderBitmap() {
        if (border == null || !border.enable) {
            return;
        }
        Log.d("BorderView", "updateBorder::");
        if (border.image == null) {
            border.loadBorder(getResources());
        }
        if (border.image == null) {
            Log.d("BorderView", "updateBorder::border image load failed!");
            return;
        }
        // The image is scaled by the screen scale rounded to a whole number, so scale 2.4 gives 2.
        int scaled = (int) (renderConfig.getScale() + 0.5f);
        this.borderBitmap = HScale.scaleBitmapBy(border.image, scaled, Color.BLACK);
    }

    public boolean updateIfModel(Object model) {
        if (model == border) {
            updateData();
            return true;
        }
        return false;
    }

    public void updateData() {
        Log.d("BorderView", "onUpdateData::");

        if (border == null) return;
        loadBorderBitmap();
        setEffects(border.effects);
        setSpeed(border.speed);
        resetAnimation();
    }

    public void resetAnimation() {
        offset = 0f;
        frame = 0;
        animating = true;
        invalidate();
    }

    public int getBorderSize() {
        if (border == null) {
            return 0;
        }
        // Thickness in pixels is size times scale, rounded half up; size 3 at scale 2.5 gives 8. A
        // disabled border reports 0, so no padding is applied.
        return border.enable
                ? (int) (border.size * renderConfig.getScale() + 0.5f)
                : 0;
    }

    public Border getModel() {
        return border;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (border == null || !border.enable) return;
        switch (effectMode) {
            case 1: // 右->左
                offset -= step * renderConfig.getScale();
                drawBorder(canvas);
                break;
            case 0: // 左->右
                offset += step * renderConfig.getScale();
                drawBorder(canvas);
                break;
            case 2: // 闪烁
                ++frame;
                // Blinking draws only in the later part of each 2 × period cycle; with period 50
                // the border shows on frames 51 to 99 of every 100.
                if (frame % (period * 2) > period) {
                    drawBorder(canvas);
                }
                break;
            case 3: // 静态
                // Static mode pins the offset, so tiles always start at the edge.
                offset = 0;
                drawBorder(canvas);
                break;
        }
        if (animating) {
            invalidate();
        }
    }


    public void setModel(Border border) {
        this.border = border;
    }
}
