/*
 * Plays a word's letter bitmaps as an animation into one fixed-size off-screen buffer and hands
 * each finished frame to a FrameListener. playWord copies the settings from AnimationWord and
 * builds TextRenderParams. Types 202 to 204 go to drawStatic, which forwards the renderer's
 * bitmaps directly. All other types go to renderAnimated, which loads each renderer page through
 * setFrames, derives the step size on the first page and calls runFrame. runFrame drives one
 * effect method step by step through renderEffect, emitting and erasing the shared buffer after
 * every step. The effect methods share the elapsed and index progress fields, which are reset
 * before each run.
 */
package animation.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.fenvinor.singlecolor.model.widget.AnimationWord;

public class WordAnimator {
    private Paint fillPaint = new Paint();
    private Rect clipRect = new Rect();
    /**
     * Per-letter bitmaps of the page being animated, drawn left to right with letterSpacing
     * between them.
     */
    private Bitmap[] frames;
    /**
     * Sum of the letter widths only; letterSpacing is not included.
     */
    private float textWidth;
    private int width;
    private int height;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    /**
     * Progress accumulator of the current effect phase, in units that differ per effect (pixels
     * for slides, degrees for spin and wave).
     */
    private float elapsed = 0.0F;
    /**
     * Phase number for the rotating effect, or the count of letters already landed for the move-in
     * effects.
     */
    private int index = 0;
    private int effectType;
    private int speed;
    private int frameCount;
    /**
     * For animated effects, the dt passed to every step; for static words, a value derived from
     * speed.
     */
    private int frameTicks;
    private int letterSpacing;
    private int align;
    private int centerCorrection;
    /**
     * Left edge of the laid-out text, chosen by setFrames from align.
     */
    private float startX = 0.0F;
    private FrameListener listener;

    public WordAnimator(int w, int h) {
        this.width = w;
        this.height = h;
        this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.buffer);
    }

    /**
     * For type 0, this returns speed * 10. Otherwise it dry-runs the effect with a null canvas and
     * dt = 1, counts the steps until it ends, and returns steps / count rounded. That is the dt
     * that makes the real run finish in about count frames. For example, 130 dry steps with count
     * 30 gives (int)(4.33 + 0.5) = 4. The dry run leaves index and elapsed at their end values;
     * runFrame resets them.
     */
    private int computeTicks(int count) {
        if (this.effectType == 0) return this.speed * 10;
        int frames = 0;
        this.index = 0;
        this.elapsed = 0.0F;
        while (this.renderEffect(null, 1L)) {
            frames++;
        }
        return (int) ((float) frames / (float) count + 0.5F);
    }

    /**
     * Returns true while the effect has more steps; unknown types end at once. A null canvas only
     * advances the state.
     */
    private boolean renderEffect(Canvas c, long dt) {
        boolean cont;
        switch (this.effectType) {
            case 1:
                cont = this.drawWave(c, dt);
                break;
            case 2:
                cont = this.drawSpin(c, dt);
                break;
            case 3:
                cont = this.drawRotating(c, dt);
                break;
            case 4:
                cont = this.drawMoveIn(c, dt);
                break;
            case 5:
                cont = this.drawReverseIn(c, dt);
                break;
            case 6:
                cont = this.drawReveal(c, dt);
                break;
            case 7:
                cont = this.drawSweep(c, dt);
                break;
            default:
                cont = false;
        }
        return cont;
    }

    /**
     * Paints the whole canvas opaque black, which the reveal effect uses for its blank half.
     */
    private void clearToBlack(Canvas c) {
        this.clipRect.set(0, 0, c.getWidth(), c.getHeight());
        this.fillPaint.setColor(Color.BLACK);
        this.fillPaint.setStyle(Paint.Style.FILL);
        c.drawRect(this.clipRect, this.fillPaint);
    }

    /**
     * With speed 5, the factor is 0.5, so 16 / 0.5 - 5 = 27 ticks. Speed 1 gives 16 / 2.5 - 5 =
     * 1.4, which is truncated to 1 and kept at the minimum of 1. Only the first bitmap of each
     * page is emitted, without the buffer. Any null or empty page returns false.
     */
    private boolean drawStatic(TextRenderParams params) {
        float dt = 16.0F;
        dt = dt / this.speedFactor(this.speed);
        this.frameTicks = Math.max((int) (dt - 5.0F), 1);
        int frameCount = TextBitmapRenderer.getFrameCount(params);
        for (int i = 0; i < frameCount; i++) {
            Bitmap[] frames = TextBitmapRenderer.renderFrames(params, i);
            if (frames == null || frames.length == 0) {
                return false;
            }
            if (this.listener != null) {
                this.listener.onFrameReady(frames[0]);
            }
        }
        return true;
    }

    /**
     * The do-while also emits the step that returned false, so the final state of the effect is
     * shown. Types that need it then get two full-text frames so the finished word stays on
     * screen.
     */
    private void runFrame(int ticks) {
        this.index = 0;
        this.elapsed = 0.0F;
        if (this.effectType == 0) {
            this.drawFrameAll(this.bufferCanvas);
            this.emitAndClear();
        } else {
            boolean delta;
            do {
                delta = this.renderEffect(this.bufferCanvas, ticks);
                this.emitAndClear();
            } while (delta);

            if (this.needsRepeat(this.effectType)) {
                for (int i = 0; i < 2; i++) {
                    this.drawFrameAll(this.bufferCanvas);
                    this.emitAndClear();
                }
            }
        }
    }

    // Float.MAX_VALUE for either coordinate centres the bitmap on that axis
    private void drawBitmapAt(Canvas canvas, Bitmap bm, float cx, float cy) {
        // Null canvases (dry runs), null bitmaps and recycled bitmaps are skipped. Centring uses
        // integer division, and only the vertical centring adds centerCorrection; an explicit cy
        // is used as given.
        if (canvas != null && bm != null && !bm.isRecycled()) {
            float left = cx == Float.MAX_VALUE ? (float) ((canvas.getWidth() - bm.getWidth()) / 2) : cx;
            float top = cy == Float.MAX_VALUE ? (float) ((canvas.getHeight() - bm.getHeight()) / 2) + (float) this.centerCorrection : cy;
            canvas.drawBitmap(bm, left, top, null);
        }
    }

    /**
     * Both elapsed and the divisor are doubled, so progress grows by one step per call. The phases
     * swing the angle 0 to 45, 45 to -45, -45 to 45, 45 to -45 and finally -45 to 0, and the
     * effect ends when index reaches 5. Each letter pivots on its bottom centre; the local cx here
     * is the letter's top y.
     */
    private boolean drawRotating(Canvas canvas, long dt) {
        this.elapsed += 2.0F * this.stepDelta(dt);
        float progress = this.elapsed / 2.0F;
        float angle = 0.0F;
        boolean endPhase = false;
        switch (this.index) {
            case 0:
                angle = progress;
                endPhase = progress > 45.0F;
                break;
            case 1:
            case 3:
                angle = 45.0F - progress;
                endPhase = angle < -45.0F;
                break;
            case 2:
                angle = progress - 45.0F;
                endPhase = angle > 45.0F;
                break;
            case 4:
                angle = progress - 45.0F;
                endPhase = angle > 0.0F;
        }

        if (canvas != null) {
            float startX = this.startX;

            for (Bitmap bm : this.frames) {
                float cx = (float) (canvas.getHeight() - bm.getHeight()) / 2.0F + (float) this.centerCorrection;
                float px = (float) bm.getWidth() / 2.0F + startX;
                float py = (float) bm.getHeight() + cx;
                canvas.save();
                canvas.rotate(angle, px, py);
                canvas.drawBitmap(bm, startX, cx, null);
                canvas.restore();
                startX += (float) (bm.getWidth() + this.letterSpacing);
            }
        }

        if (endPhase) {
            this.elapsed = 0.0F;
            ++this.index;
        }

        return this.index < 5;
    }

    /**
     * Letters before index sit in their final slots. The current letter slides in from the right
     * edge, with left = width - elapsed, and clamps to its slot. For example, with width 320 and
     * slot 40, it lands once elapsed reaches 280. The equality test holds because left is assigned
     * cx exactly. At least one letter is needed.
     */
    private boolean drawMoveIn(Canvas canvas, long dt) {
        this.elapsed += this.stepDelta(dt);
        float cx = this.startX;

        int i;
        Bitmap current;
        for (i = 0; i < this.index; ++i) {
            current = this.frames[i];
            this.drawBitmapAt(canvas, current, cx, Float.MAX_VALUE);
            cx += (float) current.getWidth() + (float) this.letterSpacing;
        }

        current = this.frames[this.index];
        float left = (float) this.width - this.elapsed;
        if (left < cx) {
            left = cx;
        }
        this.drawBitmapAt(canvas, current, left, Float.MAX_VALUE);
        if (left == cx) {
            ++this.index;
            this.elapsed = 0.0F;
        }

        return this.index < this.frames.length;
    }

    /**
     * This mirrors drawMoveIn. Slots are filled from the right end of the text leftwards, and the
     * current letter's right edge moves in from x = 0 until it reaches its slot.
     */
    private boolean drawReverseIn(Canvas canvas, long dt) {
        this.elapsed += this.stepDelta(dt);
        float cx = this.startX + this.textWidth;

        int i;
        Bitmap current;
        for (i = 0; i < this.index; ++i) {
            current = this.frames[this.frames.length - 1 - i];
            this.drawBitmapAt(canvas, current, cx - (float) current.getWidth(), Float.MAX_VALUE);
            cx = cx - (float) current.getWidth() - (float) this.letterSpacing;
        }

        current = this.frames[this.frames.length - 1 - this.index];
        float right = this.elapsed;
        if (right > cx) {
            right = cx;
        }
        this.drawBitmapAt(canvas, current, right - (float) current.getWidth(), Float.MAX_VALUE);
        if (right == cx) {
            ++this.index;
            this.elapsed = 0.0F;
        }

        return this.index < this.frames.length;
    }

    /**
     * Each letter turns about its own centre by elapsed degrees, and the effect ends after one
     * full turn.
     */
    private boolean drawSpin(Canvas canvas, long dt) {
        this.elapsed += this.stepDelta(dt);
        if (canvas != null) {
            float cx = this.startX;

            for (Bitmap bm : this.frames) {
                float cy = (float) (canvas.getHeight() - bm.getHeight()) / 2.0F + (float) this.centerCorrection;
                float px = (float) bm.getWidth() / 2.0F + cx;
                float py = cy + (float) bm.getHeight() / 2.0F;
                canvas.save();
                canvas.rotate(this.elapsed, px, py);
                canvas.drawBitmap(bm, cx, cy, null);
                canvas.restore();
                cx += (float) (bm.getWidth() + this.letterSpacing);
            }
        }

        return (double) this.elapsed < (double) 360.0F;
    }

    /**
     * The elapsed degrees are turned into radians. Each letter's centred top y is scaled by 1 +
     * sin(phase), so it swings between 0 and twice the centred position. A single letter gets no
     * offset, which avoids dividing by zero.
     */
    private boolean drawWave(Canvas canvas, long dt) {
        this.elapsed += this.stepDelta(dt);
        if (canvas != null) {
            float ratio = (float) ((double) (this.elapsed / 180.0F) * Math.PI);
            // phase offset between neighbouring letters of the wave
            float den = this.frames.length > 1 ? (float) (3.7699113341105632 / (double) (this.frames.length - 1)) : 0.0F;
            float cx = this.startX;

            for (int i = 0; i < this.frames.length; ++i) {
                Bitmap current = this.frames[i];
                float cy = (float) (canvas.getHeight() - current.getHeight()) / 2.0F + (float) this.centerCorrection;
                double scale = 1.0 + Math.sin((double) ((float) i * den + ratio));
                canvas.drawBitmap(current, cx, (float) (scale * (double) cy), null);
                cx += (float) (current.getWidth() + this.letterSpacing);
            }
        }

        return (double) this.elapsed < (double) 360.0F;
    }

    /**
     * Elapsed grows three times as fast. The letters are shown until elapsed passes textWidth,
     * then the canvas is black until 2 * textWidth.
     */
    private boolean drawReveal(Canvas canvas, long dt) {
        this.elapsed += 3.0F * this.stepDelta(dt);
        if (canvas != null) {
            if (this.elapsed < this.textWidth) {
                if (this.frames != null) {
                    float cx = this.startX;

                    for (Bitmap current : this.frames) {
                        this.drawBitmapAt(canvas, current, cx, (float) (canvas.getHeight() - current.getHeight()) / 2.0F + (float) this.centerCorrection);
                        cx = cx + current.getWidth() + this.letterSpacing;
                    }
                }
            } else {
                this.clearToBlack(canvas);
            }
        }

        return (double) this.elapsed < (double) (this.textWidth * 2.0F);
    }

    /**
     * Letters appear left to right once their right edge is strictly left of startX + elapsed, and
     * drawing stops at the first letter not yet passed. For example, with startX 10, the first
     * letter of width 30 appears once elapsed exceeds 30.
     */
    private boolean drawSweep(Canvas canvas, long delta) {
        this.elapsed += 2.0F * this.stepDelta(delta);
        if (canvas != null) {
            float cx = this.startX;

            for (Bitmap current : this.frames) {
                float applyX = cx + (float) current.getWidth();
                if (applyX >= this.startX + this.elapsed) break;

                this.drawBitmapAt(canvas, current, cx, Float.MAX_VALUE);
                cx += (float) (current.getWidth() + this.letterSpacing);
            }
        }

        return (double) this.elapsed < (double) this.textWidth;
    }

    /**
     * Draws the finished word. Type 5 lays out from the right end so that it matches the final
     * slots of drawReverseIn.
     */
    private void drawFrameAll(Canvas c) {
        if (this.frames != null) {
            float cx;
            Bitmap current;
            float cy;
            if (this.effectType != 5) {
                cx = this.startX;

                for (Bitmap current1 : this.frames) {
                    current = current1;
                    cy = (float) ((c.getHeight() - current1.getHeight()) / 2) + (float) this.centerCorrection;
                    this.drawBitmapAt(c, current, cx, cy);
                    cx = cx + current.getWidth() + this.letterSpacing;
                }
            } else {
                cx = this.startX + this.textWidth;

                for (int i = this.frames.length - 1; i >= 0; --i) {
                    current = this.frames[i];
                    cy = (float) ((c.getHeight() - current.getHeight()) / 2) + (float) this.centerCorrection;
                    this.drawBitmapAt(c, current, cx - (float) current.getWidth(), cy);
                    cx = cx - (float) current.getWidth() - (float) this.letterSpacing;
                }
            }
        }

    }

    /**
     * Scales dt against a 16-unit base; with speed 3 and dt 16, the step is 1.5.
     */
    private float stepDelta(long dt) {
        float factor = this.speedFactor(this.speed);
        return factor * ((float) dt / 16.0F);
    }

    /**
     * The listener always gets the same buffer object, and its contents are erased as soon as
     * onFrameReady returns, so anything kept must be copied during the call.
     */
    private void emitAndClear() {
        if (this.listener != null) {
            this.listener.onFrameReady(this.buffer);
        }

        this.buffer.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Alignment only applies when the text is narrower than the frame: 1 is left, 3 is centred and
     * 2 is right, and other values stay at 0. For example, with width 320, w 200 and align 3,
     * startX is 60.
     */
    private void setFrames(Bitmap[] source) {
        this.frames = source;
        float w = 0.0F;

        for (Bitmap value : source) {
            w += (float)value.getWidth();
        }

        this.textWidth = w;
        this.startX = 0.0F;
        if (w < (float)this.width) {
            if (this.align == 1) {
                this.startX = 0.0F;
            } else if (this.align == 3) {
                this.startX = ((float)this.width - w) / 2.0F;
            } else if (this.align == 2) {
                this.startX = (float)this.width - w;
            }
        }

    }

    /**
     * Types 202 and 203 map to animationType 0, 204 maps to 1 and the rest map to 2. Any Throwable
     * from rendering, including out-of-range letter access, becomes a false result.
     */
    public boolean playWord(AnimationWord effect, boolean proportional) {
        this.effectType = effect.effectType;
        this.speed = effect.effectSpeed;
        this.frameCount = effect.frameCount;
        this.letterSpacing = effect.letterSpacing;
        this.align = effect.align;
        this.centerCorrection = effect.centerCorrection;
        TextRenderParams params = new TextRenderParams(effect, proportional);
        params.frameWidth = this.width;
        params.frameHeight = this.height;
        params.clipToWidth = false;
        if (this.effectType != 202 && this.effectType != 203) {
            params.animationType = this.effectType == 204 ? 1 : 2;
        } else {
            params.animationType = 0;
        }

        try {
            return this.effectType != 202 && this.effectType != 203 && this.effectType != 204 ?
                   this.renderAnimated(params) : this.drawStatic(params);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getFrameTicks() {
        return this.frameTicks;
    }

    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * A higher speed value gives a smaller step, which means a slower effect. Speed 1 gives 2.5
     * and speed 5 gives 0.5. Above 5, the result is 0.5 / (speed - 4), so speed 6 gives 0.25; the
     * divisor is always at least 2.
     */
    private float speedFactor(int speed) {
        float sum = speed <= 5 ? (float)(6 - speed) : 1.0F / (float)(speed - 4);
        return 0.5F * sum;
    }

    /**
     * Types 4, 5 and 7 get two trailing full-text frames; all other types get none.
     */
    private boolean needsRepeat(int type) {
        switch (type) {
            case 4:
            case 5:
            case 7:
                return true;
            case 6:
            default:
                return false;
        }
    }

    /**
     * Ticks are computed once, from the first page's letters, and reused for later pages. A zero
     * result aborts; for example, an unknown type such as 9 ends its dry run at once, giving 0
     * ticks and false.
     */
    private boolean renderAnimated(TextRenderParams params) {
        int frameCount = TextBitmapRenderer.getFrameCount(params);

        for (int p = 0; p < frameCount; ++p) {
            Bitmap[] frames = TextBitmapRenderer.renderFrames(params, p);
            if (frames == null) {
                return false;
            }

            this.setFrames(frames);
            if (p == 0) {
                this.frameTicks = this.computeTicks(this.frameCount);
            }

            if (this.frameTicks == 0) {
                return false;
            }

            this.runFrame(this.frameTicks);
        }

        return true;
    }

    /**
     * Receives the shared buffer for animated effects, or the renderer's first bitmap of each page
     * for static ones.
     */
    public interface FrameListener {
        void onFrameReady(Bitmap bitmap);
    }
}
