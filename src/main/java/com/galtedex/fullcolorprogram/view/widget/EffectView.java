/*
 * Plays a looping transition animation for one bitmap. An inner EffectArea view, added as a child
 * in init, redraws itself every frame while running and moves through three phases in turn: enter,
 * hold and exit. restart copies the effect types from the model and sets the phase lengths: enter
 * and exit from the parent area's width and the model speeds, hold from the model's hold time. It
 * then starts at the first enter frame, and every setter writes the model and calls restart.
 * Subclasses supply the bitmap and can hook into each frame, into the end of each exit, and into
 * whether a NOT_CLEAN exit may begin.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.EffectNode;

import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;

/**
 * T is the node whose effect types, speeds and hold time drive the cycle; the view itself keeps
 * only derived timing and animation state.
 */
public class EffectView<T extends EffectNode> extends Widget<T> {
    /**
     * Set by restart and cleared by stop; while true, each onDraw schedules the next frame with
     * invalidate.
     */
    private boolean running;
    /**
     * When true, drawBitmap letterboxes the bitmap to keep its proportions; when false it
     * stretches it over the whole canvas.
     */
    protected boolean keepAspect = false;
    /** 0: hold, -1: out, 1: in */
    private int phase;
    /**
     * Fraction of the current phase: during enter it falls from 1 to 0 and means the share still
     * hidden, while during hold and exit it rises from 0 to 1.
     */
    private float progress;

    /**
     * Child view that does all the drawing; created in init, so pickRandomEffects, setAreaVisible
     * and restart need init to have run first.
     */
    private EffectArea effectArea;

    Paint paint = new Paint();
    /**
     * Reused destination rectangle for drawBitmap, so no RectF is allocated per frame.
     */
    private RectF rect = new RectF();
    /**
     * Image drawn through the current effect; while null, frames still advance the phases but draw
     * nothing.
     */
    protected Bitmap bitmap;

    public EffectView(Context context) {
        super(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectView(Context context, T model) {
        super(context, model);
    }

    /**
     * Effect types for the current cycle; restart copies them from the model and pickRandomEffects
     * swaps a RANDOM setting for a concrete type.
     */
    private ExtendedTransitionEffect inType;
    private TransitionEffect outType;
    /**
     * Phase lengths in milliseconds, matching the elapsedRealtime deltas that are divided by them.
     */
    private int inDuration;
    /**
     * elapsedRealtime of the previous frame, used by onDraw to measure dt.
     */
    private long lastFrameTime;
    private int outDuration;
    private int holdDuration;

    /**
     * Runs on the first enter frame of each cycle. It resets the area's alpha, which a FADE_IN_OUT
     * exit leaves at 0, and re-rolls from the model's RANDOM settings, so a random setting yields
     * a new effect every loop.
     */
    protected void pickRandomEffects() {
        effectArea.setAlpha(1);
        if (model.getOutEffectType() == TransitionEffect.RANDOM) {
            outType = TransitionEffect.pickRandom();
        }
        if (model.getInEffectType() == ExtendedTransitionEffect.RANDOM) {
            inType = ExtendedTransitionEffect.pickRandom();
        }
    }

    /**
     * Hook called each time an exit completes, just before the next enter begins.
     */
    protected void onEffectShown() {
    }

    /**
     * With a NOT_CLEAN exit, hold ends only once this returns true; with the default false, such a
     * view keeps holding its bitmap, polling every frame.
     */
    protected boolean canStartNext() {
        return false;
    }

    /**
     * Hooks run at the start and end of every EffectArea frame with the same canvas, outside the
     * effect's save and restore.
     */
    protected void beforeDraw(Canvas canvas) {
    }

    protected void afterDraw(Canvas canvas) {
    }

    protected void setAreaVisible(boolean visible) {
        effectArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty, so pausing content neither stops the frame loop nor changes the phase.
     */
    @Override
    public void pauseContent() {
    }

    /**
     * Draws the bitmap through the current effect and advances the cycle; as an inner class it
     * reads and writes the outer view's timing fields directly.
     */
    public class EffectArea extends View {
        public EffectArea(Context context) {
            super(context);
        }

        /**
         * Returns a region that grows from the bottom-left corner as ratio goes from 0 to 1, its
         * edge parallel to the top-left to bottom-right diagonal. Up to 0.5 it is a corner
         * triangle whose legs are 2 * ratio of each side; above that it is the whole box minus a
         * top-right triangle. For ratio 0.75 on a 100 by 100 box the cut triangle has legs of 2 *
         * 100 * 0.25 = 50.
         */
        private Path buildBottomLeftPath(float left, float top, int width, int height, float ratio) {
            Path outClip = new Path();
            if (ratio > 0.5) {
                outClip.moveTo(left + width - 2 * width * (1 - ratio), top);
                outClip.lineTo(left, top);
                outClip.lineTo(left, top + height);
                outClip.lineTo(left + width, top + height);
                outClip.lineTo(left + width, top + 2 * height * (1 - ratio));
                outClip.close();
            } else {
                outClip.moveTo(left + width - 2 * width * (0.5f - ratio), top + height);
                outClip.lineTo(left, top + height);
                outClip.lineTo(left, top + 2 * height * (0.5f - ratio));
                outClip.close();
            }
            return outClip;
        }

        /**
         * Same construction, but the region grows from the top-left corner: a triangle up to 0.5,
         * then the box minus a bottom-right triangle.
         */
        private Path buildTopRightPath(float left, float top, int width, int height, float ratio) {
            Path outClip = new Path();
            if (ratio > 0.5) {
                outClip.moveTo(left, top);
                outClip.lineTo(left + width, top);
                outClip.lineTo(left + width, top + height - 2 * height * (1 - ratio));
                outClip.lineTo(left + width - 2 * width * (1 - ratio), top + height);
                outClip.lineTo(left, top + height);
                outClip.close();
            } else {
                outClip.moveTo(left, top);
                outClip.lineTo(left + width - 2 * width * (0.5f - ratio), top);
                outClip.lineTo(left, top + height - 2 * height * (0.5f - ratio));
                outClip.close();
            }
            return outClip;
        }

        /**
         * Same construction, growing from the bottom-right corner; above 0.5 the missing piece is
         * a top-left triangle.
         */
        private Path buildBottomRightPath(float left, float top, int width, int height, float ratio) {
            Path outClip = new Path();
            if (ratio > 0.5) {
                outClip.moveTo(left + 2 * width * (1 - ratio), top);
                outClip.lineTo(left + width, top);
                outClip.lineTo(left + width, top + height);
                outClip.lineTo(left, top + height);
                outClip.lineTo(left, top + 2 * height * (1 - ratio));
                outClip.close();
            } else {
                outClip.moveTo(left + width, top + 2 * height * (0.5f - ratio));
                outClip.lineTo(left + width, top + height);
                outClip.lineTo(left + 2 * width * (0.5f - ratio), top + height);
                outClip.close();
            }
            return outClip;
        }

        /**
         * Same construction, growing from the top-right corner; above 0.5 the missing piece is a
         * bottom-left triangle.
         */
        private Path buildTopLeftPath(float left, float top, int width, int height, float ratio) {
            Path outClip = new Path();
            if (ratio > 0.5) {
                outClip.moveTo(left + 2 * width * (1 - ratio), top + height);
                outClip.lineTo(left + width, top + height);
                outClip.lineTo(left + width, top);
                outClip.lineTo(left, top);
                outClip.lineTo(left, top + height - 2 * height * (1 - ratio));
                outClip.close();
            } else {
                outClip.moveTo(left + width, top + height - 2 * height * (0.5f - ratio));
                outClip.lineTo(left + width, top);
                outClip.lineTo(left + 2 * width * (0.5f - ratio), top);
                outClip.close();
            }
            return outClip;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change restarts the cycle from the enter phase with freshly computed
            // durations.
            restart();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Restarting on attach sets running and invalidates, which starts the frame loop.
            restart();
        }

        /**
         * rate runs from 1, fully hidden, to 0, fully shown. The save count taken first lets
         * restoreToCount undo every clip and translation after drawing, so nothing leaks into
         * afterDraw. Translations move the bitmap in the named direction until the offset reaches
         * 0: TRANSLATION_LEFT at rate 0.5 on a 200-wide area starts 100 to the right.
         */
        private void applyInEffect(Canvas canvas, ExtendedTransitionEffect type, float rate) {
            float left = getLeft();
            float top = getTop();
            int height = getHeight();
            int width = getWidth();
            int count = canvas.getSaveCount();
            canvas.save();
            switch (type) {
                case TRANSLATION_LEFT:
                    canvas.translate((int) (width * rate), 0);
                    break;
                case TRANSLATION_RIGHT:
                    canvas.translate(-(int) (width * rate), 0);
                    break;
                case TRANSLATION_UP:
                    canvas.translate(0, (int) (height * rate));
                    break;
                case TRANSLATION_DOWN:
                    canvas.translate(0, -(int) (height * rate));
                    break;
                case OVERLAP_LEFT:
                    // The visible strip widens from the right edge leftward; at rate 0.25 on width
                    // 200 the rightmost 150 show.
                    canvas.clipRect(left + width * rate, top, left + width, top + height);
                    break;
                case OVERLAP_RIGHT:
                    canvas.clipRect(left, top, left + width * (1 - rate), top + height);
                    break;
                case OVERLAP_UP:
                    canvas.clipRect(left, top + height * rate, left + width, top + height);
                    break;
                case OVERLAP_DOWN:
                    canvas.clipRect(left, top, left + width, top + height * (1 - rate));
                    break;
                case OVERLAP_LEFT_UP: {
                    // 1 - rate turns the falling rate into a growing ratio, so the revealed
                    // triangle spreads from the top-left corner.
                    Path clip = buildTopRightPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_LEFT_DOWN: {
                    // Revealed from the bottom-left corner.
                    Path clip = buildBottomLeftPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_RIGHT_UP: {
                    // Revealed from the top-right corner.
                    Path clip = buildTopLeftPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_RIGHT_DOWN: {
                    // Revealed from the bottom-right corner.
                    Path clip = buildBottomRightPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OPEN_LEFT_RIGHT: {
                    // A centred strip widens outward: width 200 at rate 0.5 gives dx 50 and a band
                    // from left + 50 to left + 150. width / 2 is integer division, so odd widths
                    // centre half a pixel left.
                    float dx = width * (1 - rate) / 2;
                    canvas.clipRect(left + width / 2 - dx, top, left + width / 2 + dx, top + height);
                    break;
                }
                case OPEN_UP_DOWN: {
                    float dy = height * (1 - rate) / 2;
                    canvas.clipRect(left, top + height / 2 - dy, left + width, top + height / 2 + dy);
                    break;
                }
                case CLOSE_LEFT_RIGHT: {
                    // DIFFERENCE removes a centred gap that narrows as rate falls, so the image
                    // closes in from both edges; width 200 at rate 0.5 removes left + 50 to left +
                    // 150.
                    float dx = width / 2 * (1 - rate);
                    canvas.clipRect(left + dx, top, left + width - dx, top + height, Region.Op.DIFFERENCE);
                    break;
                }
                case CLOSE_UP_DOWN: {
                    float dy = height / 2 * (1 - rate);
                    canvas.clipRect(left, top + dy, left + width, top + height - dy, Region.Op.DIFFERENCE);
                    break;
                }
                case FADE_IN_OUT:
                    // Alpha is a view property, not canvas state, so restoreToCount does not undo
                    // it; it rises from 0 to 1 here and stays until pickRandomEffects resets it.
                    setAlpha(1 - rate);
                    break;
                case BLINDS_HORIZONTAL:
                    // Eight slats of width / 8 each; every slat loses its rightmost rate share, so
                    // at width 800 and rate 0.25 slat i shows left + i * 100 to left + i * 100 +
                    // 75.
                    int step = width / 8;
                    canvas.clipRect(left, top, left + width, top + height);
                    for (int i = 0; i < 8; i++) {
                        canvas.clipRect(left + (i + (1 - rate)) * step, top, left + (i + 1) * step, top + height, Region.Op.DIFFERENCE);
                    }
                    break;
                case BLINDS_VERTICAL:
                    step = height / 8;
                    canvas.clipRect(left, top, left + width, top + height);
                    for (int i = 0; i < 8; i++) {
                        canvas.clipRect(left, top + (i + (1 - rate)) * step, left + width, top + (i + 1) * step, Region.Op.DIFFERENCE);
                    }
                    break;
                default:
                    // Types without a case, such as DISPLAY, draw the bitmap unchanged.
                    canvas.translate(0, 0);
                    break;
            }
            drawBitmap(canvas, bitmap);
            canvas.restoreToCount(count);
        }

        /**
         * Sizes against the canvas, not the view. With keepAspect the bitmap is letterboxed: a 400
         * by 200 bitmap has ratio 2, wider than a 300 by 300 canvas's 1, so it gets w 300, h 150
         * and dy 75. The null source rectangle draws the whole bitmap.
         */
        private void drawBitmap(Canvas canvas, Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            if (keepAspect) {
                float dx = 0;
                float dy = 0;
                float w;
                float h;
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                if (ratio > (float) canvas.getWidth() / canvas.getHeight()) {
                    w = canvas.getWidth();
                    h = w / ratio;
                    dy = (canvas.getHeight() - h) / 2;
                } else {
                    h = canvas.getHeight();
                    w = h * ratio;
                    dx = (canvas.getWidth() - w) / 2;
                }
                rect.set(dx, dy, dx + w, dy + h);
            } else {
                rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            canvas.drawBitmap(bitmap, null, rect, null);
        }

        /**
         * Mirror of applyInEffect with rate rising from 0, fully shown, to 1, fully gone; the same
         * save and restoreToCount pair scopes each transform to this draw.
         */
        private void applyOutEffect(Canvas canvas, TransitionEffect type, float rate) {
            float left = getLeft();
            float top = getTop();
            int height = getHeight();
            int width = getWidth();
            int count = canvas.getSaveCount();
            canvas.save();
            switch (type) {
                case CLEAN_NOW:
                    // No transform; restart gives CLEAN_NOW a 10 ms phase, so the exit ends almost
                    // at once.
                    break;
                case TRANSLATION_LEFT:
                    // Translations move the bitmap out in the named direction by rate of its size.
                    canvas.translate(-(int) (width * rate), 0);
                    break;
                case TRANSLATION_RIGHT:
                    canvas.translate((int) (width * rate), 0);
                    break;
                case TRANSLATION_UP:
                    canvas.translate(0, -(int) (height * rate));
                    break;
                case TRANSLATION_DOWN:
                    canvas.translate(0, (int) (height * rate));
                    break;
                case OVERLAP_LEFT:
                    // The visible strip shrinks toward the left edge; OVERLAP_RIGHT below shrinks
                    // it toward the right edge.
                    canvas.clipRect(left, top, left + width * (1 - rate), top + height);
                    break;
                case OVERLAP_RIGHT:
                    canvas.clipRect(left + width * rate, top, left + width, top + height);
                    break;
                case OVERLAP_UP:
                    canvas.clipRect(left, top, left + width, top + height * (1 - rate));
                    break;
                case OVERLAP_DOWN:
                    canvas.clipRect(left, top + height * rate, left + width, top + height);
                    break;
                case OVERLAP_LEFT_UP: {
                    // 1 - rate shrinks the visible triangle: here it collapses into the
                    // bottom-right corner, and in the three cases below into the top-right,
                    // bottom-left and top-left corners.
                    Path clip = buildBottomRightPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_LEFT_DOWN: {
                    Path clip = buildTopLeftPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_RIGHT_UP: {
                    Path clip = buildBottomLeftPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OVERLAP_RIGHT_DOWN: {
                    Path clip = buildTopRightPath(left, top, width, height, 1 - rate);
                    canvas.clipPath(clip);
                    break;
                }
                case OPEN_LEFT_RIGHT: {
                    float dx = width * rate / 2;
                    // DIFFERENCE opens a centred hole that widens with rate; width 200 at rate 0.5
                    // cuts left + 50 to left + 150.
                    canvas.clipRect(left + width / 2 - dx, top, left + width / 2 + dx, top + height, Region.Op.DIFFERENCE);
                    break;
                }
                case OPEN_UP_DOWN: {
                    float dy = height * rate / 2;
                    canvas.clipRect(left, top + height / 2 - dy, left + width, top + height / 2 + dy, Region.Op.DIFFERENCE);
                    break;
                }
                case CLOSE_LEFT_RIGHT: {
                    // Keeps only a centred band that narrows to nothing as rate reaches 1.
                    float dx = width * (1 - rate) / 2;
                    canvas.clipRect(left + width / 2 - dx, top, left + width / 2 + dx, top + height);
                    break;
                }
                case CLOSE_UP_DOWN: {
                    float dy = height * (1 - rate) / 2;
                    canvas.clipRect(left, top + height / 2 - dy, left + width, top + height / 2 + dy);
                    break;
                }
                case FADE_IN_OUT:
                    // Alpha falls from 1 to 0 and stays at 0 until the next cycle's
                    // pickRandomEffects.
                    setAlpha(1 - rate);
                    break;
                case BLINDS_HORIZONTAL:
                    int step = width / 8;
                    for (int i = 0; i < 8; i++) {
                        // Each slat loses its leftmost rate share, so at width 800 and rate 0.25
                        // slat i hides left + i * 100 to left + i * 100 + 25.
                        canvas.clipRect(left + i * step, top, left + (i + rate) * step, top + height, Region.Op.DIFFERENCE);
                    }
                    break;
                case BLINDS_VERTICAL:
                    step = height / 8;
                    for (int i = 0; i < 8; i++) {
                        canvas.clipRect(left, top + i * step, left + width, top + (i + rate) * step, Region.Op.DIFFERENCE);
                    }
                    break;
                default:
                    // Types without a case, such as NOT_CLEAN, leave the bitmap unchanged through
                    // the exit.
                    canvas.translate(0, 0);
                    break;
            }
            drawBitmap(canvas, bitmap);
            canvas.restoreToCount(count);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            beforeDraw(canvas);

            long currentTime = SystemClock.elapsedRealtime();
            long dt = currentTime - lastFrameTime;
            // A gap over 3 seconds or a backwards clock counts as no time, so the first frame
            // after restart, whose lastFrameTime may be 0 or stale, and frames after a long stall
            // don't skip ahead.
            if (dt > 3000 || dt < 0) {
                dt = 0;
            }
            if (phase == 1) {
                // progress is exactly 1 only before the first enter step, since restart and the
                // end of exit both set it so; a frame with dt 0 leaves it at 1 and picks again.
                if (progress == 1) {
                    pickRandomEffects();
                }
                // Example: inDuration 1024 and a 16 ms frame lower progress by 0.015625.
                progress -= (float) dt / inDuration;
                if (progress < 0) {
                    progress = 0;
                }
                applyInEffect(canvas, inType, progress);
                // The clamp above makes this test exact, so hold always starts at progress 0.
                if (progress == 0) {
                    phase = 0;
                    progress = 0;
                }
            } else if (phase == -1) {
                progress += (float) dt / outDuration;
                if (progress > 1) {
                    progress = 1;
                }
                applyOutEffect(canvas, outType, progress);
                // The next frame then sees phase 1 with progress 1 and picks fresh random effects.
                if (progress == 1) {
                    phase = 1;
                    progress = 1;
                    onEffectShown();
                }
            } else {
                // Hold draws without any effect; a holdDuration of 5000 lasts about 5 seconds of
                // frames.
                progress += (float) dt / holdDuration;
                if (progress > 1) {
                    progress = 1;
                }
                drawBitmap(canvas, bitmap);

                if (progress == 1) {
                    // NOT_CLEAN waits at progress 1, asking canStartNext each frame; any other
                    // exit type begins as soon as hold ends.
                    if (outType == TransitionEffect.NOT_CLEAN) {
                        if (canStartNext()) {
                            phase = -1;
                            progress = 0;
                        }
                    } else {
                        phase = -1;
                        progress = 0;
                    }
                }
            }

            afterDraw(canvas);

            // Stored after drawing, so the next dt spans one frame interval.
            lastFrameTime = currentTime;
            if (running) {
                invalidate();
            }
        }
    }

    /**
     * Resets the cycle to the first enter frame using current model values. size is the parent
     * Area's width, or 256 without a parent; the parent must be an Area or the cast throws
     * ClassCastException.
     */
    public void restart() {
        inType = model.getInEffectType();
        outType = model.getOutEffectType();
        int size = 256;
        if (model.getParent() != null) {
            size = ((Area) model.getParent()).getWidth();
        }
        if (inType == ExtendedTransitionEffect.DISPLAY) {
            // DISPLAY and CLEAN_NOW get a fixed 10 ms phase instead of a speed-based one.
            inDuration = 10;
        } else {
            // Duration scales with width: with size 256 and a speed ratio of 0.5 it is 256 * 0.5 *
            // 8 = 1024 ms, truncated to int.
            inDuration = (int) (size * model.getInSpeed().getRatio() * 8);
        }
        if (outType == TransitionEffect.CLEAN_NOW) {
            outDuration = 10;
        } else {
            outDuration = (int) (size * model.getOutSpeed().getRatio() * 8);
        }
        // Hold time is in seconds: 3 becomes 3000 ms, and 0 becomes 0 and is raised to 100 ms.
        holdDuration = model.getHoldTime() * 1000;
        if (holdDuration < 100) {
            holdDuration = 100;
        }
        running = true;
        // Phase 1 with progress 1 makes the next frame pick random effects and begin the enter
        // effect fully hidden.
        phase = 1;
        progress = 1;

        // Invalidating the area, not this view, restarts its frame loop.
        effectArea.invalidate();
    }

    /**
     * Ends the loop after the current frame, since onDraw stops calling invalidate; restart
     * resumes it.
     */
    protected void stop() {
        running = false;
    }

    /**
     * Creates the drawing child and adds it; everything touching effectArea relies on this having
     * run.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        effectArea = new EffectArea(context);
        addView(effectArea);
    }

    /**
     * 获取动效播放的速度.
     * @return 动效播放的速度
     */
    public PlaySpeed getEffectSpeed() {
        // Reads the model's combined effect speed; restart itself uses the separate in and out
        // speeds.
        return model.getEffectSpeed();
    }

    /**
     * 获取停留时间.
     * @return 停留时间(单位:秒)
     */
    public int getHoldTime() {
        return model.getHoldTime();
    }

    /**
     * 获取进入效果.
     * @return 进入效果.
     */
    public ExtendedTransitionEffect getInEffectType() {
        return model.getInEffectType();
    }

    /**
     * 获取退出速度.
     * @return 退出的速度
     */
    public PlaySpeed getOutEffectSpeed() {
        return model.getOutSpeed();
    }

    /**
     * 获取退出特效.
     * @return 退出的特效.
     */
    public TransitionEffect getOutEffectType() {
        return model.getOutEffectType();
    }

    /**
     * 设置转场特效的播放速度.
     * <p/>
     * 这里并没有判断值的有效性, 需要调用者保证.
     * @param speed 在云效果情况下, 效果的播放速度(效果进入速度和效果退出速度是一致的)
     */
    public void setCloudEffectSpeed(PlaySpeed speed) {
        model.setCloudEffectSpeed(speed);
        // Like each setter below, restart makes the new value apply at once but also starts the
        // cycle over from the enter phase.
        restart();
    }

    /**
     * 设置是否有动效.
     * @param b 是否有动效(为true时表示有动效, 反之表示无动效)
     */
    public void setEffectEnable(boolean b) {
        model.setEffectEnable(b);
        // Disabling forces DISPLAY and CLEAN_NOW, so both transitions take 10 ms; enabling does
        // not restore earlier types.
        if (!b) {
            model.setInEffectType(ExtendedTransitionEffect.DISPLAY);
            model.setOutEffectType(TransitionEffect.CLEAN_NOW);
        }
        restart();
    }

    /**
     * 设置转场特效的播放速度.
     * @param speed 转场特效的播放速度(效果进入速度和效果退出速度是一致的)
     */
    public void setEffectSpeed(PlaySpeed speed) {
        model.setEffectSpeed(speed);
        restart();
    }

    /**
     * 设置停留时间.
     * @param holdTime 停留时间(单位:秒)
     */
    public void setHoldTime(int holdTime) {
        model.setHoldTime(holdTime);
        // restart converts these seconds to milliseconds, so 0 gives a 100 ms hold.
        restart();
    }

    /**
     * 设置进入效果.
     * @param type 进入效果
     */
    public void setInEffectType(ExtendedTransitionEffect type) {
        model.setInEffectType(type);
        restart();
    }

    /**
     * 设置退出速度.
     * <p/>
     * 施加退出效果的节目会采用此速度退出
     * @param speed 退出时的速度
     */
    public void setOutEffectSpeed(PlaySpeed speed) {
        model.setOutSpeed(speed);
        restart();
    }

    /**
     * 设置退出特效.
     * @param type 退出特效
     */
    public void setOutEffectType(TransitionEffect type) {
        model.setOutEffectType(type);
        // restart copies the type into outType; a RANDOM type is replaced on the next enter frame.
        restart();
    }

    /**
     * False after stop until the next restart.
     */
    public boolean isRunning() {
        return running;
    }


}
