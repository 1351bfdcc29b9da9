/*
 * Fallback helpers that ignore their provider argument and return a null bitmap or zero.
 */
package app.animation;

import android.graphics.Bitmap;

public final class EffectUtils {

    public static Bitmap defaultBitmap(EffectDrawer.EffectProvider source) {
        return null;
    }

    public static int defaultValue(EffectDrawer.EffectProvider source) {
        return 0;
    }
}
