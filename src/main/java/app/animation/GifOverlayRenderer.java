/*
 * Blends frames from an animated asset over a canvas in multiply mode. setup stores the pacing
 * speed, sets the frame size and loads the asset. Each frame, beginLayer opens an offscreen layer
 * on a canvas and records its save count, the caller draws the content to be tinted, and then draw
 * composites the current frame over it. draw closes the layer by restoring to that recorded count,
 * so it must be paired with a beginLayer on the same canvas. release stops the player.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;

import animation.text.GifImageProvider;

public class GifOverlayRenderer {

    private Context context;
    private GifImageProvider gifPlayer;
    private Paint paint;
    private PorterDuffXfermode blendMode;
    private long lastTime;
    private long elapsed;
    private int speed;
    private int lastFrameIndex;
    private Bitmap frame;
    private int saveCount;

    public GifOverlayRenderer(Context ctx) {
        context = ctx;
        gifPlayer = new GifImageProvider();
        paint = new Paint();
        blendMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    }

    public void draw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastTime;
        // Gaps longer than 3 seconds, or a clock that went backwards, count as zero. This keeps
        // the animation from jumping after a pause.
        if (delta > 3000 || delta < 0) {
            delta = 0;
        }
        lastTime = now;
        elapsed += delta;
        // Each frame lasts speed * 20 + 5 ms, so speed 2 gives 45 ms. When the index changes, only
        // one frame is pulled, however many indices were skipped.
        int frameIndex = (int) (elapsed / ((speed * 20) + 5));
        if (frameIndex != lastFrameIndex) {
            lastFrameIndex = frameIndex;
            frame = gifPlayer.nextFrame();
        }
        if (frame != null && !frame.isRecycled()) {
            paint.setXfermode(blendMode);
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            // A null source rect stretches the whole frame over the canvas. The xfermode is reset
            // afterwards because the same paint is also passed to saveLayer.
            canvas.drawBitmap(frame, null, dst, paint);
            paint.setXfermode(null);
        }
        // Restores to the count saved by beginLayer, which merges the layer back into the canvas.
        canvas.restoreToCount(saveCount);
    }

    public void release() {
        if (gifPlayer != null) {
            gifPlayer.stop();
        }
    }

    /**
     * speed only affects how draw paces frames. The width and height must be set before loadAsset
     * so the player knows the frame size.
     */
    public void setup(String path, int speed, int width, int height) {
        this.speed = speed;
        gifPlayer.setFrameWidth(width);
        gifPlayer.setFrameHeight(height);
        gifPlayer.loadAsset(context, path);
    }

    public void beginLayer(Canvas canvas) {
        saveCount = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), paint, 31);
    }
}
