/*
 * Holds the settings a count area's counter is drawn with. The public fields are filled directly
 * by the editor and the view. The typeface is transient, so it is left out of the saved fields.
 */
package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Widget;

/**
 * Counter of a count area, stepping from countStart to countEnd.
 */
public class Count extends Widget {
    public int type;
    public String countTitle;
    public int titleColor = Color.RED;
    public int countColor = Color.RED;
    public int decimalPlaces;
    public int fontSize = 12;
    public int alignType;
    public float countStart;
    public float countEnd = 100;
    public float stepping = 1;
    public boolean lastCount;
    public int titlePositionX;
    public int titlePositionY;
    /**
     * Null after loading; CountWidget sets a default font here on its first update when it is
     * still null.
     */
    public transient Typeface typeface;

    public Count() {
    }
}
