package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Time;

/**
 * Area showing a timer; it holds one Time widget.
 */
public class TimeArea extends Area<Time> {

    public TimeArea() {
    }

    public Time getTime() {
        return getChild(0);
    }

    /**
     * Replaces the widget of this area.
     */
    public void setTime(Time time) {
        removeAllChild();
        if (time != null) {
            addChild(time);
        }
    }

    @Override
    protected Time createChild(String tag) {
        return "Time".equals(tag) ? new Time() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Time;
    }
}
