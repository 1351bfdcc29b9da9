package app.animation;

import android.graphics.Bitmap;

/**
 * Both helpers ignore source and always return null or 0.
 */
public final class EffectUtils {

    public static Bitmap defaultBitmap(EffectDrawer.BackgroundSource source) {
        return null;
    }

    public static int defaultValue(EffectDrawer.BackgroundSource source) {
        return 0;
    }
}
