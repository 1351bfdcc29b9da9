package cn.fenvinor.singlecolor.model.effect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * Border of a program or an area. The pattern is an asset image under borders/{m,p,t}/, named by
 * path; the loaded bitmap is not saved.
 */
public class Border {
    public boolean enable;
    public int size = 1;
    public int length = 1;
    public int effects;
    public int speed;
    public String path = "borders/m/M1_0.png";
    public transient Bitmap image;

    public Border() {
    }

    /**
     * Loads the pattern named by path from the assets at the sixth of its size that the editor
     * stores when a border is picked; on failure image stays null.
     */
    public void loadBorder(Resources resources) {
        if (path == null || resources == null) {
            return;
        }
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source != null) {
                image = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 6),
                        Math.max(1, source.getHeight() / 6), true);
                length = image.getWidth();
                size = image.getHeight();
            }
        } catch (Exception e) {
            Log.w("Border", "loadBorder: " + path + " - " + e.getMessage());
        }
    }
}
