/*
 * Mutable set of text-rendering settings read by TextBitmapRenderer; frameCount is an output the
 * renderer writes back, and uuid tags which generation of settings a render belongs to.
 */
package animation.text;

import android.graphics.Typeface;

import cn.fenvinor.hdscapp.HDApplication;
import app.card.FontManager;

import cn.fenvinor.singlecolor.model.widget.AnimationWord;

import java.util.UUID;

public class TextRenderParams implements Cloneable {
    public int animationType = 0;
    public UUID uuid;
    public Typeface typeface;   //< 文字字体
    public int fontSize;        //< 文字大小，单位像素
    public int fontColor;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean hollow;
    public int letterSpacing;   //< 字间距
    public int verticalOffset;
    public int frameWidth;
    public int frameHeight;
    public float scale;

    public String text;

    public int frameCount;
    public boolean clipToWidth;

    /**
     * Shallow copy: typeface and text references are shared with the original.
     */
    @Override
    public TextRenderParams clone() {
        try {
            return (TextRenderParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TextRenderParams() {
        clipToWidth = true;
    }

    /**
     * Builds wrapped-text settings (animationType 2) from an AnimationWord, falling back to
     * Typeface.DEFAULT for an unknown font and using opaque white when isInvertColor is set. It
     * does not call the no-argument constructor, so clipToWidth stays false, and frame size and
     * scale stay 0.
     */
    public TextRenderParams(AnimationWord word, boolean isInvertColor) {
        Typeface tf = FontManager.getInstance(HDApplication.getAppContext()).getTypeface(word.fontName);
        if (tf == null) {
            tf = Typeface.DEFAULT;
        }
        typeface = tf;
        animationType = 2;
        text = word.content;
        fontSize = word.fontSize;
        fontColor = isInvertColor ? 0xFFFFFFFF : word.fontColor;
        bold = word.bold;
        italic = word.italic;

        underline = word.underline;
        letterSpacing = word.letterSpacing;
        hollow = word.hollow;
        verticalOffset = word.centerCorrection;

    }
}
