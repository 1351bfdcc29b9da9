/*
 * Holds text extents relative to a baseline, built from measured ink rows, from font metrics
 * alone, or from measureLayout's offset and height. In the first two constructors, baseline is
 * minus the ascent and height is descent minus ascent, both positive for ordinary text.
 */
package app.graphics;

import android.graphics.Paint;

public class TextMetrics
{
    private int baseline;
    private int left;
    private int height;
    private float top;
    private int ascent;
    private int descent;

    public TextMetrics(Paint.FontMetrics fm, int ascent, int descent) {
        this.top = fm.top;
        this.ascent = ascent;
        this.descent = descent;
        this.left = (int)(this.top - (float)ascent);
        this.height = descent - ascent;
        this.baseline = -ascent;
    }

    public int getBaseline() {
        return this.baseline;
    }

    public int getLeft() {
        return this.left;
    }

    public int getHeight() {
        return this.height;
    }

    public TextMetrics(Paint.FontMetrics fm) {
        float top = fm.top;
        float bottom = fm.bottom;
        this.top = top;
        // Adding 0.5 before the int cast truncates toward zero, so a top of -10.7 becomes -10 and
        // a bottom of 3.6 becomes 4.
        this.ascent = (int)(top + 0.5F);
        this.descent = (int)(bottom + 0.5F);
        this.left = 0;
        this.height = this.descent - this.ascent;
        this.baseline = -this.ascent;
    }

    /**
     * Sets only left and height; baseline is zero and ascent, descent and top keep their defaults.
     */
    public TextMetrics(int left, int height) {
        this.left = left;
        this.height = height;
        this.baseline = 0;
    }
}
