/*
 * Adjusts a single-colour Screen in place so its content suits the screen's colour level. Borders
 * beyond that level are swapped for ones from the level's list, and colours outside the level's
 * palette become red. filterColors walks every program and area, calling limitBorder on each
 * border and containsColor on each colour of text, clock and animated-word areas; other area types
 * keep their colours.
 */
package app.options;

import android.content.Context;
import android.graphics.Color;

import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;

import java.util.List;
import java.util.Map;

public class ScreenColorFilter {
    /**
     * colorType is the screen's colorLevel. Paths containing borders/m are kept from level 1 up,
     * borders/p paths are always kept, borders/t paths are kept from level 2 up, and any other
     * path is left alone. Otherwise the border is re-pointed at the entry that
     * OptionLists.findBorderPath picks from the level's border list, using the index
     * OptionLists.parseTrailingDigit reads from the old path. The border is then reloaded from its
     * new path.
     */
    private static void limitBorder(Border border, int colorType, Context context) {
        if (border.path.contains("borders/m")) {
            if (colorType >= 1) {
                return;
            }
            int index = OptionLists.parseTrailingDigit(border.path);
            List<Map<String, Object>> borderItems = OptionLists.getBordersByType(colorType);
            border.path = OptionLists.findBorderPath(borderItems, index);
            border.loadBorder(context.getResources());
        } else if (border.path.contains("borders/p")) {
        } else if (border.path.contains("borders/t")) {
            if (colorType >= 2) {
                return;
            }
            int index = OptionLists.parseTrailingDigit(border.path);
            List<Map<String, Object>> borderItems = OptionLists.getBordersByType(colorType);
            border.path = OptionLists.findBorderPath(borderItems, index);
            border.loadBorder(context.getResources());
        }
    }

    /**
     * Compares exact ARGB values, so a colour that differs only in alpha counts as missing.
     * Color.parseColor throws on a malformed colour string, and an empty list matches nothing.
     */
    private static boolean containsColor(List<ColorModel> models, int color) {
        boolean contains = false;
        for (int i = 0; i < models.size(); i++) {
            ColorModel model = models.get(i);
            int compare = Color.parseColor(model.getColor());
            if (compare == color) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static void filterColors(Screen screen, Context context) {
        if (null == screen) {
            return;
        }
        // The palette depends on both the colour level and the gray level of the screen.
        int colorType = screen.colorLevel;
        List<ColorModel> models = OptionLists.getColorModels(colorType, screen.grayLevel);
        for (int i = 0; i < screen.childCount(); i++) {
            Program program = screen.getChild(i);
            limitBorder(program.border, colorType, context);
            for (int j = 0; j < program.childCount(); j++) {
                Area area = program.getChild(j);
                // Null area slots are skipped.
                if (null == area) {
                    continue;
                }
                limitBorder(area.border, colorType, context);
                if (area instanceof TextArea) {
                    Text text = ((TextArea) area).getText();
                    // A colour not in the palette is replaced by Color.RED; allowed colours are
                    // kept unchanged.
                    text.fontColor = containsColor(models, text.fontColor) ? text.fontColor : Color.RED;
                    // fontColors may be null or empty, in which case only fontColor is checked;
                    // otherwise each entry is checked on its own.
                    if (null != text.fontColors && text.fontColors.length > 0) {
                        for (int k = 0; k < text.fontColors.length; k++) {
                            if (!containsColor(models, text.fontColors[k])) {
                                text.fontColors[k] = Color.RED;
                            }
                        }
                    }
                } else if (area instanceof ClockArea) {
                    Clock clock = ((ClockArea) area).getClock();
                    // Each of the eight clock colours is checked separately against the same
                    // palette.
                    clock.titleColor = containsColor(models, clock.titleColor) ? clock.titleColor : Color.RED;
                    clock.ampmColor = containsColor(models, clock.ampmColor) ? clock.ampmColor : Color.RED;
                    clock.dateColor = containsColor(models, clock.dateColor) ? clock.dateColor : Color.RED;
                    clock.weekColor = containsColor(models, clock.weekColor) ? clock.weekColor : Color.RED;
                    clock.timeColor = containsColor(models, clock.timeColor) ? clock.timeColor : Color.RED;
                    clock.hourColor = containsColor(models, clock.hourColor) ? clock.hourColor : Color.RED;
                    clock.minuteColor = containsColor(models, clock.minuteColor) ? clock.minuteColor : Color.RED;
                    clock.secondColor = containsColor(models, clock.secondColor) ? clock.secondColor : Color.RED;
                } else if (area instanceof AnimationWordArea) {
                    AnimationWord word = ((AnimationWordArea) area).getAnimationWord();
                    word.fontColor = containsColor(models, word.fontColor) ? word.fontColor : Color.RED;
                }
            }
        }
    }
}
