package cn.fenvinor.singlecolor.model.widget;

import cn.fenvinor.singlecolor.model.Widget;
import cn.fenvinor.singlecolor.model.effect.Effects;

/**
 * One picture of an image area: a file, or an asset for the built-in GIFs.
 */
public class Image extends Widget {
    public String path;
    public boolean isGif;
    public boolean isAsset;
    /** The GIF is a neon pattern drawn in the screen's colours. */
    public boolean drawNeonGif;
    public Effects effects = new Effects();

    public Image() {
    }
}
