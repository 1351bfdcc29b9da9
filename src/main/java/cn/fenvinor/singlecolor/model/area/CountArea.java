package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Count;

/**
 * Area showing a counter; it holds one Count widget.
 */
public class CountArea extends Area<Count> {

    public CountArea() {
    }

    public Count getCount() {
        return getChild(0);
    }

    /**
     * Replaces the widget of this area.
     */
    public void setCount(Count count) {
        removeAllChild();
        if (count != null) {
            addChild(count);
        }
    }

    @Override
    protected Count createChild(String tag) {
        return "Count".equals(tag) ? new Count() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Count;
    }
}
