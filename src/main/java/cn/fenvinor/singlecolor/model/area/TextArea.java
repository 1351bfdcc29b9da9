package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Text;

/**
 * Area showing a text; it holds one Text widget.
 */
public class TextArea extends Area<Text> {

    public TextArea() {
    }

    public Text getText() {
        return getChild(0);
    }

    /**
     * Replaces the widget of this area.
     */
    public void setText(Text text) {
        removeAllChild();
        if (text != null) {
            addChild(text);
        }
    }

    @Override
    protected Text createChild(String tag) {
        return "Text".equals(tag) ? new Text() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Text;
    }
}
