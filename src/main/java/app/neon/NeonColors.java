/*
 * Static helpers that build and recognise names prefixed ExtNeonColor or ExtNeonEffect, map neon
 * color names to Android colors, and form background GIF asset paths.
 */
package app.neon;

import android.graphics.Color;

public class NeonColors {
    /**
     * Names ending 1 to 7 map to fixed colors, and any other string returns transparent; a null
     * name throws, because a switch on a String dereferences it.
     */
    public static int colorForName(String colorName) {
        switch (colorName) {
            case "ExtNeonColor1":
                return Color.RED;
            case "ExtNeonColor2":
                return Color.GREEN;
            case "ExtNeonColor3":
                return Color.BLUE;
            case "ExtNeonColor4":
                return Color.WHITE;
            case "ExtNeonColor5":
                return Color.YELLOW;
            case "ExtNeonColor6":
                return Color.CYAN;
            case "ExtNeonColor7":
                return Color.MAGENTA;
        }
        return Color.TRANSPARENT;
    }

    public static String backgroundPath(int backgroundId) {
        // Pads one-digit ids to two digits: 7 gives background/07.gif, while 12 gives
        // background/12.gif.
        if(backgroundId < 10) {
            return "background/0"+backgroundId+".gif";
        }
        return "background/"+backgroundId+".gif";
    }

    public static boolean isNeonColor(String name) {
        return name != null && name.startsWith("ExtNeonColor");
    }

    public static boolean isNeonEffectOrColor(String name) {
        return name != null && (name.startsWith("ExtNeonEffect") || name.startsWith("ExtNeonColor"));
    }

    public static String effectName(int effect) {
        return "ExtNeonEffect" + effect;
    }

    /**
     * colorName(3) gives ExtNeonColor3, which colorForName maps to blue.
     */
    public static String colorName(int color) {
        return "ExtNeonColor" + color;
    }
}
