package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.animation.ClockRenderer2;
import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.view.IScreenContext;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Preview of a clock area: ClockRenderer2 draws the clock at the area's content size, once a
 * second, and the drawing is enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class ClockWidget extends WidgetView {
    private final ClockRenderer2 renderer = new ClockRenderer2();
    private ClockArea clockArea;
    private Clock clock;
    private final Rect bounds = new Rect();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public ClockWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
    }

    @Override
    public boolean handleUpdate(Object o) {
        if (clockArea != null && o == clockArea.getClock()) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        if (clockArea == null) {
            return;
        }
        clock = clockArea.getClock();
        renderer.setClock(clock);
        renderer.setSize(clockArea.getContentWidth(), clockArea.getContentHeight());
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clock == null) {
            return;
        }
        renderer.updateTime();
        renderer.redraw();
        Bitmap bmp = renderer.getBitmap();
        if (bmp != null) {
            int scale = (int) (factory.getScale() + 0.5f);
            bmp = HScale.scaleBitmapBy(bmp, Math.max(1, scale), 0);
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmp, null, bounds, null);
        }
    }

    @Override
    public void setModel(Object model) {
        setModel((Area) model);
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        clockArea = (ClockArea) area;
        onUpdateData();
    }
}
