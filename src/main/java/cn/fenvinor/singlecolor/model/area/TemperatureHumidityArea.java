/*
 * A program area that holds a temperature and humidity widget. When loading, the tag
 * "TemperatureHumidity" creates the widget and any other tag yields null. The getter reads the
 * first child.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;

/**
 * Area showing a temperature and humidity reading; it holds one TemperatureHumidity widget.
 */
public class TemperatureHumidityArea extends Area<TemperatureHumidity> {

    public TemperatureHumidityArea() {
    }

    public TemperatureHumidity getTemperatureHumidity() {
        return getChild(0);
    }

    @Override
    protected TemperatureHumidity createChild(String tag) {
        return "TemperatureHumidity".equals(tag) ? new TemperatureHumidity() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        // Only this widget type is accepted as a child.
        return extra instanceof TemperatureHumidity;
    }
}
