package cn.fenvinor.singlecolor.model.effect;

/**
 * Drawn background of an area: one of the built-in patterns (image, imageCount), its colour and
 * its moving effect.
 */
public class Background {
    public boolean enable;
    public int effects;
    public int speed;
    public int image;
    public int imageCount;
    public int imageColor;

    public Background() {
    }
}
