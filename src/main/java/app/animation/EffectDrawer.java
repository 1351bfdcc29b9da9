/*
 * Animates a sequence of bitmap frames on a Canvas, either stepping from one frame to the next
 * with one of 39 numbered transition effects or scrolling the frames past as one continuous strip.
 * The host sets an EffectProvider and calls startAt to choose the first frame. Each later draw
 * call passes the logical grid size, measures the time since the previous call, and feeds it into
 * the step-based loop (animateStep) or the scroll loop (animateScroll). Frames arrive
 * asynchronously: a missing index is requested through onFrameNeeded and is cached only when
 * setFrame delivers it. With more than three frames, frames behind the current one are evicted.
 * The frame cache and the pending-request list are read and written under one lock, which setFrame
 * also takes.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import cn.fenvinor.singlecolor.model.effect.Effects;

import java.util.ArrayList;
import java.util.List;

public class EffectDrawer {
    private static final String TAG = "EffectDrawer";
    /**
     * Index of the frame being shown or transitioned into; in page mode, the first frame the
     * scroll loops draw. nextEffect wraps it back to 0 after the last frame.
     */
    private int currentIndex;
    /**
     * clearImmediately of the effect loaded before the current one. When true, the outgoing frame
     * is not drawn during the transition, so the new frame comes in over whatever the canvas
     * already holds.
     */
    private boolean prevClearImmediately;
    /**
     * When set, scrolling goes straight from the last frame to the first; otherwise a blank gap
     * one canvas long separates them.
     */
    private boolean headTail;
    /**
     * Selects animateScroll instead of animateStep; set from effects.type == 0 and forced off for
     * non-master drawers in loadEffect.
     */
    private boolean pageMode;
    private EffectProvider provider;
    /**
     * Bitmap cache keyed by frame index. Only setFrame fills entries, and eviction sets them to
     * null.
     */
    private SparseArray<Bitmap> frames;
    /**
     * Decides whether random effects are re-rolled for every frame and whether page-mode scrolling
     * is kept (see loadEffect).
     */
    private boolean isMaster;
    /**
     * Progress counter whose unit depends on the mode: milliseconds while a frame is held (phase
     * 0), transition steps while an effect runs (phase 1), and logical cells of scroll distance in
     * page mode.
     */
    private float offset;
    /**
     * elapsedRealtime of the previous draw. It starts at 0, so the first delta is normally over
     * 3000 ms and draw clamps it to 0.
     */
    private long lastTime;
    private boolean gifMode;
    /**
     * 0 holds the current frame for holdTime; 1 runs the transition. startAt and the GIF path both
     * restart at 1.
     */
    private int phase;
    private final Object lock = new Object();
    /**
     * The rects, paint and path are reused on every draw call instead of being allocated per
     * frame; each effect resets the path before filling it.
     */
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * 0 means no transition, 1 to 39 pick a method in drawStep, and 202 to 204 pick a scroll
     * direction in animateScroll. Any other value makes drawStep return false at once.
     */
    private int effectType = 1;
    /**
     * Each transition step lasts speed + 5 milliseconds, so the default 10 gives 15 ms per step.
     */
    private int speed = 10;
    /**
     * Time in milliseconds that a frame stays still before the next transition starts.
     */
    private int holdTime = 0;
    /**
     * Number of GIF loops to play before moving on, compared against getGifLoopCount.
     */
    private int playCount = 1;
    /**
     * Grid size passed to draw. cellWidth and cellHeight are the pixels per grid cell, and every
     * effect counts its steps in these cells.
     */
    private int logicalWidth;
    private int logicalHeight;
    private float cellWidth;
    private float cellHeight;
    /**
     * Starts true, so on a fresh drawer the first loaded effect treats the previous frame as
     * cleared.
     */
    private boolean clearImmediately = true;
    /**
     * Indices requested but not yet delivered, stored as decimal strings. This prevents duplicate
     * requests and decides which setFrame calls are accepted.
     */
    private List<String> pendingLoads;

    /**
     * Source of frame count, per-frame effect settings and GIF frames. onFrameNeeded is expected
     * to lead to a setFrame call with the same index; getFrameCount bounds every index check.
     */
    public interface EffectProvider {
        Effects getEffect(int effectIndex);

        int getFrameCount();

        Bitmap getGifFrame();

        int getGifLoopCount();

        void onFrameNeeded(int frameIndex);
    }

    /**
     * setProvider must be called before startAt or draw, because both dereference the provider
     * without a null check.
     */
    public EffectDrawer(boolean master) {
        this.isMaster = master;
        this.frames = new SparseArray<>();
        this.pendingLoads = new ArrayList<>();
    }

    // Reveals the current frame growing in from the right edge.
    private boolean drawFillRightWipe(Canvas canvas, int step) {
        // The wipe lasts logicalWidth steps; returning false tells animateStep the effect is over.
        // Example: at step 8 with cellWidth 10, the rightmost 80 pixels show the new frame.
        if (step >= this.logicalWidth) {
            return false;
        }
        float x = step * this.cellWidth;
        this.path.reset();
        this.path.addRect(canvas.getWidth() - x, 0.0f, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    /**
     * Effect 32 reuses the right-edge wipe unchanged.
     */
    private boolean drawFillRightAlt(Canvas canvas, int step) {
        return drawFillRightWipe(canvas, step);
    }

    private boolean drawEdgesCloseHorizontal(Canvas canvas, int step) {
        // Each side advances one cell per step, so the bands meet after logicalWidth / 2 steps.
        // The last drawn step still leaves a narrow central gap, which closes when phase 0 draws
        // the whole frame.
        if (step >= this.logicalWidth / 2) {
            return false;
        }
        float x1 = step * this.cellWidth;
        float x2 = canvas.getWidth() - (step * this.cellWidth);
        this.path.reset();
        this.path.addRect(0.0f, 0.0f, x1, canvas.getHeight(), Path.Direction.CW);
        this.path.addRect(x2, 0.0f, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawSlideDown(Canvas canvas, int step) {
        if (step >= this.logicalHeight) {
            return false;
        }
        // Both frames move down by y. Example: cellHeight 5 on an 80-pixel canvas at step 4 puts
        // the old frame at y 20 and the new one at y -60.
        float y = step * this.cellHeight;
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), 0.0f, y);
        }
        drawFrame(canvas, getCurrentFrame(), 0.0f, y - canvas.getHeight());
        return true;
    }

    private boolean drawSlideUp(Canvas canvas, int step) {
        if (step >= this.logicalHeight) {
            return false;
        }
        // The old frame rises out of the top while the new one follows from one canvas height
        // below.
        float y = step * this.cellHeight;
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), 0.0f, -y);
        }
        drawFrame(canvas, getCurrentFrame(), 0.0f, (-y) + canvas.getHeight());
        return true;
    }

    private boolean drawSlideLeft(Canvas canvas, int step) {
        if (step >= this.logicalWidth) {
            return false;
        }
        // The old frame leaves to the left while the new one enters from the right edge, both
        // moved by x pixels.
        float x = step * this.cellWidth;
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), -x, 0.0f);
        }
        drawFrame(canvas, getCurrentFrame(), (-x) + canvas.getWidth(), 0.0f);
        return true;
    }

    private boolean drawSlideRight(Canvas canvas, int step) {
        if (step >= this.logicalWidth) {
            return false;
        }
        // The new frame starts one canvas width to the left and pushes the old one out to the
        // right.
        float x = step * this.cellWidth;
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), x, 0.0f);
        }
        drawFrame(canvas, getCurrentFrame(), x - canvas.getWidth(), 0.0f);
        return true;
    }

    // Reveals the current frame growing in from the left edge.
    private boolean drawFillLeftWipe(Canvas canvas, int step) {
        // Same timing as the right-edge wipe, mirrored.
        if (step >= this.logicalWidth) {
            return false;
        }
        float x = step * this.cellWidth;
        this.path.reset();
        this.path.addRect(0.0f, 0.0f, x, canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    /**
     * Effect 33 reuses the left-edge wipe unchanged.
     */
    private boolean drawFillLeftAlt(Canvas canvas, int step) {
        return drawFillLeftWipe(canvas, step);
    }

    private boolean drawEdgesCloseVertical(Canvas canvas, int step) {
        // Top and bottom bands grow toward the middle one cell per step and meet after
        // logicalHeight / 2 steps.
        if (step >= this.logicalHeight / 2) {
            return false;
        }
        float y1 = step * this.cellHeight;
        float y2 = canvas.getHeight() - (step * this.cellHeight);
        this.path.reset();
        this.path.addRect(0.0f, 0.0f, canvas.getWidth(), y1, Path.Direction.CW);
        this.path.addRect(0.0f, y2, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawFillTopWipe(Canvas canvas, int step) {
        // A band anchored at the top grows downward one cell per step.
        if (step >= this.logicalHeight) {
            return false;
        }
        float y = step * this.cellHeight;
        this.path.reset();
        this.path.addRect(0.0f, 0.0f, canvas.getWidth(), y, Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawFillBottomWipe(Canvas canvas, int step) {
        // A band anchored at the bottom grows upward one cell per step.
        if (step >= this.logicalHeight) {
            return false;
        }
        float y = canvas.getHeight() - (step * this.cellHeight);
        this.path.reset();
        this.path.addRect(0.0f, y, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    // Continuous scroll to the left; advances the current index once a frame has left the screen.
    private void loopScrollLeft(Canvas canvas) {
        int fc = this.provider.getFrameCount();
        int w = canvas.getWidth();
        int idx = this.currentIndex;
        // offset grows with time, so the strip starts offset cells to the left of the canvas edge.
        float startX = -this.offset * this.cellWidth;
        while (startX < w) {
            // An index outside 0..fc-1 stands for a blank gap one canvas width wide.
            float drawW = w;
            if (idx >= 0 && idx < fc) {
                Bitmap bitmap = getFrameBitmap(idx);
                // Frames keep their aspect ratio and are scaled to the canvas height, so each one
                // can be wider or narrower than the canvas.
                drawW = drawBitmapFitHeight(canvas, bitmap, startX);
            }
            // A null bitmap returns width 0. Drawing stops for this pass, and the rest of the
            // strip stays blank until setFrame delivers the frame requested by getFrameBitmap.
            if (drawW <= 0.0f) {
                return;
            }
            startX += drawW;
            int next = idx + 1;
            if (next >= fc) {
                // -1 marks the blank gap. From it, next becomes 0 and the strip continues with the
                // first frame.
                next = this.headTail ? 0 : -1;
            }
            // The frame just drawn ends left of the canvas, so it is fully off screen. Its width
            // leaves offset so the strip does not jump, and the next frame becomes current.
            // Example: cellWidth 10, offset 33, frame 320 wide gives startX -330 + 320 = -10, so
            // offset becomes 1.
            if (startX < 0.0f) {
                this.offset -= drawW / this.cellWidth;
                moveToFrame(idx, next);
            }
            idx = next;
        }
    }

    // Continuous scroll to the right; advances the current index once a frame has left the screen.
    private void loopScrollRight(Canvas canvas) {
        int fc = this.provider.getFrameCount();
        int w = canvas.getWidth();
        int idx = this.currentIndex;
        // The strip is anchored at its right end, offset cells right of the canvas edge, and
        // frames are laid out leftwards in decreasing index order.
        float startX = w + (this.offset * this.cellWidth);
        while (startX > 0.0f) {
            float drawW = w;
            if (idx >= 0 && idx < fc) {
                Bitmap bitmap = getFrameBitmap(idx);
                drawW = drawBitmapFitHeightRight(canvas, bitmap, startX);
            }
            if (drawW <= 0.0f) {
                return;
            }
            startX -= drawW;
            int next = idx - 1;
            if (next < 0) {
                // fc, one past the last index, marks the blank gap when headTail is off. From it,
                // next becomes fc - 1.
                next = this.headTail ? fc - 1 : fc;
            }
            // The frame's left edge has passed the canvas's right side, so it is off screen and
            // the head moves to the preceding index.
            if (startX > w) {
                this.offset -= drawW / this.cellWidth;
                moveToFrame(idx, next);
            }
            idx = next;
        }
    }

    // Continuous scroll upwards; advances the current index once a frame has left the screen.
    private void loopScrollUp(Canvas canvas) {
        int fc = this.provider.getFrameCount();
        int h = canvas.getHeight();
        int idx = this.currentIndex;
        // Vertical form of the left scroll: frames are scaled to the canvas width and stacked
        // downward from -offset cells.
        float startY = -this.offset * this.cellHeight;
        while (startY < h) {
            float drawH = h;
            if (idx >= 0 && idx < fc) {
                Bitmap bitmap = getFrameBitmap(idx);
                drawH = drawBitmapFitWidth(canvas, bitmap, startY);
            }
            if (drawH <= 0.0f) {
                return;
            }
            startY += drawH;
            int next = idx + 1;
            if (next >= fc) {
                next = this.headTail ? 0 : -1;
            }
            // The frame ended above the top edge, so it is fully scrolled out; its height leaves
            // offset before the head advances.
            if (startY < 0.0f) {
                this.offset -= drawH / this.cellHeight;
                moveToFrame(idx, next);
            }
            idx = next;
        }
    }

    private void moveToFrame(int prevIndex, int newIndex) {
        synchronized (this.lock) {
            this.currentIndex = newIndex;
            // With three or fewer frames nothing is evicted, so a short sequence keeps all its
            // bitmaps cached.
            if (this.provider.getFrameCount() > 3) {
                this.frames.put(prevIndex, null);
            }
        }
    }

    private boolean drawHorizontalExpand(Canvas canvas, int step) {
        // A full-height band centred on the canvas widens by one cell on each side per step.
        if (step >= this.logicalWidth / 2) {
            return false;
        }
        float x1 = (canvas.getWidth() / 2) - (step * this.cellWidth);
        float x2 = (canvas.getWidth() / 2) + (step * this.cellWidth);
        this.path.reset();
        this.path.addRect(x1, 0.0f, x2, canvas.getHeight(), Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawVerticalExpand(Canvas canvas, int step) {
        // A full-width band centred on the canvas grows by one cell upward and downward per step.
        if (step >= this.logicalHeight / 2) {
            return false;
        }
        float y1 = (canvas.getHeight() / 2) - (step * this.cellHeight);
        float y2 = (canvas.getHeight() / 2) + (step * this.cellHeight);
        this.path.reset();
        this.path.addRect(0.0f, y1, canvas.getWidth(), y2, Path.Direction.CW);
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawCheckerboardVertical(Canvas canvas, int step) {
        // Rows of 8 cells alternately start at column 0 and column -8, with cells 16 apart, and
        // each cell grows to step columns. After 16 steps the pattern is complete. Example: at
        // step 4 row 0 shows columns 0-4 and 16-20, and row 1 shows 8-12.
        if (step >= 16) {
            return false;
        }
        this.path.reset();
        int i = 0;
        for (int y = 0; y < this.logicalHeight; y += 8) {
            for (int x = i != 0 ? -8 : 0; x < this.logicalWidth; x += 16) {
                this.path.addRect(x * this.cellWidth, y * this.cellHeight,
                        (x + step) * this.cellWidth, (y + 8) * this.cellHeight, Path.Direction.CW);
            }
            i ^= 1;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawCheckerboardHorizontal(Canvas canvas, int step) {
        // Transposed checkerboard: columns of 8 cells, alternately offset by 8 rows, each cell
        // growing downward.
        if (step >= 16) {
            return false;
        }
        this.path.reset();
        int i = 0;
        for (int x = 0; x < this.logicalWidth; x += 8) {
            for (int y = i != 0 ? -8 : 0; y < this.logicalHeight; y += 16) {
                this.path.addRect(x * this.cellWidth, y * this.cellHeight,
                        (x + 8) * this.cellWidth, (y + step) * this.cellHeight, Path.Direction.CW);
            }
            i ^= 1;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawTopStripes(Canvas canvas, int step) {
        // Each 8-row band starts one step after the band above it, because step drops by one per
        // band, and no band grows past 8 rows. Example: logicalHeight 16 gives 9 steps; at step 5
        // band 0 is 5 rows and band 1 is 4.
        int maxIncrement = 7 + (this.logicalHeight / 8);
        if (step >= maxIncrement) {
            return false;
        }
        // Rounding up includes a final band shorter than 8 rows; its rect can extend below the
        // canvas, where it is clipped.
        int numStripes = (int) Math.ceil(this.logicalHeight / 8.0f);
        this.path.reset();
        for (int row = 0; row < numStripes && step > 0; row++) {
            float top = row * 8 * this.cellHeight;
            int heightMultiplier = step > 8 ? 8 : step;
            float bottom = top + (heightMultiplier * this.cellHeight);
            this.path.addRect(0.0f, top, canvas.getWidth(), bottom, Path.Direction.CW);
            step--;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawBottomStripes(Canvas canvas, int step) {
        // Same staggering as drawTopStripes, with bands counted from the bottom edge upward.
        int maxIncrement = 7 + (this.logicalHeight / 8);
        if (step >= maxIncrement) {
            return false;
        }
        int numStripes = (int) Math.ceil(this.logicalHeight / 8.0f);
        this.path.reset();
        for (int row = 0; row < numStripes && step > 0; row++) {
            float bottom = (this.logicalHeight - (row * 8)) * this.cellHeight;
            int heightMultiplier = step > 8 ? 8 : step;
            float top = bottom - (heightMultiplier * this.cellHeight);
            this.path.addRect(0.0f, top, canvas.getWidth(), bottom, Path.Direction.CW);
            step--;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawLeftStripes(Canvas canvas, int step) {
        // Same staggering with 8-column bands starting at the left edge.
        int maxIncrement = 7 + (this.logicalWidth / 8);
        if (step >= maxIncrement) {
            return false;
        }
        int numStripes = (int) Math.ceil(this.logicalWidth / 8.0f);
        this.path.reset();
        for (int col = 0; col < numStripes && step > 0; col++) {
            float left = col * 8 * this.cellWidth;
            int widthMultiplier = step > 8 ? 8 : step;
            float right = left + (widthMultiplier * this.cellWidth);
            this.path.addRect(left, 0.0f, right, canvas.getHeight(), Path.Direction.CW);
            step--;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawRightStripes(Canvas canvas, int step) {
        // Same staggering with 8-column bands starting at the right edge.
        int maxIncrement = 7 + (this.logicalWidth / 8);
        if (step >= maxIncrement) {
            return false;
        }
        int numStripes = (int) Math.ceil(this.logicalWidth / 8.0f);
        this.path.reset();
        for (int col = 0; col < numStripes && step > 0; col++) {
            float right = (this.logicalWidth - (col * 8)) * this.cellWidth;
            int widthMultiplier = step > 8 ? 8 : step;
            float left = right - (widthMultiplier * this.cellWidth);
            this.path.addRect(left, 0.0f, right, canvas.getHeight(), Path.Direction.CW);
            step--;
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawCenterBandFlip(Canvas canvas, int step) {
        // Runs for 1.5 × logicalHeight steps in three stages of the band's half-height.
        if (step >= (this.logicalHeight * 3) / 2) {
            return false;
        }
        // The half-height grows to full, shrinks to zero, then grows again. Example: logicalHeight
        // 16 gives half-heights of 4 cells at steps 4, 12 and 20, and only step 20 is drawn
        // unmirrored.
        float halfHeight = step <= this.logicalHeight / 2 ? step * this.cellHeight
                : step <= this.logicalHeight ? (this.logicalHeight - step) * this.cellHeight
                : (step - this.logicalHeight) * this.cellHeight;
        float top = (canvas.getHeight() / 2) - halfHeight;
        float bottom = (canvas.getHeight() / 2) + halfHeight;
        // Mirror vertically during the first part of the effect.
        if (step < this.logicalHeight) {
            canvas.translate(0.0f, canvas.getHeight());
            canvas.scale(1.0f, -1.0f);
        }
        // No previous frame is drawn; the stretched band goes over whatever the canvas holds.
        Bitmap bitmap = getCurrentFrame();
        if (bitmap != null) {
            this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0.0f, top, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        }
        return true;
    }

    private boolean drawColumnStripes(Canvas canvas, int step) {
        // Every 8-column block fills from its left edge one column per step, all blocks together,
        // in 8 steps.
        if (step >= 8) {
            return false;
        }
        this.path.reset();
        for (int col = 0; col < this.logicalWidth; col += 8) {
            float left = col * this.cellWidth;
            float right = (col + step) * this.cellWidth;
            this.path.addRect(left, 0.0f, right, canvas.getHeight(), Path.Direction.CW);
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawRowStripes(Canvas canvas, int step) {
        // Every 8-row block fills from its top edge one row per step, all blocks together, in 8
        // steps.
        if (step >= 8) {
            return false;
        }
        this.path.reset();
        for (int row = 0; row < this.logicalHeight; row += 8) {
            float top = row * this.cellHeight;
            float bottom = (row + step) * this.cellHeight;
            this.path.addRect(0.0f, top, canvas.getWidth(), bottom, Path.Direction.CW);
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawTopReveal(Canvas canvas, int step) {
        if (step >= this.logicalHeight) {
            return false;
        }
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), 0.0f, 0.0f);
        }
        // The whole new frame is squeezed into a band growing down from the top over the still old
        // frame, rather than being uncovered.
        Bitmap bitmap = getCurrentFrame();
        if (bitmap != null) {
            float bottom = step * this.cellHeight;
            this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0.0f, 0.0f, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        }
        return true;
    }

    private boolean drawBottomReveal(Canvas canvas, int step) {
        if (step >= this.logicalHeight) {
            return false;
        }
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), 0.0f, 0.0f);
        }
        // Like drawTopReveal, but the squeezed band grows up from the bottom edge.
        Bitmap bitmap = getCurrentFrame();
        if (bitmap != null) {
            float top = canvas.getHeight() - (step * this.cellHeight);
            this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0.0f, top, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        }
        return true;
    }

    private boolean drawCenterVerticalReveal(Canvas canvas, int step) {
        if (step >= this.logicalHeight / 2) {
            return false;
        }
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), 0.0f, 0.0f);
        }
        // The squeezed frame grows outward from the horizontal centre line for logicalHeight / 2
        // steps.
        Bitmap bitmap = getCurrentFrame();
        if (bitmap != null) {
            float top = (canvas.getHeight() / 2) - (step * this.cellHeight);
            float bottom = (canvas.getHeight() / 2) + (step * this.cellHeight);
            this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0.0f, top, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        }
        return true;
    }

    // Even rows slide in from the left, odd rows from the right.
    private boolean drawInterlacedSlide(Canvas canvas, int step) {
        if (step >= this.logicalWidth) {
            return false;
        }
        this.path.reset();
        // The path holds only the even rows; the DIFFERENCE clip below gives the odd rows.
        for (int y = 0; y < this.logicalHeight; y++) {
            if (y % 2 == 0) {
                this.path.addRect(0.0f, y * this.cellHeight, canvas.getWidth(), (y + 1) * this.cellHeight, Path.Direction.CW);
            }
        }
        // This local offset is the slide distance in pixels and hides the offset field.
        float offset = step * this.cellWidth;
        canvas.save();
        canvas.clipPath(this.path, Region.Op.INTERSECT);
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), offset, 0.0f);
        }
        drawFrame(canvas, getCurrentFrame(), offset - canvas.getWidth(), 0.0f);
        canvas.restore();
        canvas.save();
        canvas.clipPath(this.path, Region.Op.DIFFERENCE);
        if (!this.prevClearImmediately) {
            drawFrame(canvas, getPreviousFrame(), -offset, 0.0f);
        }
        drawFrame(canvas, getCurrentFrame(), (-offset) + canvas.getWidth(), 0.0f);
        canvas.restore();
        return true;
    }

    private boolean drawDiamondReveal(Canvas canvas, int step) {
        // Both terms are whole cell counts, so the effect lasts logicalWidth / 2 + logicalHeight
        // steps; for a 32 by 16 grid that is 32 steps.
        float progress = (float) step / ((this.logicalWidth / 2) + this.logicalHeight);
        if (progress >= 1.0f) {
            return false;
        }
        int centerX = canvas.getWidth() / 2;
        this.path.reset();
        // First half: two triangles grow up the left and right edges from a shared apex at bottom
        // centre. leftY falls from the canvas height to 0 as progress reaches 0.5.
        if (progress < 0.5d) {
            float bottom = canvas.getHeight();
            float leftY = bottom * (1.0f - (2.0f * progress));
            this.path.moveTo(centerX, bottom);
            this.path.lineTo(canvas.getWidth(), bottom);
            this.path.lineTo(canvas.getWidth(), leftY);
            this.path.lineTo(centerX, bottom);
            this.path.lineTo(0.0f, leftY);
            this.path.lineTo(0.0f, bottom);
            this.path.lineTo(centerX, bottom);
        } else {
            // Second half: everything is covered except a V whose apex is at bottom centre and
            // whose top runs from rightX to width - rightX. It narrows to nothing as rightX
            // reaches half the width.
            float rightX = canvas.getWidth() * (progress - 0.5f);
            this.path.moveTo(centerX, canvas.getHeight());
            this.path.lineTo(canvas.getWidth(), canvas.getHeight());
            this.path.lineTo(canvas.getWidth(), 0.0f);
            this.path.lineTo(canvas.getWidth() - rightX, 0.0f);
            this.path.lineTo(centerX, canvas.getHeight());
            this.path.lineTo(rightX, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.lineTo(0.0f, canvas.getHeight());
            this.path.lineTo(centerX, canvas.getHeight());
        }
        drawClipped(canvas, this.path);
        return true;
    }

    // Two opposite wedges rotating around the center.
    private boolean drawRadialSweep(Canvas canvas, int step) {
        // result maps the step count onto half a turn. Example: 32 by 16 cells at step 12 gives
        // 0.25, so the angle is π/4.
        float result = (float) step / (this.logicalWidth + this.logicalHeight);
        if (result >= 1.0f) {
            return false;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.path.reset();
        double pi = 3.141592653589793d;
        double angle = (float) (result * pi);
        int centerX = width / 2;
        int centerY = height / 2;
        // edgeAngle is the angle between the upward vertical and the ray from the centre to a top
        // corner. Example: on a 640 by 320 canvas, atan2(320, 160) is about 1.107 radians.
        double edgeAngle = Math.atan2(centerX, centerY);
        double rightAngle = 3.141592653589793d - edgeAngle;
        // While the ray still hits the top edge, two wedges open from the vertical centre line:
        // toward the left along the top and toward the right along the bottom. dx = tan(angle) ×
        // half the height; at π/4 on a 320-high canvas that is 160 pixels.
        if (angle < edgeAngle) {
            float dx = (float) (Math.tan(angle) * height / 2.0d);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo(centerX - dx, 0.0f);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(centerX, height);
            this.path.lineTo(dx + centerX, height);
            this.path.lineTo(centerX, centerY);
        } else if (angle < rightAngle) {
            float leftY = (float) ((angle - edgeAngle) / (rightAngle - edgeAngle) * height);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.lineTo(0.0f, leftY);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(width, height - leftY);
            this.path.lineTo(width, height);
            this.path.lineTo(centerX, height);
            this.path.lineTo(centerX, centerY);
        } else {
            // Past the far corner, the angle is mirrored so the tangent again measures the
            // distance from centre along the bottom edge.
            angle = 3.141592653589793d - angle;
            float bottomX = (float) (Math.tan(angle) * height / 2.0d);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.lineTo(0.0f, height);
            this.path.lineTo(centerX - bottomX, height);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(bottomX + centerX, 0.0f);
            this.path.lineTo(width, 0.0f);
            this.path.lineTo(width, height);
            this.path.lineTo(centerX, height);
            this.path.lineTo(centerX, centerY);
        }
        drawClipped(canvas, this.path);
        return true;
    }

    // Mirror image of drawRadialSweep.
    private boolean drawRadialSweepAlt(Canvas canvas, int step) {
        float result = (float) step / (this.logicalWidth + this.logicalHeight);
        if (result >= 1.0f) {
            return false;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.path.reset();
        // Same three stages as drawRadialSweep, with the wedges opening to the right at the top
        // and to the left at the bottom.
        double startAngle = (float) (result * 3.141592653589793d);
        int centerX = width / 2;
        int centerY = height / 2;
        double openingAngle = Math.atan2(centerX, centerY);
        double rightAngle = 3.141592653589793d - openingAngle;
        if (startAngle < openingAngle) {
            float topX = (float) (Math.tan(startAngle) * height / 2.0d);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX + topX, 0.0f);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(centerX - topX, height);
            this.path.lineTo(centerX, height);
            this.path.lineTo(centerX, centerY);
        } else if (startAngle < rightAngle) {
            float rightY = (float) ((startAngle - openingAngle) / (rightAngle - openingAngle) * height);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo((float) width, 0.0f);
            this.path.lineTo((float) width, rightY);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(0.0f, height - rightY);
            this.path.lineTo(0.0f, height);
            this.path.lineTo(centerX, height);
            this.path.lineTo(centerX, centerY);
        } else {
            startAngle = 3.141592653589793d - startAngle;
            float bottomX = (float) (Math.tan(startAngle) * height / 2.0d);
            this.path.moveTo(centerX, centerY);
            this.path.lineTo(centerX, 0.0f);
            this.path.lineTo((float) width, 0.0f);
            this.path.lineTo((float) width, height);
            this.path.lineTo(centerX + bottomX, height);
            this.path.lineTo(centerX, centerY);
            this.path.lineTo(centerX - bottomX, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.lineTo(0.0f, height);
            this.path.lineTo(centerX, height);
            this.path.lineTo(centerX, centerY);
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawTriangleWipe(Canvas canvas, int step) {
        // First half: a triangle with its apex at bottom centre widens until its top spans the
        // canvas at result 0.5.
        float result = (float) step / ((this.logicalWidth / 2) + this.logicalHeight);
        if (result >= 1.0f) {
            return false;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.path.reset();
        if (result < 0.5d) {
            float centerX = width / 2;
            float rightX = width * result;
            this.path.moveTo(centerX, height);
            this.path.lineTo(centerX + rightX, 0.0f);
            this.path.lineTo(centerX - rightX, 0.0f);
            this.path.close();
        } else {
            // Second half: topY moves from the top to the bottom, shrinking the two uncovered
            // bottom-corner triangles.
            float topY = height * (result - 0.5f) * 2.0f;
            this.path.moveTo(width / 2, height);
            this.path.lineTo(width, topY);
            this.path.lineTo(width, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.lineTo(0.0f, topY);
            this.path.close();
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawDiagonalWipe(Canvas canvas, int step) {
        // The diagonal edge sweeps from the bottom-right corner to the top-left in logicalWidth +
        // logicalHeight steps. In the first half, a corner triangle grows; in the second half,
        // only a shrinking top-left triangle stays uncovered.
        float result = (float) step / (this.logicalWidth + this.logicalHeight);
        if (result >= 1.0f) {
            return false;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.path.reset();
        if (result < 0.5d) {
            float leftY = 1.0f - (2.0f * result);
            this.path.moveTo(width, height);
            this.path.lineTo(width, leftY * height);
            this.path.lineTo(width * leftY, height);
            this.path.close();
        } else {
            float topX = 1.0f - ((result - 0.5f) * 2.0f);
            this.path.moveTo(width, height);
            this.path.lineTo(width, 0.0f);
            this.path.lineTo(width * topX, 0.0f);
            this.path.lineTo(0.0f, height * topX);
            this.path.lineTo(0.0f, height);
            this.path.close();
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawCornerWipe(Canvas canvas, int step) {
        // Like drawDiagonalWipe, but the covered region starts at the bottom-left corner and the
        // edge sweeps toward the top right.
        float result = (float) step / (this.logicalWidth + this.logicalHeight);
        if (result >= 1.0f) {
            return false;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.path.reset();
        if (result < 0.5d) {
            this.path.moveTo(0.0f, height);
            this.path.lineTo(width * result * 2.0f, height);
            this.path.lineTo(0.0f, height * (1.0f - (2.0f * result)));
            this.path.close();
        } else {
            float rightX = width * ((result - 0.5f) * 2.0f);
            this.path.moveTo(0.0f, height);
            this.path.lineTo(width, height);
            this.path.lineTo(width, height * (1.0f - ((result - 0.5f) * 2.0f)));
            this.path.lineTo(rightX, 0.0f);
            this.path.lineTo(0.0f, 0.0f);
            this.path.close();
        }
        drawClipped(canvas, this.path);
        return true;
    }

    private boolean drawBlinkRed(Canvas canvas, int step) {
        // Six steps: even steps show the new frame, and odd steps paint the whole canvas in one
        // solid colour.
        if (step >= 6) {
            return false;
        }
        if (step % 2 == 0) {
            drawFrame(canvas, getCurrentFrame(), 0.0f, 0.0f);
        } else {
            this.paint.setColor(-65536);
            canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), this.paint);
        }
        return true;
    }

    private boolean drawBlinkFrames(Canvas canvas, int step) {
        // Odd steps draw nothing, so the frame blinks against whatever the canvas already holds.
        if (step >= 6) {
            return false;
        }
        if (step % 2 == 0) {
            drawFrame(canvas, getCurrentFrame(), 0.0f, 0.0f);
        }
        return true;
    }

    /**
     * Effects 28 and 29 both reuse the downward slide.
     */
    private boolean drawSlideDownAlt(Canvas canvas, int step) {
        return drawSlideDown(canvas, step);
    }

    private boolean drawSlideDownAlt2(Canvas canvas, int step) {
        return drawSlideDown(canvas, step);
    }

    /**
     * Effects 30 and 31 both reuse the upward slide.
     */
    private boolean drawSlideUpAlt(Canvas canvas, int step) {
        return drawSlideUp(canvas, step);
    }

    private boolean drawSlideUpAlt2(Canvas canvas, int step) {
        return drawSlideUp(canvas, step);
    }

    private void drawFrame(Canvas canvas, Bitmap bitmap, float offsetX, float offsetY) {
        // Stretches the whole bitmap to canvas size, ignoring aspect ratio, shifted by the given
        // offsets. A null or recycled bitmap is skipped, so effects can run before a frame has
        // arrived.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.dstRect.set(offsetX, offsetY, canvas.getWidth() + offsetX, canvas.getHeight() + offsetY);
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
    }

    private float drawBitmapFitHeight(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0.0f;
        }
        // Example: a 64 by 16 bitmap on a 320 by 80 canvas scales by 5 and returns a width of 320,
        // which the scroll loop uses to place the next frame.
        float scale = (float) canvas.getHeight() / bitmap.getHeight();
        float dstWidth = bitmap.getWidth() * scale;
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.dstRect.set(x, 0.0f, x + dstWidth, canvas.getHeight());
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        return dstWidth;
    }

    private float drawBitmapFitHeightRight(Canvas canvas, Bitmap bitmap, float rightX) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0.0f;
        }
        float scale = (float) canvas.getHeight() / bitmap.getHeight();
        float dstWidth = bitmap.getWidth() * scale;
        // The right edge is fixed at rightX, which the right scroll loop needs because it lays
        // frames out leftward.
        float leftX = rightX - dstWidth;
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.dstRect.set(leftX, 0.0f, rightX, canvas.getHeight());
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        return dstWidth;
    }

    private float drawBitmapFitWidth(Canvas canvas, Bitmap bitmap, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0.0f;
        }
        // Scales to canvas width and returns the drawn height, which loopScrollUp uses to stack
        // frames.
        float scale = (float) canvas.getWidth() / bitmap.getWidth();
        float dstHeight = bitmap.getHeight() * scale;
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.dstRect.set(0.0f, y, canvas.getWidth(), y + dstHeight);
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        return dstHeight;
    }

    private void nextEffect() {
        synchronized (this.lock) {
            // The effect loaded belongs to the new index, so each frame's Effects describes the
            // transition into that frame.
            int next = this.currentIndex + 1;
            if (next >= this.provider.getFrameCount()) {
                next = 0;
            }
            this.currentIndex = next;
            loadEffect(this.currentIndex);
        }
    }

    private Bitmap getCurrentFrame() {
        Bitmap bitmap;
        synchronized (this.lock) {
            // Null until setFrame has delivered this index; every drawing helper skips a null
            // bitmap.
            bitmap = this.frames.get(this.currentIndex);
        }
        return bitmap;
    }

    private Bitmap getPreviousFrame() {
        Bitmap bitmap;
        synchronized (this.lock) {
            // Wraps from index 0 to the last frame, matching the forward wrap in nextEffect.
            int prev = this.currentIndex - 1;
            if (prev < 0) {
                prev = this.provider.getFrameCount() - 1;
            }
            bitmap = this.frames.get(prev);
        }
        return bitmap;
    }

    // Returns the cached frame, requesting it from the provider when it is missing.
    private Bitmap getFrameBitmap(int index) {
        synchronized (this.lock) {
            // The scroll loops' gap markers (-1 and fc) fall outside this range and return null
            // without a request.
            if (index < this.provider.getFrameCount() && index >= 0) {
                Bitmap bitmap = this.frames.get(index);
                if (bitmap == null) {
                    requestFrame(index);
                }
                return bitmap;
            }
            return null;
        }
    }

    // Preloads the next frame and drops the previous one when there are more than three frames.
    private void cacheNeighbors() {
        synchronized (this.lock) {
            int fc = this.provider.getFrameCount();
            int next = this.currentIndex + 1;
            if (next >= fc) {
                next = 0;
            }
            // Requesting the next frame early gives the provider a whole hold period to deliver it
            // before the transition needs it.
            if (this.frames.get(next) == null) {
                requestFrame(next);
            }
            int prev = this.currentIndex - 1;
            if (prev < 0) {
                prev = this.provider.getFrameCount() - 1;
            }
            if (fc > 3) {
                this.frames.put(prev, null);
            }
        }
    }

    private void requestFrame(int index) {
        synchronized (this.lock) {
            if (index >= 0) {
                if (index < this.provider.getFrameCount()) {
                    if (!this.pendingLoads.contains(String.valueOf(index))) {
                        // The index is marked pending before the callback runs. Java locks are
                        // reentrant, so a provider that calls setFrame from onFrameNeeded on this
                        // thread has its frame accepted.
                        this.pendingLoads.add(String.valueOf(index));
                        this.provider.onFrameNeeded(index);
                    }
                }
            }
        }
    }

    public void setFrame(Bitmap bitmap, int index) {
        synchronized (this.lock) {
            // Deliveries for indices that are not pending are ignored. That covers indices never
            // requested, already delivered, or requested before startAt cleared the list.
            if (this.pendingLoads.contains(String.valueOf(index))) {
                this.pendingLoads.remove(String.valueOf(index));
                this.frames.put(index, bitmap);
            }
        }
    }

    private void loadEffect(int index) {
        if (index < 0 || index >= this.provider.getFrameCount()) {
            Log.d(TAG, "refreshEffect::illegal index: " + index);
            return;
        }
        Effects effects = this.provider.getEffect(index);
        if (effects == null) {
            Log.d(TAG, "refreshEffect::null effects!");
            return;
        }
        // A static frame gets type 0, so drawStep ends the transition at once and the frame simply
        // appears.
        if (effects.displayStatic) {
            this.effectType = 0;
        } else if (effects.random) {
            // A master drawer rolls a new random effect only at index 0 and otherwise keeps the
            // previous type; a non-master rolls for every frame. The roll yields an integer from 1
            // to 39.
            if (this.currentIndex == 0 || !this.isMaster) {
                this.effectType = ((int) (Math.random() * 39.0d)) + 1;
            }
        } else {
            this.effectType = effects.effect;
        }
        this.speed = effects.speed;
        // holdTime comes in seconds; for example, 2 becomes 2000 ms. Static frames hold for at
        // least 300 ms.
        this.holdTime = effects.holdTime * 1000;
        if (this.effectType == 0 && this.holdTime < 300) {
            this.holdTime = 300;
        }
        this.playCount = effects.playCount;
        // The outgoing effect's clearImmediately decides whether the old frame is drawn during
        // this transition.
        this.prevClearImmediately = this.clearImmediately;
        this.clearImmediately = effects.clearImmediately;
        this.pageMode = effects.type == 0;
        this.headTail = effects.headtail;
        // Without master role, continuous scrolling falls back to the matching slide effect.
        if (!this.isMaster && this.pageMode) {
            // The hold time is dropped so the replacement slides run back to back, and scroll
            // types 202, 203 and 204 become slides left, right and up.
            this.pageMode = false;
            this.holdTime = 0;
            if (this.effectType == 202) {
                this.effectType = 1;
            } else if (this.effectType == 203) {
                this.effectType = 2;
            } else if (this.effectType == 204) {
                this.effectType = 3;
            }
        }
    }

    // Draws the previous frame outside the path (unless cleared) and the current frame inside it.
    private void drawClipped(Canvas canvas, Path p) {
        if (!this.prevClearImmediately) {
            // Each clip is enclosed in save and restore, so the two draws use complementary
            // regions and leave the canvas clip unchanged.
            canvas.save();
            canvas.clipPath(p, Region.Op.DIFFERENCE);
            drawFrame(canvas, getPreviousFrame(), 0.0f, 0.0f);
            canvas.restore();
        }
        canvas.save();
        canvas.clipPath(p, Region.Op.INTERSECT);
        drawFrame(canvas, getCurrentFrame(), 0.0f, 0.0f);
        canvas.restore();
    }

    private boolean drawStep(Canvas canvas, int step) {
        // true means the effect drew a step and is still running; false means it has finished, or
        // that the type (including 0) has no effect here.
        switch (this.effectType) {
            case 1:
                return drawSlideLeft(canvas, step);
            case 2:
                return drawSlideRight(canvas, step);
            case 3:
                return drawSlideUp(canvas, step);
            case 4:
                return drawSlideDown(canvas, step);
            case 5:
                return drawFillRightWipe(canvas, step);
            case 6:
                return drawFillLeftWipe(canvas, step);
            case 7:
                return drawFillBottomWipe(canvas, step);
            case 8:
                return drawFillTopWipe(canvas, step);
            case 9:
                return drawVerticalExpand(canvas, step);
            case 10:
                return drawEdgesCloseVertical(canvas, step);
            case 11:
                return drawHorizontalExpand(canvas, step);
            case 12:
                return drawEdgesCloseHorizontal(canvas, step);
            case 13:
                return drawColumnStripes(canvas, step);
            case 14:
                return drawRowStripes(canvas, step);
            case 15:
                return drawDiagonalWipe(canvas, step);
            case 16:
                return drawCornerWipe(canvas, step);
            case 17:
                return drawTriangleWipe(canvas, step);
            case 18:
                return drawDiamondReveal(canvas, step);
            case 19:
                return drawRadialSweepAlt(canvas, step);
            case 20:
                return drawRadialSweep(canvas, step);
            case 21:
                return drawInterlacedSlide(canvas, step);
            case 22:
                return drawTopStripes(canvas, step);
            case 23:
                return drawBottomStripes(canvas, step);
            case 24:
                return drawLeftStripes(canvas, step);
            case 25:
                return drawRightStripes(canvas, step);
            case 26:
                return drawCheckerboardVertical(canvas, step);
            case 27:
                return drawCheckerboardHorizontal(canvas, step);
            case 28:
                return drawSlideDownAlt(canvas, step);
            case 29:
                return drawSlideDownAlt2(canvas, step);
            case 30:
                return drawSlideUpAlt(canvas, step);
            case 31:
                return drawSlideUpAlt2(canvas, step);
            case 32:
                return drawFillRightAlt(canvas, step);
            case 33:
                return drawFillLeftAlt(canvas, step);
            case 34:
                return drawBlinkFrames(canvas, step);
            case 35:
                return drawBlinkRed(canvas, step);
            case 36:
                return drawTopReveal(canvas, step);
            case 37:
                return drawBottomReveal(canvas, step);
            case 38:
                return drawCenterVerticalReveal(canvas, step);
            case 39:
                return drawCenterBandFlip(canvas, step);
            default:
                return false;
        }
    }

    public void draw(Canvas canvas, int w, int h) {
        this.logicalWidth = w;
        this.logicalHeight = h;
        // Pixels per grid cell. Example: a 320-pixel canvas with 32 columns gives cellWidth 10. A
        // zero grid size falls back to 1 to avoid dividing by zero.
        this.cellWidth = w > 0 ? (float) canvas.getWidth() / this.logicalWidth : 1.0f;
        this.cellHeight = this.logicalHeight > 0 ? (float) canvas.getHeight() / this.logicalHeight : 1.0f;
        long now = SystemClock.elapsedRealtime();
        if (this.gifMode) {
            drawFrame(canvas, this.provider.getGifFrame(), 0.0f, 0.0f);
            // After the provider reports enough GIF loops, the drawer moves to the next frame and
            // starts its transition.
            if (this.provider.getGifLoopCount() >= this.playCount) {
                cacheNeighbors();
                this.phase = 1;
                this.offset = 0.0f;
                nextEffect();
            }
        } else {
            long dt = now - this.lastTime;
            // Gaps over 3 seconds and backward clock readings count as no elapsed time, so a pause
            // does not skip a whole effect.
            if (dt > 3000 || dt < 0) {
                dt = 0;
            }
            if (this.pageMode) {
                animateScroll(canvas, dt);
            } else {
                animateStep(canvas, dt);
            }
        }
        this.lastTime = now;
    }

    // Phase 0 holds the current frame; phase 1 runs the transition effect.
    private void animateStep(Canvas canvas, long dt) {
        if (this.phase == 0) {
            // In phase 0, offset counts milliseconds toward holdTime.
            this.offset = (float) (this.offset + dt);
            drawCurrent(canvas);
            if (this.offset >= this.holdTime) {
                this.phase = 1;
                this.offset = 0.0f;
                nextEffect();
                return;
            }
            return;
        }
        // In phase 1, offset counts steps. Example: speed 10 means one step per 15 ms, so a
        // 32-column slide left takes about 480 ms.
        this.offset += ((float) dt) / (this.speed + 5);
        if (!drawStep(canvas, (int) this.offset)) {
            // Once the effect finishes, the finished frame is drawn in full, and the neighbouring
            // frames are prefetched and evicted before the hold begins.
            this.phase = 0;
            this.offset = 0.0f;
            cacheNeighbors();
            drawCurrent(canvas);
        }
    }

    private void animateScroll(Canvas canvas, long dt) {
        // Scroll distance advances one cell per speed + 5 ms. Types other than 202 to 204 draw
        // nothing in page mode.
        this.offset = this.offset + ((((float) dt) / (this.speed + 5)));
        int i = this.effectType;
        if (i == 202) {
            loopScrollLeft(canvas);
        } else if (i == 203) {
            loopScrollRight(canvas);
        } else if (i == 204) {
            loopScrollUp(canvas);
        }
    }

    private void drawCurrent(Canvas canvas) {
        drawFrame(canvas, getCurrentFrame(), 0.0f, 0.0f);
    }

    public void setProvider(EffectProvider p) {
        this.provider = p;
    }

    public void setGifMode(boolean gif) {
        // While set, draw shows the provider's GIF frame instead of running effects; startAt turns
        // it off again.
        this.gifMode = gif;
    }

    public void startAt(int index) {
        // Restarting in phase 1 runs the transition into the chosen frame first. An out-of-range
        // index falls back to 0.
        this.phase = 1;
        this.offset = 0.0f;
        this.gifMode = false;
        if (index >= 0 && index < this.provider.getFrameCount()) {
            this.currentIndex = index;
        } else {
            this.currentIndex = 0;
        }
        synchronized (this.lock) {
            // Clearing pending requests makes setFrame drop bitmaps still in flight from before
            // the restart.
            this.pendingLoads.clear();
            this.frames.clear();
        }
        requestFrame(this.currentIndex);
        loadEffect(this.currentIndex);
    }
}
