package app.dazzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.Map;

import app.options.MenuItemFactory;

/**
 * The dazzling text colouring: the text is drawn into a layer and the chosen pattern (one of the
 * border icons, by tag) is then painted over it with SRC_IN, so only the glyphs show the pattern.
 * beginLayer and draw must be called in pairs around the text drawing.
 */
public class DazzleEffect {

    private boolean enabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int layer = -1;

    public void configure(Context context, boolean enabled, int dazzling) {
        this.enabled = false;
        paint.setShader(null);
        if (!enabled || context == null) {
            return;
        }
        int res = 0;
        for (Map<String, Object> item : MenuItemFactory.getBorderIconList()) {
            if ((int) item.get("tag") == dazzling) {
                res = (int) item.get("res");
            }
        }
        Bitmap pattern = res == 0 ? null : BitmapFactory.decodeResource(context.getResources(), res);
        if (pattern == null) {
            return;
        }
        paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void beginLayer(Canvas canvas) {
        layer = enabled ? canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null) : -1;
    }

    public void draw(Canvas canvas) {
        if (layer < 0) {
            return;
        }
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.restoreToCount(layer);
        layer = -1;
    }
}
