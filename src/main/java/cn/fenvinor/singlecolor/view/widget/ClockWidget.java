/*
 * Shows a clock area in the preview. setModel keeps the area and calls onUpdateData, which hands
 * the area's Clock and content size to the renderer and asks for a redraw. Each draw then goes
 * through renderFrame, which updates the renderer's time, redraws and returns its bitmap for
 * BitmapWidget to enlarge. The widget is built as ticking, so it redraws once a second while
 * attached.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import app.animation.SimpleColorClockRenderer;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.view.IScreenContext;

/**
 * Preview of a clock area: SimpleColorClockRenderer draws the clock at the area's content size, once a
 * second, and the drawing is enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class ClockWidget extends BitmapWidget {
    private final SimpleColorClockRenderer renderer = new SimpleColorClockRenderer();
    private ClockArea clockArea;
    private Clock clock;

    public ClockWidget(Context context, IScreenContext ctx) {
        super(context, ctx, true);
    }

    @Override
    public boolean handleUpdate(Object o) {
        // Only the area's own Clock object is taken by this widget; any other node returns false.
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
        // The clock is read again each time, so a replaced Clock is picked up, along with a
        // changed content size.
        clock = clockArea.getClock();
        renderer.setClock(clock);
        renderer.setSize(clockArea.getContentWidth(), clockArea.getContentHeight());
        invalidate();
    }

    @Override
    protected Bitmap renderFrame() {
        // No frame until onUpdateData has found a clock; BitmapWidget then draws nothing.
        if (clock == null) {
            return null;
        }
        renderer.updateTime();
        renderer.redraw();
        return renderer.getBitmap();
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        // The area must be a ClockArea, or this cast throws.
        clockArea = (ClockArea) area;
        onUpdateData();
    }
}
