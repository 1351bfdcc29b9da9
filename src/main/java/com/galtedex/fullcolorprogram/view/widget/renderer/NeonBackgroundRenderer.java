/*
 * Draws animated neon backgrounds into this view. Image effects show frames from a GIF loader.
 * Procedural effects draw into a small off-screen bitmap, which is scaled up and stretched over
 * the view. updateFromText and updateFromAnimationText funnel into updateData, which picks the
 * effect, sizes the buffer, starts the loader when needed and resets shared state. onDraw then
 * runs drawFrame, drawEffect and one per-effect method on every pass. Each effect returns whether
 * it drew a new tick. The effects share one progress timer, one Paint, one Path and one particle
 * list, so only one effect can run at a time. onDraw requests the next draw itself for as long as
 * a background is enabled.
 */
package com.galtedex.fullcolorprogram.view.widget.renderer;

import app.gif.GifFrameLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Text;

import app.border.BackgroundEffect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The view does no layout of its own; the owner must call one of the update methods with the
 * buffer size before anything is drawn, and release when done so the loader stops.
 */
public class NeonBackgroundRenderer extends View {

    /**
     * The fixed set of colors that randomColor and randomColorExcept pick from.
     */
    private static final int[] PALETTE = {
            0xFFFF0000,
            0xFF00FF00,
            0xFF0000FF,
            0xFFFFFFFF,
            0xFFFFFF00,
            0xFF00FFFF,
            0xFFFF00FF
    };
    /**
     * Bound to frameBitmap in updateData; every procedural effect draws through it.
     */
    private final Canvas bufferCanvas = new Canvas();
    /**
     * Shared by all effects; its color persists between ticks, which is what lets the grid effects
     * keep one color until colorChanged asks for a new one.
     */
    private final Paint paint = new Paint();
    /**
     * Reused by the wave line, the star clip and the rhombus outline, so each user resets it
     * first.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Elapsed-realtime timestamp of the previous drawFrame, used to derive the per-frame delta.
     */
    private long lastTime = 0;
    /**
     * Magnification from buffer pixels to the displayed image; its integer part goes to the scaler
     * and its rounded value to the loader.
     */
    private float scale = 1;
    private boolean hasBackground;
    /**
     * frameBitmap is the low-resolution buffer; scaledBitmap is the last scaled copy and is what
     * actually appears on screen.
     */
    private Bitmap frameBitmap, scaledBitmap;
    private BackgroundEffect backgroundType;
    private GifFrameLoader imageRenderer;
    /**
     * Tile decoded once from assets and repeated to fill heartPattern.
     */
    private Bitmap heartShape;
    private Bitmap heartPattern;
    /**
     * False after a failed build so the next prepareHeartImage call tries again even if the size
     * matches.
     */
    private boolean patternReady;

    private Bitmap snowShape;// 雪

    /**
     * Color of the current bottom-half firework burst, kept until the burst restarts.
     */
    private int fillColor;

    /**
     * Shared animation clock in ticks; each effect advances it by dt divided by its own period
     * (100, 150 or 200 ms) and resets it on its own schedule.
     */
    private float progress = 0;
    /**
     * Stripe spacing in buffer pixels for the color open/close effect.
     */
    private float cellSize = 10;

    /**
     * Which quarter of the open/close cycle last ran (1 to 4); a color is chosen only on entering
     * a new quarter.
     */
    private int stripePhase;
    private int colorA;
    private int colorB;

    /**
     * Live particles for snow, coins, fireworks and random circles; resetState clears it when the
     * effect changes.
     */
    private List<Particle> particles;

    /**
     * Position and direction (+1 or -1) of the moving cross lines.
     */
    private int lineX, lineY;
    private int lineDirX, lineDirY;

    /**
     * Center and current radius of the bottom-half firework; radius 0 means no burst has started
     * yet.
     */
    private float centerX;

    private float centerY;

    private float radius;

    /**
     * Set when a grid effect finishes a cycle or on reset, so that the next drawn tick picks a new
     * paint color.
     */
    private boolean colorChanged;


    /**
     * The particle list must exist before the first resetState, which clears it.
     */
    public NeonBackgroundRenderer(Context context) {
        super(context);
        initParticles();
    }

    /**
     * Falling snowflakes that move 1 buffer pixel down per 100 ms tick; returns true only on the
     * frames where a tick happened.
     */
    private boolean updateSnow(Canvas canvas, long dt) {

        // A tick fires when the integer part of progress changes, e.g. progress 3.9 with dt 16 ms
        // becomes 4.06, so 3 differs from 4 and the flakes move.
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;

        if (changed) {

            // Counts flakes still close to the top edge, to keep new flakes from bunching there.
            int nearCount = 0;

            // 更新粒子
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);

                p.posY += 1.0f;

                // A flake counts as near the top until it has fallen twice its size; with size 6
                // that means posY below 12.
                if (p.posY < p.size * 2) {
                    nearCount++;
                }

                // 移出去的粒子暂时丢弃
                if (p.posY - p.size > canvas.getHeight()) {
                    // Removing by object and stepping i back keeps the loop from skipping the
                    // element that slides into this index.
                    particles.remove(p);
                    i--;
                }
            }

            // 随机生成粒子
            if (nearCount < 2 && Math.random() > 0.5) {
                Particle p = new Particle();
                p.posX = (float) (Math.random() * canvas.getWidth());
                p.posY = 0;
                p.size = 6;
                p.color = randomColor();
                particles.add(p);
            }

            // Drawing happens after all moves and the spawn, so the frame shows positions for this
            // tick.
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                drawSnowflake(canvas, p.posX, p.posY, p.size, p.color);
            }

        }

        return changed;
    }

    /**
     * Draws one snow bitmap tinted to color, with size as the half-width of its square.
     */
    private void drawSnowflake(Canvas canvas, float posX, float posY, float size, int color) {
        try {
            // Loaded lazily once; if loading fails nothing is drawn and the next call tries again.
            if (snowShape == null) {
                try (InputStream in = getContext().getAssets().open("neonbg/base_snow_shape.png")) {
                    snowShape = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // MULTIPLY tints the shape with the flake color; the filter is cleared afterwards so later
        // drawing with the shared paint is not tinted.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

        rect.set(posX - size, posY - size, posX + size, posY + size);

        canvas.drawBitmap(snowShape, null, rect, paint);

        paint.setColorFilter(null);
    }

    /**
     * Every 200 ms tick, draws a jagged line across the buffer in a random color, with a random
     * height at each step.
     */
    private boolean drawWaveLine(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 200f);
        progress += dt / 200f;
        if (changed) {

            path.reset();
            // The path is rebuilt from scratch on each tick; only the current tick's line shows,
            // because drawFrame erases the buffer first.
            path.moveTo(0, (int) (Math.random() * canvas.getHeight()));
            for (int x = 0; x < canvas.getWidth(); ) {
                // Steps of 4 to 12 pixels; the last point may land past the right edge, which the
                // canvas clips.
                x += Math.random() * 8 + 4;
                path.lineTo(x, (int) (Math.random() * canvas.getHeight()));
            }
            paint.setColor(randomColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            bufferCanvas.drawPath(path, paint);
            // Wraps the timer after 64 ticks to keep the float small; the effect looks the same
            // either way.
            if (progress > 64)
                progress = 0;
        }
        return changed;
    }

    private void initParticles() {
        particles = new ArrayList<>();
    }

    /**
     * Reuses the loader when the path is unchanged, and otherwise stops it and makes a new one; in
     * both cases it is reconfigured and restarted.
     */
    private void initImageRenderer(String path, boolean isAssetsPath, int width, int height, int dotScale) {
        // A loader with no path is also replaced, so a new source never inherits an old one.
        if (imageRenderer != null && (imageRenderer.getPath() == null || !imageRenderer.getPath().equals(path))) {
            imageRenderer.stop();
            imageRenderer = null;
        }
        if (imageRenderer == null)
            imageRenderer = new GifFrameLoader();
        imageRenderer.setContext(getContext());
        imageRenderer.setSource(path, isAssetsPath);
        imageRenderer.setScale(dotScale);
        imageRenderer.setSize(width, height);
        imageRenderer.setKeepAspect(false);
        imageRenderer.setBackgroundColor(Color.BLACK);// 当作透明背景处理
        // start is called on every update, including when the loader is reused with the same path.
        imageRenderer.start();
    }

    /**
     * Builds a width-by-height bitmap filled with the repeated heart tile; returns false if
     * decoding or allocation throws.
     */
    private boolean prepareHeartImage(int width, int height) {
        // Rebuilt only when missing, after a failure, or when the requested size differs, so
        // repeated ticks at one size reuse the pattern.
        if (heartPattern == null || !patternReady || heartPattern.getWidth() != width || heartPattern.getHeight() != height) {
            try {
                heartPattern = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas buffer = new Canvas();
                // Black shows through wherever the tile is transparent.
                heartPattern.eraseColor(Color.BLACK);
                buffer.setBitmap(heartPattern);
                if (heartShape == null) {
                    try (InputStream in = getContext().getAssets().open("neonbg/base_heart_shape.bmp")) {
                        heartShape = BitmapFactory.decodeStream(in);
                    }
                }
                Paint p = new Paint();
                p.setAntiAlias(false);
                // Repeat mode in both directions tiles the shape from the origin across the whole
                // rectangle; anti-aliasing is off to keep hard pixel edges.
                p.setShader(new BitmapShader(heartShape, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                buffer.drawRect(0, 0, buffer.getWidth(), buffer.getHeight(), p);
                patternReady = true;
            } catch (Throwable t) {
                t.printStackTrace();
                patternReady = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Uniform pick from the palette.
     */
    private int randomColor() {
        final Random r = new Random();
        return PALETTE[r.nextInt(PALETTE.length)];
    }

    /**
     * Tries up to 10 draws for a color other than c; with seven entries, all 10 draws match c with
     * probability (1/7)^10, and then c itself is returned.
     */
    private int randomColorExcept(int c) {
        int result = c;
        for (int i = 0; i < 10; i++) {
            if ((result = randomColor()) != c)
                return result;
        }
        return result;
    }

    /**
     * Central setup: stores the effect and scale, keeps a buffer of exactly width by height,
     * starts the loader for image effects, then clears animation state and requests a draw.
     */
    private void updateData(boolean hasBackground, BackgroundEffect backgroundEffect, String imagePath, int width, int height, float scale) {
        Log.d("NeonBackgroundRenderer", "onUpdateData::width: " + width + ", height: " + height + ", scale: " + scale);
        this.scale = scale;

        this.hasBackground = hasBackground;
        backgroundType = backgroundEffect;
        // With no effect there is nothing to draw, so onDraw returns early.
        if (backgroundType == null)
            this.hasBackground = false;

        // Reallocated only on size change; the buffer canvas must be rebound to each new bitmap.
        if (frameBitmap == null || frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
            try {
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas.setBitmap(frameBitmap);// to canvas
            } catch (Throwable t) {
                // On allocation failure the buffer stays null, and drawFrame skips drawing
                // effects.
                frameBitmap = null;
            }
        }

        // Effect values above 50 are the image-backed ones that need the frame loader.
        if (backgroundType != null && backgroundType.getValue() > 50) {
            boolean isAssets = true;
            String path = "";
            // Only the custom image reads from a file path; the other image effects use their own
            // asset paths.
            if (backgroundType == BackgroundEffect.CUSTOM_IMAGE) {
                isAssets = false;
                path = imagePath;
            } else {
                path = backgroundType.getAssetPath();
            }

            // The loader gets the rounded scale, so a scale of 2.6 becomes 3.
            initImageRenderer(path, isAssets, width, height, Math.round(scale));
        }
        // Clears old pixels, the timer and particles, so a new effect never starts mid-cycle of
        // the old one.
        resetState();
        invalidate();
    }

    /**
     * Fields such as the line position and burst radius are left as they are; the effects reset
     * those from their own checks.
     */
    private void resetState() {
        if (frameBitmap != null)
            frameBitmap.eraseColor(Color.TRANSPARENT);
        if (scaledBitmap != null)
            scaledBitmap.eraseColor(Color.TRANSPARENT);
        progress = 0;
        colorChanged = true;
        particles.clear();
    }

    /**
     * Euclidean length of (dx, dy), e.g. 3 and 4 give 5.
     */
    private float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Renders one procedural frame: erase the buffer, let the effect draw, rescale only if
     * something new was drawn, then stretch the scaled copy over the whole view.
     */
    private void drawFrame(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        long dt = now - lastTime;
        // A gap over 3 seconds or a negative gap becomes 0, so the first call (when lastTime is 0)
        // or a long pause does not jump the animation ahead.
        if (dt > 3000 || dt < 0)
            dt = 0;
        lastTime = now;
        boolean frameUpdated = false;
        // The buffer is erased every frame; on non-tick frames it stays empty, and the screen
        // shows the scaled copy kept from the last tick.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.eraseColor(Color.TRANSPARENT);
            bufferCanvas.save();
            frameUpdated = drawEffect(bufferCanvas, dt);
            bufferCanvas.restore();
        }

        // Skipping the rescale when nothing changed is what keeps the last tick visible; it also
        // runs once up front so there is something to show.
        if (frameUpdated || scaledBitmap == null) {
            scaledBitmap = HScale.scaleBitmapBy(frameBitmap, (int) scale, 0);
        }
        // The scaled image is stretched to the full view, so its aspect ratio follows the view,
        // not the buffer.
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(scaledBitmap, null, rect, null);
        }
    }

    /**
     * Dispatches to the effect for the current type; types with no case, such as the image ones,
     * draw nothing and return false.
     */
    private boolean drawEffect(Canvas canvas, long dt) {
        boolean change = false;
        switch (backgroundType) {
            case FIRE_WORKS:
                change = drawFireworks(canvas, dt);
                break;
            case COLOR_OPEN_CLOSE:
                change = drawColorOpenClose(canvas, dt);
                break;
            case CROSS_LINE:
                change = drawCrossLine(canvas, dt);
                break;
            case RANDOM_CIRCLE:
                change = drawRandomCircle(canvas, dt);
                break;
            case EQUALIZER:
                change = drawEqualizer(canvas, dt);
                break;
            case HEART_IMAGE_STATIC:
                change = drawHeartStatic(canvas, dt);
                break;
            case RECT_BLOW_UP:
                change = drawRectBlowUp(canvas, dt);
                break;
            case RHOMBUS_BLOW_UP:
                change = drawRhombusBlowUp(canvas, dt);
                break;
            case CIRCLE_BLOW_UP:
                change = drawCircleBlowUp(canvas, dt);
                break;
            case CIRCLE_OPEN:
                change = drawCircleOpen(canvas, dt);
                break;
            case CIRCLE_ZOOM:
                change = drawCircleZoom(canvas, dt);
                break;
            case RHOMBUS_OPEN:
                change = drawRhombusOpen(canvas, dt);
                break;
            case RHOMBUS_ZOOM:
                change = drawRhombusZoom(canvas, dt);
                break;
            case WAVE_LINE:
                change = drawWaveLine(canvas, dt);
                break;
            case CLOSE_LEFT_RIGHT:
                change = drawCloseLeftRight(canvas, dt);
                break;
            case CLOSE_TOP_BOTTOM:
                change = drawCloseTopBottom(canvas, dt);
                break;
            case BOTTOM_HALF_FIREWORK:
                change = drawBottomHalfFirework(canvas, dt);
                break;
            case BUBBLES:
                change = drawBubbles(canvas, dt);
                break;
            case SNOW:
                change = updateSnow(canvas, dt);
                break;
            case COPPER_0COINS_FALL:
                change = drawCopperCoinsFall(canvas, dt);
                break;

        }
        return change;
    }


    /**
     * A burst of lines fanning out from the bottom center, clipped to the lower half and growing
     * 10 pixels per 100 ms tick until it passes half the width.
     */
    private boolean drawBottomHalfFirework(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;

        // With a 64-pixel width the limit is 32, so the burst restarts once the radius exceeds 32.
        final float maxRadius = canvas.getWidth() * 0.5f;

        if (changed) {
            // Restart happens before growth, so with width 64 the start is min(6.4, 8) = 6.4 and
            // the drawn radii cycle through 16.4, 26.4 and 36.4.
            if (radius == 0 || radius > maxRadius) {
                centerX = canvas.getWidth() / 2;
                centerY = canvas.getHeight();
                radius = Math.min(maxRadius * 0.2f, 8.0f);
                fillColor = randomColor();
            }

            radius += 10;

            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            canvas.save();
            // Only the upper half of the circle around the bottom-center point would be visible
            // anyway; the clip also keeps the lines out of the top half.
            canvas.clipRect(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight());
            // Sixty angles 6 degrees apart, each drawing a full diameter through the center.
            for (int angle = 0; angle < 360; angle += 6) {
                float angleF = (float) (angle / 180f * Math.PI);
                float x = (float) Math.cos(angleF) * radius;
                float y = (float) Math.sin(angleF) * radius;
                canvas.drawLine(centerX + x, centerY + y, centerX - x, centerY - y, paint);
            }
            canvas.restore();
        }

        return changed;
    }

    /**
     * Every 200 ms tick, scatters one small ring per 6 pixels of height, most of them in a central
     * column.
     */
    private boolean drawBubbles(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 200f);
        progress += dt / 200f;
        if (changed) {

            // For example, a height of 32 gives 5 bubbles per tick.
            int numBubble = (int) (canvas.getHeight() / 6f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);

            for (int i = 0; i < numBubble; i++) {
                float x, y;
                double rand = Math.random();
                // About 5% of bubbles go in the left third, 5% in the right third, and the rest in
                // a 32-pixel band centered horizontally.
                if (rand < 0.05) {
                    x = (float) (Math.random() * canvas.getWidth() / 3);
                    y = (float) (Math.random() * canvas.getHeight());
                } else if (rand > 0.95) {
                    x = (float) (canvas.getWidth() - (Math.random() * canvas.getWidth() / 3));
                    y = (float) (Math.random() * canvas.getHeight());
                } else {
                    x = (float) ((canvas.getWidth() / 2 - 16) + Math.random() * 32);
                    y = (float) (Math.random() * canvas.getHeight());
                }
                int color = randomColor();
                paint.setColor(color);
                canvas.drawCircle(x, y, 6, paint);
            }
        }
        return changed;
    }

    /**
     * Grid of 24-pixel cells, each with a ring whose radius equals the tick count and grows to 12,
     * then restarts in a new color.
     */
    private boolean drawCircleBlowUp(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            int w = 24, h = 24;// cell size
            int max = 12;
            // Radius grows by 1 per 100 ms tick, e.g. tick 5 gives radius 5.
            float starRadius = progress;
            if (starRadius > max) {
                // The flag is checked just below, so the capped frame at radius 12 is already
                // drawn in the next color.
                colorChanged = true;
                progress = 0;
                starRadius = max;
            }
            // cache color
            if (colorChanged) {
                colorChanged = false;
                paint.setColor(randomColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            for (int x = 0; x < canvas.getWidth(); x += w) {
                for (int y = 0; y < canvas.getHeight(); y += h) {
                    canvas.drawCircle(x + w / 2, y + h / 2, starRadius, paint);
                }
            }
        }
        return changed;
    }

    /**
     * Every 200 ms tick adds one more concentric ring from the center, each redrawn in a random
     * color, up to the rings that fit within half the diagonal.
     */
    private boolean drawCircleOpen(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 200f);
        progress += dt / 200f;
        if (changed) {

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            // Half the diagonal; for a 64 by 32 buffer this is sqrt(5120) / 2, about 35.8.
            float maxRadius = distance(canvas.getWidth(), canvas.getHeight());
            maxRadius /= 2;
            final float radius = 2f;
            // Ring spacing is an eighth of the width; integer division first, so 64 gives 8.
            final float delta = canvas.getWidth() / 8;
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            // In the 64 by 32 example, 35.8 / 8 truncates to 4, so at most the rings at radii 2,
            // 10, 18 and 26 appear.
            final int limit = Math.min((int) (maxRadius / delta), (int) progress);
            for (float r = radius, i = 0; r < maxRadius; r += delta, i++) {
                if (i < limit) {
                    paint.setColor(randomColor());
                    canvas.drawCircle(centerX, centerY, r, paint);
                }
            }
        }
        return changed;
    }

    /**
     * Grid of 16-pixel cells with circles that grow to radius 16 and shrink back over 32 ticks of
     * 100 ms, then restart in a new color.
     */
    private boolean drawCircleZoom(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            int w = 16, h = 16;// cell size
            float starRadius = progress;
            // Ticks 0 to 15 use the tick as radius; ticks 16 to 31 mirror it, so tick 20 gives
            // radius 12.
            if (progress < 16) {
                // growing
            } else if (progress < 32) {
                starRadius = 32 - progress;
            } else {
                // The restart tick draws nothing and reports no change, so the previous scaled
                // frame stays on screen for it.
                progress = 0;
                colorChanged = true;
                return false;
            }
            // cache color
            if (colorChanged) {
                colorChanged = false;
                paint.setColor(randomColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            for (int x = 0; x < canvas.getWidth(); x += w) {
                for (int y = 0; y < canvas.getHeight(); y += h) {
                    // 优化掉一些不必要的绘制区域，提高渲染速度
                    canvas.save();
                    // The clip also keeps each circle from spilling into neighboring cells once
                    // its radius passes half the cell size.
                    canvas.clipRect(x, y, x + w, y + h);
                    canvas.drawCircle(x + w / 2, y + h / 2, starRadius, paint);
                    canvas.restore();
                }
            }
        }
        return changed;
    }

    /**
     * Slides quarter-width strips of the heart pattern in from the left and right edges toward
     * their home positions, one pixel per 100 ms tick.
     */
    private boolean drawCloseLeftRight(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        // Returning early keeps the previous scaled frame on screen between ticks.
        if (!changed)
            return false;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // The pattern has the buffer size, so source and destination quarters line up one to one.
        if (prepareHeartImage(w, h)) {
            // The four vertical quarters of the pattern, left to right.
            Rect srcRect0 = new Rect(0, 0, w / 4, h);
            Rect srcRect1 = new Rect(w / 4, 0, w / 2, h);
            Rect srcRect2 = new Rect(w / 2, 0, w * 3 / 4, h);
            Rect srcRect3 = new Rect(w * 3 / 4, 0, w, h);
            // Phase one, width 64: for ticks 0 to 32 the second quarter slides from the left until
            // it reaches 16 to 32, and the third slides from the right until it reaches 32 to 48.
            if (progress <= w / 2) {
                int offset = (int) progress;
                Rect destRect0 = new Rect(offset - w / 4, 0, offset, h);
                Rect destRect1 = new Rect(w - offset, 0, w - offset + w / 4, h);
                canvas.drawBitmap(heartPattern, srcRect1, destRect0, null);
                canvas.drawBitmap(heartPattern, srcRect2, destRect1, null);
            } else if (progress <= w * 3 / 4) {
                int offset = (int) (progress - w / 2);
                Rect destRect0 = new Rect(offset - w / 4, 0, offset, h);
                Rect destRect1 = new Rect(w / 4, 0, w / 2, h);
                Rect destRect2 = new Rect(w / 2, 0, w * 3 / 4, h);
                Rect destRect3 = new Rect(w - offset, 0, w - offset + w / 4, h);
                canvas.drawBitmap(heartPattern, srcRect0, destRect0, null);
                canvas.drawBitmap(heartPattern, srcRect1, destRect1, null);
                canvas.drawBitmap(heartPattern, srcRect2, destRect2, null);
                canvas.drawBitmap(heartPattern, srcRect3, destRect3, null);
            } else {
                // After phase two the timer restarts; this tick draws nothing but still returns
                // true, so the rescale shows an empty frame.
                progress = 0;
            }
        } else {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        return true;
    }

    /**
     * Same two-phase slide as drawCloseLeftRight, turned ninety degrees: horizontal quarter strips
     * come in from the top and bottom edges.
     */
    private boolean drawCloseTopBottom(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (!changed)
            return false;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (prepareHeartImage(w, h)) {
            Rect srcRect0 = new Rect(0, 0, w, h / 4);
            Rect srcRect1 = new Rect(0, h / 4, w, h / 2);
            Rect srcRect2 = new Rect(0, h / 2, w, h * 3 / 4);
            Rect srcRect3 = new Rect(0, h * 3 / 4, w, h);
            // With height 32, phase one covers ticks 0 to 16 and phase two ticks 16 to 24.
            if (progress <= h / 2) {
                int offset = (int) progress;
                Rect destRect0 = new Rect(0, offset - h / 4, w, offset);
                Rect destRect1 = new Rect(0, h - offset, w, h - offset + h / 4);
                canvas.drawBitmap(heartPattern, srcRect1, destRect0, null);
                canvas.drawBitmap(heartPattern, srcRect2, destRect1, null);
            } else if (progress <= h * 3 / 4) {
                int offset = (int) (progress - h / 2);
                Rect destRect0 = new Rect(0, offset - h / 4, w, offset);
                Rect destRect1 = new Rect(0, h / 4, w, h / 2);
                Rect destRect2 = new Rect(0, h / 2, w, h * 3 / 4);
                Rect destRect3 = new Rect(0, h - offset, w, h - offset + h / 4);
                canvas.drawBitmap(heartPattern, srcRect0, destRect0, null);
                canvas.drawBitmap(heartPattern, srcRect1, destRect1, null);
                canvas.drawBitmap(heartPattern, srcRect2, destRect2, null);
                canvas.drawBitmap(heartPattern, srcRect3, destRect3, null);
            } else {
                progress = 0;
            }
        } else {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        return true;
    }

    /**
     * Vertical stripes every cellSize pixels; a band of colorA widens from the middle and narrows
     * again, with colorB outside it, advancing one stripe per 150 ms tick.
     */
    private boolean drawColorOpenClose(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 150f);
        progress += dt / 150f;
        if (changed) {
            // Width 64 with 10-pixel cells gives ceil(6.4) = 7 stripes.
            int numStripes = (int) Math.ceil(canvas.getWidth() / cellSize);
            // The middle stripe index rounded half up; 7 stripes give end = 4.
            int end = (int) (numStripes / 2f + 0.5f);
            float anim = progress;
            // Band half-width; a value past end is mirrored, so with 7 stripes tick 5 gives 2 and
            // tick 6 gives 1.
            int pos = (int) anim % numStripes;
            if (pos > end) pos = numStripes - pos;
            // Position within a four-quarter cycle of end ticks each; with end 4, tick 5 falls in
            // quarter two.
            int half = (int) anim % (end * 4);
            if (half <= end) {
                // Colors change only on entering a quarter, not on each tick within it.
                if (stripePhase != 1) {
                    stripePhase = 1;
                    colorA = randomColor();
                    // The first cycle is when the timer has not yet passed four quarters.
                    if (progress <= end * 4) {
                        // first cycle: outer stripes stay empty
                        colorB = 0;//Color.TRANSPARENT
                    }
                }
            } else if (half <= end * 2) {
                if (stripePhase != 2) {
                    stripePhase = 2;
                    colorB = randomColorExcept(colorA);
                }
            } else if (half <= end * 3) {
                if (stripePhase != 3) {
                    stripePhase = 3;
                    colorA = randomColorExcept(colorB);
                }
            } else if (half <= end * 4) {
                if (stripePhase != 4) {
                    stripePhase = 4;
                    colorB = randomColorExcept(colorA);
                }
            }
            // With end 4 and half-width 2, columns 2 to 5 take colorA and columns 0, 1 and 6 take
            // colorB.
            int prev = end - pos;
            int next = end + pos;
            drawStripes(canvas, prev, next, colorA);
            drawStripes(canvas, 0, prev, colorB);
            drawStripes(canvas, next, numStripes, colorB);
        }
        return changed;
    }

    /**
     * A coin outline: a circle plus a centered square whose sides are the radius long.
     */
    private void drawTarget(Canvas canvas, float x, float y, float radius, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(x, y, radius, paint);
        float rl = radius * 0.5f;
        canvas.drawRect(x - rl, y - rl, x + rl, y + rl, paint);
    }

    /**
     * Same falling-particle scheme as the snow effect, drawing 12-pixel coin outlines in place of
     * the snow bitmap.
     */
    private boolean drawCopperCoinsFall(Canvas canvas, long dt) {

        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;

        if (changed) {

            // Counts coins near the top to space out new ones, as in updateSnow.
            int nearCount = 0;

            // 更新粒子
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);

                p.posY += 1.0f;

                if (p.posY < p.size * 2) {
                    nearCount++;
                }

                // 移出去的粒子暂时丢弃
                if (p.posY - p.size > canvas.getHeight()) {
                    // A coin is dropped once its top edge is below the buffer; the index steps
                    // back after removal.
                    particles.remove(p);
                    i--;
                }
            }

            // 随机生成粒子
            if (nearCount < 2 && Math.random() > 0.5) {
                Particle p = new Particle();
                p.posX = (float) (Math.random() * canvas.getWidth());
                p.posY = 0;
                // Coins have half-size 12, so a coin counts as near the top until posY reaches 24.
                p.size = 12;
                p.color = randomColor();
                particles.add(p);
            }

            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                drawTarget(canvas, p.posX, p.posY, p.size, p.color);
            }

        }

        return changed;
    }

    /**
     * Two full-length lines, one vertical and one horizontal, that each move 1 pixel per 100 ms
     * tick and bounce at the edges, switching color at every bounce.
     */
    private boolean drawCrossLine(Canvas canvas, long dt) {
        // Read before the timer advances: true while the integer tick is still 0, that is on the
        // first tick after a start or after a wrap.
        boolean firstTick = (int) progress == 0;
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            // On that tick the lines jump to a random spot with random directions, so each 64-tick
            // wrap starts a fresh pair.
            if (firstTick) {
                Random r = new Random();
                lineX = r.nextInt(canvas.getWidth());
                lineY = r.nextInt(canvas.getHeight());
                lineDirX = Math.random() > 0.5 ? 1 : -1;
                lineDirY = Math.random() > 0.5 ? 1 : -1;
                paint.setColor(randomColor());
            } else {
                // Each axis bounces on its own; reaching the far edge flips the direction, and
                // reaching 0 flips it back.
                if (lineDirX > 0) {
                    if (++lineX >= canvas.getWidth()) {
                        lineDirX = -1;
                        paint.setColor(randomColor());
                    }
                } else {
                    if (--lineX <= 0) {
                        lineDirX = 1;
                        paint.setColor(randomColor());
                    }
                }
                if (lineDirY > 0) {
                    if (++lineY >= canvas.getHeight()) {
                        lineDirY = -1;
                        paint.setColor(randomColor());
                    }
                } else {
                    if (--lineY <= 0) {
                        lineDirY = 1;
                        paint.setColor(randomColor());
                    }
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            canvas.drawLine(lineX, 0, lineX, canvas.getHeight(), paint);
            canvas.drawLine(0, lineY, canvas.getWidth(), lineY, paint);
            // Past 64 ticks, about 6.4 seconds, the timer wraps and the next tick repositions the
            // lines.
            if (progress > 64)
                progress = 0;
        }
        return changed;
    }

    /**
     * Every 200 ms tick, redraws 12-pixel-wide bar outlines with random heights rising from the
     * bottom edge.
     */
    private boolean drawEqualizer(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 200f);
        progress += dt / 200f;
        if (changed) {
            for (int i = 0; i < canvas.getWidth(); ) {
                double rand = Math.random();
                float height = (float) (canvas.getHeight() * rand);
                int color;
                color = randomColor();
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                // Arguments are evaluated left to right, so the left edge uses the old i and the
                // right edge uses i + 12, which also advances the loop.
                canvas.drawRect(i, canvas.getHeight() - height, i += 12,
                        canvas.getHeight() + 1, paint);
            }
        }
        return changed;
    }

    /**
     * Every 100 ms tick, stars grow by 1; a star is removed after passing size 12, and new random
     * stars keep the count at 16.
     */
    private boolean drawFireworks(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            // update and remove
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                // Growth plus removal gives each star a life of at most 13 ticks.
                p.size += 1;
                if (p.size > 12) {
                    particles.remove(p);
                    i--;
                }
            }
            // create random stars
            while (particles.size() < 16) {
                // New stars start with size 0 to 6, so their lifetimes differ and they do not all
                // vanish together.
                Particle p = new Particle();
                p.posX = (float) (Math.random() * canvas.getWidth());
                p.posY = (float) (Math.random() * canvas.getHeight());
                p.size = (float) (Math.random() * 6);
                p.color = randomColor();
                particles.add(p);
            }
            // render
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                drawStar(canvas, p.posX, p.posY, p.size, p.color);
            }
        }
        return changed;
    }

    /**
     * An eight-spoke star; once radius exceeds 3, a clipped-out circle leaves only the outer 3
     * pixels of each spoke, so the star turns into a ring of sparks.
     */
    private void drawStar(Canvas canvas, float x, float y, float radius, int color) {
        canvas.save();
        // draw hollow space
        if (radius > 3) {
            // DIFFERENCE removes the inner disc from the drawable area; the save and restore
            // around it stop the clip from affecting later drawing.
            path.reset();
            path.addCircle(x, y, radius - 3, Path.Direction.CCW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        // Diagonal offsets use sin 45 degrees, so the diagonal spokes have the same length as the
        // straight ones.
        float line = (float) (radius * Math.sin(Math.PI * 0.25f));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawLine(x - radius, y, x + radius, y, paint);
        canvas.drawLine(x, y - radius, x, y + radius, paint);
        canvas.drawLine(x - line, y - line, x + line, y + line, paint);
        canvas.drawLine(x - line, y + line, x + line, y - line, paint);
        canvas.restore();
    }

    /**
     * Stretches the loader's latest frame over the whole view; draws nothing until a frame is
     * available.
     */
    private void drawImageRenderer(Canvas canvas) {
        if (imageRenderer == null)
            return;
        Bitmap frame = imageRenderer.getFrame();
        if (frame != null) {
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frame, null, rect, null);
        }
    }

    /**
     * Draws the full heart pattern once; later calls return false, so the scaled copy from that
     * first draw keeps showing.
     */
    private boolean drawHeartStatic(Canvas canvas, long dt) {
        // resetState puts the timer back to 0, which makes a new size or effect draw again.
        if (progress > 0) {
            return false;// just draw once
        }
        if (prepareHeartImage(canvas.getWidth(), canvas.getHeight())) {
            // Used here only as a drawn-once flag, not as a clock.
            progress += 1;
            canvas.drawBitmap(heartPattern, 0, 0, null);
        } else {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        return true;
    }

    /**
     * Draws a 2-pixel line at each stripe column in [startColumn, endColumn); -1 on either side
     * leaves that side open.
     */
    private void drawStripes(Canvas canvas, int startColumn, int endColumn, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // The float spacing is truncated into the int x, so a 10-pixel cell puts lines at 0, 10,
        // 20 and so on.
        for (int col = 0, x = 0; x < canvas.getWidth(); x += cellSize, col++) {
            if ((col >= startColumn || startColumn == -1) && (col < endColumn || endColumn == -1)) {
                canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
            }
        }
    }

    /**
     * Every 100 ms tick, rings shrink by 1 and rise 2 pixels; a ring is removed below radius 3,
     * and new random rings keep the count at 16.
     */
    private boolean drawRandomCircle(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            // update and remove
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                p.size -= 1;
                p.posY -= 2;
                // A ring created with radius below 3 is drawn for one tick and dropped on the
                // next.
                if (p.size < 3) {
                    particles.remove(p);
                    i--;
                }
            }
            // create random particles
            while (particles.size() < 16) {
                final Random r = new Random();
                Particle p = new Particle();
                p.posX = r.nextInt(canvas.getWidth());
                p.posY = r.nextInt(canvas.getHeight());
                // Radius 0 to 15, placed anywhere in the buffer.
                p.size = r.nextInt(16);
                p.color = randomColor();
                particles.add(p);
            }
            // render
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                paint.setColor(p.color);
                canvas.drawCircle(p.posX, p.posY, p.size, paint);
            }
        }
        return changed;
    }

    /**
     * Grid of 16 by 24 cells, each with a centered rectangle outline that grows in height 2 pixels
     * per 100 ms tick up to 24, then restarts in a new color.
     */
    private boolean drawRectBlowUp(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            int w = 16, h = 24;// cell size
            float height = progress * 2;
            int max = 24;
            // A cap of 24 is passed after tick 12; the capped frame is drawn and the timer
            // restarts.
            if (height > max) {
                progress = 0;
                colorChanged = true;
                height = max;
            }
            // Width is two thirds of height, so height 24 gives width 16, which fills the cell
            // exactly.
            float width = 2f / 3f * height;
            // cache color
            if (colorChanged) {
                colorChanged = false;
                paint.setColor(randomColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            for (int x = 0; x < canvas.getWidth(); x += w) {
                for (int y = 0; y < canvas.getHeight(); y += h) {
                    float rx = x + w / 2f - width / 2f;
                    float ry = y + h / 2f - height / 2f;
                    canvas.drawRect(rx, ry, rx + width, ry + height, paint);
                }
            }
        }
        return changed;
    }

    /**
     * Grid of 24-pixel cells with diamonds growing from 4 pixels by 2 per 100 ms tick up to 24,
     * then restarting in a new color.
     */
    private boolean drawRhombusBlowUp(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            int w = 24, h = 24;// cell size
            // Tick 0 gives 4, and tick 10 reaches 24; tick 11 would give 26, which is capped and
            // restarts the timer.
            float height = progress * 2 + 4;
            int max = 24;
            if (height > max) {
                progress = 0;
                height = max;
                colorChanged = true;
            }
            float width = height * 1;
            // cache color
            if (colorChanged) {
                colorChanged = false;
                paint.setColor(randomColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            for (int x = 0; x < canvas.getWidth(); x += w) {
                for (int y = 0; y < canvas.getHeight(); y += h) {
                    float rx = x + w / 2f - width / 2f;
                    float ry = y + h / 2f - height / 2f;
                    drawRhombus(canvas, rx, ry, rx + width, ry + height);
                }
            }
        }
        return changed;
    }

    /**
     * Every 200 ms tick, redraws nested diamonds from the center outward, one more per tick and
     * each in a random color, until a diamond reaches well past the edges.
     */
    private boolean drawRhombusOpen(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 200f);
        progress += dt / 200f;
        if (changed) {

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            int startSize = 2;
            // Spacing is an eighth of the height, after integer division, so a height of 32 gives
            // 4.
            final float delta = canvas.getHeight() / 8;
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            // The timer is never reset here; the loop is bounded only by the break below.
            for (int i = 0; i <= progress; i++) {
                paint.setColor(randomColor());
                float width = startSize;
                // Half-extents are startSize vertically and 1.5 times that horizontally.
                float height = startSize * 1.5f;
                float rx = centerX - height;
                float ry = centerY - width;
                drawRhombus(canvas, rx, ry, centerX + height, centerY + width);
                // With a 64 by 32 buffer and sizes 2, 6, 10 and so on, size 46 is the first to
                // pass both limits, so at most 12 diamonds are drawn.
                if (rx < -canvas.getWidth() * 0.5f && ry < -canvas.getHeight() * 0.5f)
                    break;
                // The float spacing is truncated into the int size.
                startSize += delta;
            }
        }
        return changed;
    }

    /**
     * Outlines a diamond whose corners are the midpoints of the rectangle's sides, using the
     * shared paint as the caller left it.
     */
    private void drawRhombus(Canvas canvas, float left, float top, float right, float bottom) {
        path.reset();
        path.moveTo((left + right) / 2.0f, top);
        path.lineTo(right, (top + bottom) / 2.0f);
        path.lineTo((left + right) / 2.0f, bottom);
        path.lineTo(left, (top + bottom) / 2.0f);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Grid of 8 by 16 cells with diamonds twice as tall as wide that grow to height 16 and shrink
     * back over 32 ticks of 100 ms, then restart in a new color.
     */
    private boolean drawRhombusZoom(Canvas canvas, long dt) {
        boolean changed = (int) progress != (int) (progress + dt / 100f);
        progress += dt / 100f;
        if (changed) {
            int w = 8, h = 16;// cell size
            float size = progress;
            if (progress < 16) {
                // growing
            } else if (progress < 32) {
                size = 32 - progress;
            } else {
                // As in drawCircleZoom, the restart tick draws nothing and returns false.
                progress = 0;
                colorChanged = true;
                return false;
            }
            // cache color
            if (colorChanged) {
                colorChanged = false;
                paint.setColor(randomColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            for (int x = 0; x < canvas.getWidth(); x += w) {
                for (int y = 0; y < canvas.getHeight(); y += h) {
                    // Centers a diamond of width size/2 in the cell; at size 16 it is 8 wide,
                    // filling the cell.
                    float rx = x + w / 2f - size / 4f;
                    float width = size / 2f;
                    float height = size;
                    float ry = y + h / 2f - height / 2f;
                    drawRhombus(canvas, rx, ry, rx + width, ry + height);
                }
            }
        }
        return changed;
    }


    /**
     * Entry point for animation items; passes the item's image path along, for the custom image
     * effect.
     */
    public void updateFromAnimationText(AnimationText animationText, int width, int height, float scaleFactor) {
        updateData(animationText.isNeonBackground(), animationText.getBackgroundType(), animationText.getImagePath(), width, height, scaleFactor);
    }

    /**
     * Entry point for text items; no image path is passed, and an unknown effect value turns the
     * background off.
     */
    public void updateFromText(Text text, int width, int height, float scaleFactor) {
        boolean isNeonBackground = text.isEnableNeonBG();
        // fromValue may return null, and the check on the next line relies on that.
        BackgroundEffect backgroundEffect = BackgroundEffect.fromValue(text.getNeonBG());
        updateData(backgroundEffect == null ? false : isNeonBackground, backgroundEffect, null, width, height, scaleFactor);
    }

    /**
     * Stops the loader; a later update creates a new one as needed.
     */
    public void release() {
        if (imageRenderer != null) {
            imageRenderer.stop();
            imageRenderer = null;
        }
    }

    /**
     * Draws nothing unless a background is enabled; otherwise draws the loader frame or the
     * procedural frame, then requests the next draw, keeping the animation running.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasBackground) {
            return;
        }

        // These image types bypass the buffer and scaler, since the loader already produces frames
        // at the requested size.
        if (backgroundType == BackgroundEffect.ASSETS_GIF_01
                || backgroundType == BackgroundEffect.ASSETS_GIF_02
                || backgroundType == BackgroundEffect.ASSETS_GIF_03
                || backgroundType == BackgroundEffect.CUSTOM_IMAGE) {
            drawImageRenderer(canvas);
        } else {
            drawFrame(canvas);
        }
        // Requesting another pass from inside onDraw is what drives the animation; without it the
        // view would only redraw on external invalidation.
        invalidate();
    }

    /**
     * Plain mutable record shared by all particle effects; size means radius or half-width
     * depending on the effect.
     */
    private static class Particle {
        public float posX;
        public float posY;
        public float size;
        public int color;
    }
}
