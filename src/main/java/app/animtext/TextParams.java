package app.animtext;

import android.graphics.Typeface;

import java.util.UUID;

/**
 * What TextRenderer needs to draw an animated text: the frame size and scale, the text and its
 * style, the layout mode (0 slices, 1 and 2 vertical or wrapped rows, 3 frames) and, once counted,
 * the number of pages. The uuid tells one set of settings from the next.
 */
public class TextParams implements Cloneable {
    public UUID uuid;
    public int width;
    public int height;
    public float scale = 1f;
    public int mode;
    public int count;
    public String text = "";
    public int color;
    public int textSize;
    public Typeface typeface;
    public boolean fakeBold;
    public boolean italic;
    public boolean underline;
    public boolean stroke;
    public int spacing;
    public int offsetY;

    @Override
    public TextParams clone() {
        try {
            return (TextParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
