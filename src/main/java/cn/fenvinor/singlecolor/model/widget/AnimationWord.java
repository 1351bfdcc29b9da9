package cn.fenvinor.singlecolor.model.widget;

import android.content.Context;
import android.graphics.Color;

import app.font.FontPreferences;
import cn.fenvinor.singlecolor.model.Widget;

/**
 * Word of an animated word area, drawn frame by frame by WordAnimator. Effect types 0 to 7 play
 * the word once per loop; types above 200 (202 to 204) move it continuously.
 */
public class AnimationWord extends Widget {
    public String content;
    public String fontName;
    public int fontSize = 16;
    public int fontColor = Color.RED;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean hollow;
    public int letterSpacing;
    public int align = 2 | 512;
    public int effectType;
    public int effectSpeed = 5;
    public int playCount = 1;
    public int holdTime = 3;
    public int frameCount = 20;
    public int centerCorrection;

    public AnimationWord() {
    }

    /**
     * A word in the default font the user chose, Arial when none was chosen.
     */
    public static AnimationWord newInstance(Context context) {
        AnimationWord word = new AnimationWord();
        word.fontName = new FontPreferences(context).getDefaultFont("Arial");
        return word;
    }

    public boolean isContinuousEffect() {
        return effectType > 200;
    }
}
