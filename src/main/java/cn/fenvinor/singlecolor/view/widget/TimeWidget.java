/*
 * Keeps the area's Time model in a TimePainter and hands the painter's bitmap to BitmapWidget
 * through renderFrame. setModel stores the area and calls onUpdateData, which picks up the Time,
 * gives it a default typeface when none is set, and sizes the painter to the content area. Each
 * renderFrame call updates the clock and redraws; until a Time is present it returns null.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import app.animation.TimePainter;
import app.card.FontManager;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.singlecolor.view.IScreenContext;

/**
 * Preview of a timer area: TimePainter draws the time left or passed at the area's content size,
 * redrawn each second and enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class TimeWidget extends BitmapWidget {
    private final TimePainter painter = new TimePainter();
    private TimeArea timeArea;
    private Time time;

    public TimeWidget(Context context, IScreenContext ctx) {
        super(context, ctx, true);
    }

    @Override
    public boolean handleUpdate(Object o) {
        // This is an identity check: only the exact Time object of this area triggers a refresh.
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
            // The font is written back into the model, so later updates reuse it instead of
            // looking it up again.
            time.typeface = FontManager.getInstance(getContext()).getTypeface("宋体");
        }
        painter.setModel(time);
        painter.setSize(timeArea.getContentWidth(), timeArea.getContentHeight());
        invalidate();
    }

    @Override
    protected Bitmap renderFrame() {
        if (time == null) {
            return null;
        }
        // updateTime runs before draw, so each frame shows the current time rather than the time
        // of the last update.
        painter.updateTime();
        painter.draw();
        return painter.getBitmap();
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        timeArea = (TimeArea) area;
        // Refreshes right away, so the painter is set up before the first frame is rendered.
        onUpdateData();
    }
}
