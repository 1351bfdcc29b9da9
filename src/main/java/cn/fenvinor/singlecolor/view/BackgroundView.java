/*
 * Draws an area's plain background as a bitmap produced by a BgDrawer and stretched over the whole
 * view. It falls back to a black fill when the model is missing or disabled, or when there is no
 * usable bitmap. The owner sets the model and size, then calls updateContent to push them, with
 * the screen context's scale and color level, to the drawer. onDraw asks the drawer for a bitmap
 * each frame and requests another draw so rendering continues.
 */
package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import cn.fenvinor.singlecolor.model.effect.Background;

import cn.fenvinor.singlecolor.view.IScreenContext;

import app.animation.BgDrawer;

public class BackgroundView extends View {

    private Background background;
    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private IScreenContext renderConfig;
    private int width, height;

    private BgDrawer drawer;

    public BackgroundView(Context context, IScreenContext renderConfig) {
        super(context);
        this.renderConfig = renderConfig;
        drawer = new BgDrawer();
    }

    private void drawBlackBackground(Canvas canvas) {
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);
    }

    /**
     * Identity match only, so AreaView falls through to its other children when this returns
     * false.
     */
    public boolean updateIfModel(Object model) {
        if (background == model) {
            updateContent();
            return true;
        }

        return false;
    }

    public void updateContent() {
        // Nothing is sent to the drawer until a model is set; onDraw still paints black in the
        // meantime.
        if (background == null) {
            return;
        }
        Log.d("BackgroundView", "onUpdateData::");
        float scale = renderConfig.getScale();
        int colorLevel = renderConfig.getColorLevel();
        drawer.updateData(background, width, height, scale, colorLevel);

        invalidate();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background == null || !background.enable) {
            drawBlackBackground(canvas);
            return;
        }

        Bitmap bitmap = drawer.render();
        // A recycled bitmap cannot be drawn, so it falls back to black just like a missing one.
        if (bitmap == null || bitmap.isRecycled()) {
            drawBlackBackground(canvas);
        } else {
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // A null source rect takes the whole bitmap, scaled into the full canvas bounds.
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
        invalidate();
    }

    public Background getModel() {
        return background;
    }

    public void setModel(Background background) {
        this.background = background;
    }
}
