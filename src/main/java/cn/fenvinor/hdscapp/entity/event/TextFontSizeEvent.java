package cn.fenvinor.hdscapp.entity.event;

import cn.fenvinor.singlecolor.model.widget.Text;

/**
 * Posted when a one-line text's font size may have changed, so its editor shows the new size.
 */
public class TextFontSizeEvent {
    public Text text;
}
