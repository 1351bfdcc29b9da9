package animation.text;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the glyphs of a timer for the card: valueData holds the digits 0 to 9, each fontWidth
 * wide; styleData holds the unit marks of the style (day, hour, minute, second, millisecond, each
 * in its own width, a shown part only), then the title, titleWidth wide. Every glyph is fontHeight
 * tall and drawn with the base class's system font.
 */
public class TimeStyle extends PackedTextBitmapRenderer {
    public int fontWidth;
    public int fontHeight;
    public int dayWidth;
    public int hourWidth;
    public int minuteWidth;
    public int secondWidth;
    public int msWidth;
    public int titleWidth;
    public List<Byte> styleData = new ArrayList<>();
    public List<Byte> valueData = new ArrayList<>();
    private boolean largeMs;

    public TimeStyle(Context context) {
        super(context);
    }

    /**
     * Milliseconds drawn at the full font size rather than half.
     */
    public void setLargeMs(boolean largeMs) {
        this.largeMs = largeMs;
    }

    /**
     * Style 0 marks units in Chinese, 1 with letters, any other with colons. timeFormat holds the
     * shown parts: 1 second, 2 minute, 4 hour, 8 day, 0x10 millisecond.
     */
    public void build(int fontSize, int timeStyle, int timeFormat, String title) {
        spacing = fontSize;
        fontHeight = measureHeight(fontSize);
        fontWidth = 0;
        for (int i = 0; i <= 9; i++) {
            fontWidth = Math.max(fontWidth, measureWidth(String.valueOf(i), fontSize));
        }
        valueData = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            add(valueData, renderText(String.valueOf(i), fontSize, fontWidth, fontHeight));
        }

        String[] marks;
        if (timeStyle == 0) {
            marks = new String[]{"天", "时", "分", "秒", "毫秒"};
        } else if (timeStyle == 1) {
            marks = new String[]{"d", "h", "m", "s", "ms"};
        } else {
            marks = new String[]{":", ":", ":", ".", ""};
        }
        styleData = new ArrayList<>();
        dayWidth = addMark(marks[0], (timeFormat & 8) != 0, fontSize);
        hourWidth = addMark(marks[1], (timeFormat & 4) != 0, fontSize);
        minuteWidth = addMark(marks[2], (timeFormat & 2) != 0, fontSize);
        secondWidth = addMark(marks[3], (timeFormat & 1) != 0, fontSize);
        msWidth = addMark(marks[4], (timeFormat & 0x10) != 0, largeMs ? fontSize : fontSize / 2);

        titleWidth = 0;
        if (!TextUtils.isEmpty(title)) {
            titleWidth = measureWidth(title, fontSize);
            add(styleData, renderText(title, fontSize, titleWidth, fontHeight));
        }
    }

    private int addMark(String mark, boolean shown, int fontSize) {
        if (!shown || mark.isEmpty()) {
            return 0;
        }
        int width = measureWidth(mark, fontSize);
        add(styleData, renderText(mark, fontSize, width, fontHeight));
        return width;
    }

    private static void add(List<Byte> list, byte[] bytes) {
        for (byte b : bytes) {
            list.add(b);
        }
    }
}
