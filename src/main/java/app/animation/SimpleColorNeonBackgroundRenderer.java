/*
 * Produces animated neon backgrounds, either from a loaded GIF or image or from effects drawn
 * procedurally into an offscreen buffer. setBackground chooses the mode from the background path,
 * sizes the buffer and resets timing and particles. draw then paces frames by elapsed time and
 * either pulls the next GIF frame or redraws the effect into the buffer and scales it. Finally it
 * stretches the cached frame over the target canvas. render is a separate path that pushes a batch
 * of effect frames to a callback. All effects share one particle list, and colorMode limits which
 * colors they may use.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;

import animation.text.BitmapUtils;
import animation.text.GifImageProvider;
import app.neon.NeonColors;
import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SimpleColorNeonBackgroundRenderer {

    /**
     * colorMode 1 draws from the short palette, and any mode other than 0 or 1 draws from the
     * longer one.
     */
    private static final int[] neonPalette = new int[]{-65536, -16711936, -256};
    private static final int[] extendedNeonPalette = new int[]{
            -65536, -16711936, -16776961, -1, -256, -16711681, -65281};

    private Context context;
    private int colorMode;
    private String effectName;
    private GifImageProvider gifPlayer;
    private boolean usingGif;
    private float scale;

    private Bitmap buffer;
    private final Canvas bufferCanvas = new Canvas();
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final RectF rect = new RectF();

    private int bgSpeed;
    private long lastTime;
    private long elapsedTime;
    private int lastFrameIndex = 0;
    private Bitmap snowBitmap;
    private Bitmap cachedFrame;
    private List<Particle> particles;

    public SimpleColorNeonBackgroundRenderer(Context ctx) {
        context = ctx;
        gifPlayer = new GifImageProvider();
        particles = new ArrayList<>();
    }

    /**
     * Mode 0 always yields 0xFFFF0000. Otherwise the requested color is kept only if it is in the
     * palette for the mode, and any other color falls back to 0xFFFF0000.
     */
    private int resolveColor(int color) {
        if (colorMode == 0) {
            return 0xFFFF0000;
        }
        if (colorMode == 1) {
            for (int c : neonPalette) {
                if (c == color) {
                    return color;
                }
            }
            return 0xFFFF0000;
        }
        for (int c : extendedNeonPalette) {
            if (c == color) {
                return color;
            }
        }
        return 0xFFFF0000;
    }

    private void drawEffect(Canvas canvas) {
        // A name that denotes a plain color fills the whole canvas. An unknown effect name draws
        // nothing, leaving the canvas as the caller cleared it.
        if (NeonColors.isNeonColor(effectName)) {
            fillColor(canvas, resolveColor(NeonColors.colorForName(effectName)));
        } else {
            String name = effectName;
            switch (name) {
                case "ExtNeonEffect1":
                    drawSparkles(canvas);
                    break;
                case "ExtNeonEffect2":
                    drawCircles(canvas);
                    break;
                case "ExtNeonEffect3":
                    drawSnow(canvas);
                    break;
                case "ExtNeonEffect4":
                    drawWaveLine(canvas);
                    break;
                case "ExtNeonEffect5":
                    drawBars(canvas);
                    break;
                default:
                    break;
            }
        }
    }

    private void fillColor(Canvas canvas, int color) {
        rect.set(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws one 12-pixel column per bar, with count = ceil(width / 12), so a width of 100 gives 9
     * bars. Particles are only added here and never removed.
     */
    private void drawBars(Canvas canvas) {
        int count = (int) Math.ceil(canvas.getWidth() / 12.0f);
        while (particles.size() < count) {
            Particle item = new Particle();
            item.posY = (float) (((Math.random() * 0.8d) + 0.1d) * canvas.getHeight());
            particles.add(item);
        }

        for (int i = 0; i < particles.size(); i++) {
            float y = particles.get(i).posY;
            // The stored top, placed between 10% and 90% of the height, is jittered by up to
            // ±height / 8 each frame without saving the result, so the bars flicker around fixed
            // levels. The bottom edge at height + 1 keeps the lower stroke off-canvas.
            y = y + (float) ((Math.random() - 0.5d) * canvas.getHeight() / 4.0d);
            paint.setColor(randomColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawRect(i * 12, y, (i + 1) * 12, canvas.getHeight() + 1, paint);
        }
    }

    /**
     * Each sparkle grows by 1 per frame and is removed once larger than 12, so a new one lives
     * about 7 to 13 frames. The i-- keeps the loop index valid after a removal.
     */
    private void drawSparkles(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            particle.size += 1.0f;
            if (particle.size > 12) {
                particles.remove(particle);
                i--;
            }
        }
        // Refills to 16 sparkles with random positions, sizes in [0, 6) and a random color.
        while (particles.size() < 16) {
            Particle item = new Particle();
            item.posX = (float) (Math.random() * canvas.getWidth());
            item.posY = (float) (Math.random() * canvas.getHeight());
            item.size = (float) (Math.random() * 6.0d);
            item.color = randomColor();
            particles.add(item);
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            drawSparkle(canvas, particle.posX, particle.posY, particle.size, particle.color);
        }
    }

    /**
     * For radii above 3, clipping out a circle of radius - 3 leaves only the ray tips, which gives
     * a hollow star. save and restore undo that clip before the next sparkle.
     */
    private void drawSparkle(Canvas canvas, float x, float y, float radius, int color) {
        canvas.save();
        if (radius > 3.0f) {
            path.reset();
            path.addCircle(x, y, radius - 3.0f, Path.Direction.CCW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        // The diagonal offset is radius * sin 45°, so the diagonal rays match the straight ones in
        // length. A radius of 10 gives about 7.07.
        float dia = (float) (((double) radius) * Math.sin((Math.PI / 4.0d)));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawLine(x - radius, y, x + radius, y, paint);
        canvas.drawLine(x, y - radius, x, y + radius, paint);
        canvas.drawLine(x - dia, y - dia, x + dia, y + dia, paint);
        canvas.drawLine(x - dia, y + dia, x + dia, y - dia, paint);
        canvas.restore();
    }

    /**
     * A missing or recycled frame is replaced by an opaque black fill, so the target never shows
     * stale pixels.
     */
    private void drawFrame(Canvas canvas, Bitmap frame) {
        if (frame != null && !frame.isRecycled()) {
            rect.set(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
            canvas.drawBitmap(frame, null, rect, null);
        } else {
            fillColor(canvas, 0xFF000000);
        }
    }

    /**
     * Each circle shrinks by 1 and rises 2 pixels per frame, and is removed once its radius drops
     * below 3. New radii come from 0 to 15, so small ones vanish on the next frame. Random.nextInt
     * requires a positive canvas width and height.
     */
    private void drawCircles(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            float f = particle.size - 1.0f;
            particle.size = f;
            particle.posY -= 2.0f;
            if (f < 3.0f) {
                particles.remove(particle);
                i--;
            }
        }
        while (particles.size() < 16) {
            Random rand = new Random();
            Particle item = new Particle();
            item.posX = rand.nextInt(canvas.getWidth());
            item.posY = rand.nextInt(canvas.getHeight());
            item.size = rand.nextInt(16);
            item.color = randomColor();
            particles.add(item);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            paint.setColor(particle.color);
            canvas.drawCircle(particle.posX, particle.posY, particle.size, paint);
        }
    }

    /**
     * When the list is empty, it is seeded with one flake per 10-pixel row. A height of 100 gives
     * 11 flakes at y = 4, 14, …, 104. Each frame a flake falls 2 pixels and turns 6 degrees, and
     * it is removed once its top passes the bottom edge.
     */
    private void drawSnow(Canvas canvas) {
        int count = 0;
        int offsetY = 0;
        if (particles.size() == 0) {
            int num = ((int) (canvas.getHeight() / 10.0f)) + 1;
            for (int i = 0; i < num; i++) {
                Particle item = new Particle();
                item.posX = (float) (Math.random() * canvas.getWidth());
                item.posY = ((i + 1) * 10) - 6.0f;
                item.angle = 0;
                item.size = 6.0f;
                item.color = randomColor();
                particles.add(item);
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            particle.posY += 2.0f;
            int angle = particle.angle + 6;
            particle.angle = angle;
            // count flakes still close to the top edge
            if (particle.posY < 2.0f * particle.size) {
                offsetY++;
            }
            if (particle.posY - particle.size > canvas.getHeight()) {
                particles.remove(particle);
                i--;
            }
        }
        // offsetY counts flakes still within two sizes of the top, here y < 12. When fewer than 2
        // remain there, a new flake is spawned at y = 0 about half the time.
        if (offsetY < 2 && Math.random() > 0.5d) {
            Particle item = new Particle();
            item.posX = (float) (Math.random() * canvas.getWidth());
            item.posY = 0.0f;
            item.size = 6.0f;
            item.color = randomColor();
            particles.add(item);
        }
        while (count < particles.size()) {
            Particle particle = particles.get(count);
            drawSnowflake(canvas, particle);
            count++;
        }
    }

    /**
     * The shape is decoded from assets once and cached. If loading fails, the flake is skipped and
     * loading is retried on the next call.
     */
    private void drawSnowflake(Canvas canvas, Particle particle) {
        if (snowBitmap == null) {
            try (InputStream in = context.getAssets().open("neonbg/base_snow_shape.png")) {
                snowBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        bufferCanvas.save();
        bufferCanvas.rotate(particle.angle, particle.posX, particle.posY);
        // The flake is tinted by multiplying with its color and drawn into a square of side 2 *
        // size. The filter is cleared afterwards because the paint is shared by every effect.
        paint.setColorFilter(new PorterDuffColorFilter(particle.color, PorterDuff.Mode.MULTIPLY));
        rect.set(particle.posX - particle.size, particle.posY - particle.size, particle.posX + particle.size, particle.posY + particle.size);
        canvas.drawBitmap(snowBitmap, null, rect, paint);
        paint.setColorFilter(null);
        bufferCanvas.restore();
    }

    /**
     * Builds a fresh random polyline each frame. Steps along x are 4 to 11 pixels and each y is
     * random over the full height.
     */
    private void drawWaveLine(Canvas canvas) {
        path.reset();
        path.moveTo(0, (int) (Math.random() * canvas.getHeight()));
        int x = 0;
        while (x < canvas.getWidth()) {
            x += (int) ((Math.random() * 8.0d) + 4.0d);
            path.lineTo(x, (int) (Math.random() * canvas.getHeight()));
        }
        paint.setColor(randomColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        bufferCanvas.drawPath(path, paint);
    }

    /**
     * The buffer is reallocated only when the size changes. Catching Throwable covers
     * out-of-memory errors and non-positive sizes. Either failure leaves buffer null, which render
     * and draw check.
     */
    private void ensureBuffer(int width, int height) {
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            try {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas.setBitmap(buffer);
            } catch (Throwable t) {
                buffer = null;
            }
        }
    }

    /**
     * Uses the same mode rules as resolveColor but picks a random palette entry, so the effects
     * get mixed colors.
     */
    private int randomColor() {
        if (colorMode == 0) {
            return 0xFFFF0000;
        }
        if (colorMode == 1) {
            Random rand = new Random();
            return neonPalette[rand.nextInt(neonPalette.length)];
        }
        Random rand = new Random();
        return extendedNeonPalette[rand.nextInt(extendedNeonPalette.length)];
    }

    /**
     * Clears particles so a new effect does not inherit another's state. lastTime is not reset, so
     * a long gap before the next draw is absorbed by the 3-second rule in updateElapsed.
     */
    private void reset() {
        if (buffer != null) {
            buffer.eraseColor(0);
        }
        elapsedTime = 0L;
        lastFrameIndex = 0;
        particles.clear();
    }

    /**
     * Returns the milliseconds since the previous call. lastTime starts at 0, so the first call's
     * huge delta is returned as 0, as is any gap over 3 seconds or any negative one.
     */
    private long updateElapsed() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastTime;
        lastTime = now;
        if (delta > 3000 || delta < 0) {
            return 0;
        }
        return delta;
    }

    /**
     * A plain color produces a single frame. An effect produces 30 frames on an opaque black
     * background, each advancing the particles once, with no time pacing. Every callback receives
     * the same buffer bitmap, so it must use or copy the pixels before returning.
     */
    public void render(String effectName, int width, int height, int colorMode, int unusedArg, FrameCallback callback) {
        this.effectName = effectName;
        this.colorMode = colorMode;
        ensureBuffer(width, height);
        if (buffer == null) {
            return;
        }
        if (NeonColors.isNeonColor(this.effectName)) {
            fillColor(bufferCanvas, resolveColor(NeonColors.colorForName(this.effectName)));
            callback.onFrame(buffer);
            return;
        }
        for (int i = 0; i < 30; i++) {
            buffer.eraseColor(0xFF000000);
            bufferCanvas.save();
            drawEffect(bufferCanvas);
            bufferCanvas.restore();
            callback.onFrame(buffer);
        }
    }

    public void draw(Canvas canvas) {
        long elapsed = updateElapsed();
        this.elapsedTime += elapsed;
        // A new frame is due every bgSpeed * 25 + 5 ms, so bgSpeed 4 gives 105 ms. A null
        // cachedFrame forces the first frame to be produced immediately.
        int frameIndex = (int) (this.elapsedTime / ((bgSpeed * 25) + 5));
        if (lastFrameIndex != frameIndex || cachedFrame == null) {
            lastFrameIndex = frameIndex;
            if (usingGif) {
                cachedFrame = gifPlayer.nextFrame();
            } else {
                if (buffer == null || buffer.isRecycled()) {
                    return;
                }
                // The buffer is cleared to transparent here, unlike the opaque black used in
                // render. scale is truncated to an int before scaling, so 2.7 becomes 2.
                buffer.eraseColor(0);
                bufferCanvas.save();
                drawEffect(bufferCanvas);
                bufferCanvas.restore();
                cachedFrame = HScale.scaleBitmapBy(buffer, (int) scale, 0);
            }
        }
        drawFrame(canvas, cachedFrame);
    }

    /**
     * String.valueOf turns a null path into "null". A path that names a neon effect or color
     * selects the procedural mode. Any other path is loaded as a GIF or image, from assets or from
     * a file. reset runs after either branch.
     */
    public void setBackground(ExtBackground bgInfo, int width, int height, float scale, int colorMode, int windowHeight) {
        this.scale = scale;
        this.colorMode = colorMode;
        bgSpeed = bgInfo.bgSpeed;
        String path = String.valueOf(bgInfo.bgGifImagePath);
        if (NeonColors.isNeonEffectOrColor(path)) {
            usingGif = false;
            effectName = path;
            ensureBuffer(width, height);
        } else {
            usingGif = true;
            gifPlayer.setFrameWidth(colorMode);
            gifPlayer.setFrameHeight(windowHeight);
            if (bgInfo.isAssetsBackground) {
                gifPlayer.loadAsset(context, path);
            } else {
                boolean isGif = BitmapUtils.isGifFile(path);
                gifPlayer.loadFile(path, isGif);
            }
        }
        reset();
    }

    public void release() {
        if (gifPlayer != null) {
            gifPlayer.stop();
        }
    }

    /**
     * Receives the renderer's shared buffer, which is overwritten by the next frame.
     */
    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    /**
     * Shared mutable state that each effect reads its own way. Bars use only posY. size serves as
     * radius or age, and only the snow effect uses angle.
     */
    private static class Particle {
        public float posX;
        public float posY;
        public float size;
        public int color;
        public int angle;
    }
}
