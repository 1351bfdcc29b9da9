package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Clock;

/**
 * Area showing a clock; it holds one Clock widget.
 */
public class ClockArea extends Area<Clock> {

    public ClockArea() {
    }

    public Clock getClock() {
        return getChild(0);
    }

    /**
     * Replaces the widget of this area.
     */
    public void setClock(Clock clock) {
        removeAllChild();
        if (clock != null) {
            addChild(clock);
        }
    }

    @Override
    protected Clock createChild(String tag) {
        return "Clock".equals(tag) ? new Clock() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Clock;
    }
}
