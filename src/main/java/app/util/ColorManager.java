package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The colours offered for full-color text, clocks and backgrounds. Each entry is a map with
 * "colorValue" ("#RRGGBB") and "colorName".
 */
public class ColorManager {

    private static final String[][] FULL_COLORS = {
            {"#FF0000", "red"}, {"#00FF00", "green"}, {"#0000FF", "blue"}, {"#FFFF00", "yellow"},
            {"#FF00FF", "magenta"}, {"#00FFFF", "cyan"}, {"#FFFFFF", "white"}, {"#FF8000", "orange"},
            {"#8000FF", "purple"}, {"#FF0080", "pink"}, {"#80FF00", "lime"}, {"#808080", "gray"},
            {"#000000", "black"}};

    private static ColorManager instance;

    private ColorManager() {
    }

    public static synchronized ColorManager getInstance(Context context) {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    public List<Map<String, Object>> getColorList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : FULL_COLORS) {
            Map<String, Object> map = new HashMap<>();
            map.put("colorValue", c[0]);
            map.put("colorName", c[1]);
            list.add(map);
        }
        return list;
    }
}
