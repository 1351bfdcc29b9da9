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
    /**
     * The colours a single-colour screen can show at its colour level: 0 red, 1 red and green
     * (with yellow), 2 all three (with the mixes and white). Each is the full brightness of its
     * channels, whatever the grey level.
     */
    public List<Map<String, Object>> getColors(int colorLevel, int grayLevel) {
        int count = colorLevel <= 0 ? 1 : colorLevel == 1 ? 3 : 7;
        String[] order = {"#FF0000", "#00FF00", "#FFFF00", "#0000FF", "#FF00FF", "#00FFFF", "#FFFFFF"};
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            for (String[] c : FULL_COLORS) {
                if (c[0].equals(order[i])) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("colorValue", c[0]);
                    map.put("colorName", c[1]);
                    list.add(map);
                }
            }
        }
        return list;
    }
}
