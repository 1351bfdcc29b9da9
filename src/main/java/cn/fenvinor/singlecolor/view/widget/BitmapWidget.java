package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.view.IScreenContext;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Preview of an area that a renderer draws into a bitmap at the area's content size: the bitmap
 * is enlarged into LED dots to fill the view. A ticking widget redraws once a second while it is
 * in a window.
 */
@SuppressLint("ViewConstructor")
public abstract class BitmapWidget extends WidgetView {
    private final boolean ticking;
    private final Rect bounds = new Rect();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public BitmapWidget(Context context, IScreenContext ctx, boolean ticking) {
        super(context, ctx);
        this.ticking = ticking;
    }

    /** Draws the current frame and returns it; null when there is nothing to draw. */
    protected abstract Bitmap renderFrame();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ticking) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bmp = renderFrame();
        if (bmp != null) {
            int scale = (int) (factory.getScale() + 0.5f);
            bmp = HScale.scaleBitmapBy(bmp, Math.max(1, scale), 0);
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bmp, null, bounds, null);
        }
    }
}
