package cn.fenvinor.singlecolor.model.effect;

/**
 * Extended background of a text or animated word area: a colourful GIF laid over the glyphs and a
 * GIF background behind them.
 */
public class ExtBackground {
    public boolean enableColorful;
    public boolean enableBackground;
    public boolean enableForeground;
    public boolean enableBorder;
    public String colorfulImagePath;
    public int colorfulSpeed;
    public String bgGifImagePath;
    public int bgSpeed;
    public boolean isAssetsBackground;

    public ExtBackground() {
    }
}
