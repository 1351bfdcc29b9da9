package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.animation.TimePainter;
import app.card.FontManager;
import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.singlecolor.view.IScreenContext;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Preview of a timer area: TimePainter draws the time left or passed at the area's content size,
 * redrawn each second and enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class TimeWidget extends WidgetView {
    private final TimePainter painter = new TimePainter();
    private TimeArea timeArea;
    private Time time;
    private final Rect bounds = new Rect();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public TimeWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
    }

    @Override
    public boolean handleUpdate(Object o) {
        if (timeArea != null && o == timeArea.getTime()) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        if (timeArea == null) {
            return;
        }
        time = timeArea.getTime();
        if (time == null) {
            return;
        }
        if (time.typeface == null) {
            time.typeface = FontManager.getInstance(getContext()).getTypeface("宋体");
        }
        painter.setModel(time);
        painter.setSize(timeArea.getContentWidth(), timeArea.getContentHeight());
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
        if (time == null) {
            return;
        }
        painter.updateTime();
        painter.draw();
        Bitmap bmp = painter.getBitmap();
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
        timeArea = (TimeArea) area;
        onUpdateData();
    }
}
