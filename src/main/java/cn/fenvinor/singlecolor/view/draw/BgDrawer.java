/*
 * Renders animated background patterns into an offscreen bitmap, advanced by a tick counter
 * derived from wall-clock time. onUpdateData must run first: it copies settings from a Background,
 * picks random effect, shape or colour wherever a setting is 0, and (re)creates the source bitmap
 * bound to mCanvas. Each onDraw call updates the tick count, and only when it changes does it
 * clear the bitmap, draw the current effect and lattice-scale the result. Every effect method maps
 * mTickCount to a visible range of columns, rows, rings or sizes through the shared helpers, and
 * calls resetProgress once its cycle ends, which restarts at tick 0 and re-rolls any random
 * choices.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.util.BitmapUtils;

import java.util.Random;

public class BgDrawer {
    private static final String TAG = "BgDrawer";

    /**
     * Shape codes matched against Background.image; a value of 0 there means a random shape is
     * picked for each cycle in resetProgress.
     */
    private static final int IMAGE_TYPE_LINE = 1;
    private static final int IMAGE_TYPE_SLASH = 2;
    private static final int IMAGE_TYPE_SQUARE = 3;
    private static final int IMAGE_TYPE_RHOMBUS = 4;
    private static final int IMAGE_TYPE_ROUND = 5;
    private static final int IMAGE_TYPE_TRIANGLE = 6;

    /**
     * Full palette used by randomColor when mColorLevel is 2 or more; its first entry, red, is the
     * only colour returned at level 0.
     */
    private static final int[] sTriColor = new int[]{ Color.RED, Color.GREEN, Color.BLUE, Color.WHITE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA };

    /**
     * Reduced palette used by randomColor when mColorLevel is exactly 1.
     */
    private static final int[] sDualColor = new int[]{ Color.RED, Color.GREEN, Color.YELLOW, };
    // parameters for background effects.
    private int mEffectType; // type of background effect or color
    /**
     * Multiplied by 20 in calculateProgress to give the milliseconds per tick, so larger values
     * animate more slowly.
     */
    private int mEffectSpeed; // effect speed
    // parameters for image shape and color of background effects.
    private int mImageType; // image shape of background effects.
    private int mImageColor; // image color of background effects.
    /**
     * Chooses the palette in randomColor: 0 gives red only, 1 gives sDualColor, anything higher
     * gives sTriColor.
     */
    private int mColorLevel;
    // size & step for line drawing.
    private float mLineStep = 8f;
    // size & step for block drawing.
    private float mBlockStep = 16f;

    /**
     * Set when Background.image is 0; resetProgress then replaces mImageType with a shape suited
     * to the current effect.
     */
    private boolean mRandomImage; // true=all image type, false=just one image type
    private boolean mRandomEffect; // true=all effect type, false=just one effect type

    /**
     * Set when Background.imageColor is 0; resetProgress then replaces mImageColor from the
     * palette for mColorLevel.
     */
    private boolean mRandomColor;

    /**
     * Lattice factor handed to BitmapUtils.latticeBitmap, rounded from the float scale in
     * onUpdateData.
     */
    private int mScale = 1;
    /**
     * Cached scaled output; onDraw returns it unchanged while the tick count stays the same.
     */
    private Bitmap mScaleBitmap;
    // Paint
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * Drawing target of mCanvas; null when creation failed, in which case onDraw returns null.
     */
    private Bitmap mSrcBitmap; // source bitmap for drawing bg
    /**
     * Timing state: mLastDrawTime is the previous clock sample, mElapseTime the clamped time
     * accumulated since the last reset, mTickCount the tick index derived from it.
     */
    private long mLastDrawTime = 0;
    private long mElapseTime = 0;
    private int mTickCount = 0;

    /**
     * Signed heights: the magnitude is the drawn length, a positive value grows by one per frame
     * and a negative value shrinks toward zero, then grows again after crossing it.
     */
    private final short[] mEqualizerItems = new short[256]; // the hight of each column.
    private boolean mEqualizerInited = false; // for equalizer effects initialization.

    /**
     * Reused for every frame; setBitmap ties it to mSrcBitmap whenever a new source bitmap is
     * created.
     */
    private Canvas mCanvas = new Canvas();

    /**
     * Rounds the scale to the nearest integer, so 1.6 gives 2 and 1.4 gives 1. A 0 in effects,
     * image or imageColor marks that choice as random, and resetProgress resolves it immediately.
     * The bitmap is only recreated when its size differs from width x height, so repeated calls
     * with the same size keep the existing one.
     */
    public void onUpdateData(Background background, int width, int height, float scale, int color_level) {
        mScale = (int) (scale + 0.5f);
        mColorLevel = color_level;
        mEffectType = background.effects;
        mEffectSpeed = background.speed;
        mImageType = background.image;
        mImageColor = background.imageColor;
        mRandomEffect = (mEffectType == 0);
        mRandomImage = (mImageType == 0);
        mRandomColor = (mImageColor == 0);
        // reset the progress.
        resetProgress();

        Log.d(TAG, "onUpdateData::width: " + width + ", height: " + height);
        // Creation can throw, for example when memory runs out; the catch leaves mSrcBitmap null
        // so onDraw reports the state instead of drawing.
        if (mSrcBitmap == null || (mSrcBitmap.getWidth() != width) || (mSrcBitmap.getHeight() != height)) {
            // the create function may fail, so check for null before drawing into the bitmap.
            try {
                mSrcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                mSrcBitmap = null;
            }
            if (mSrcBitmap != null) {
                mCanvas.setBitmap(mSrcBitmap);
            }
        }
    }

    /**
     * calculateProgress runs first on every call so elapsed time keeps accumulating even when
     * nothing is redrawn. The frame is rebuilt only when the tick changed or no scaled bitmap
     * exists yet. Returns null while no source bitmap exists.
     */
    public Bitmap onDraw() {
        if (mSrcBitmap == null) {
            Log.w(TAG, "onDraw::Illegal state, Src bitmap is null!");
            return null;
        }
        if (calculateProgress() || (mScaleBitmap == null)) {
            // Each frame is drawn from scratch on black, so effects only paint what is visible at
            // the current tick.
            mSrcBitmap.eraseColor(Color.BLACK); // clear the src bitmap.
            // save and restore keep any rotation left by an effect from leaking into the next
            // frame.
            mCanvas.save();
            drawBackground(mCanvas);
            mCanvas.restore();

            // scale lattice the source bitmap.
            mScaleBitmap = BitmapUtils.latticeBitmap(mSrcBitmap, mScale, Color.BLACK);
        }
        return mScaleBitmap;
    }

    /**
     * Adds the time since the previous call to mElapseTime, dropping gaps over 3 seconds or
     * negative gaps so a long pause does not jump far ahead. With speed 5 the delay is 100 ms, so
     * 250 ms accumulated gives ceil(2.5) = 3 ticks. Returns true only when that tick index differs
     * from the stored one.
     */
    private boolean calculateProgress() {
        // Limit the elapse time to an normal value.
        long curTime = SystemClock.elapsedRealtime();
        long elapsed = curTime - mLastDrawTime;
        if (elapsed > 3000 || elapsed < 0) {
            elapsed = 0;
        }
        mElapseTime += elapsed;
        mLastDrawTime = curTime;

        int delay = 20 * mEffectSpeed; // delay in msec
        // Caclulate the tick count.
        long progress = mElapseTime;
        int tickCount = (int) Math.ceil((float) progress / delay);
        // Redraw the view if the tick count changed.
        if (mTickCount != tickCount) {
            mTickCount = tickCount;
            return true;
        }
        return false;
    }

    /**
     * Restarts the cycle at tick 0 and, for each setting flagged random, draws a new value; the
     * shape is chosen after the effect because randomImage depends on it.
     */
    private void resetProgress() {
        mElapseTime = 0;
        mTickCount = 0;
        if (mRandomEffect) {
            mEffectType = randomEffect();
        }
        if (mRandomImage) {
            mImageType = randomImage(mEffectType);
        }
        if (mRandomColor) {
            mImageColor = randomColor();
        }
    }

    /**
     * Dispatches on the effect code 1 to 21; any other value draws nothing, leaving the frame
     * black.
     */
    private void drawBackground(Canvas canvas) {
        switch (mEffectType) {
            case 1: // static
                drawStatic(canvas);
                break;
            case 2: // move left
                drawMoveLeft(canvas);
                break;
            case 3: // move right
                drawMoveRight(canvas);
                break;
            case 4: // move up
                drawMoveUp(canvas);
                break;
            case 5: // move down
                drawMoveDown(canvas);
                break;
            case 6: // move left and right
                drawMoveLeftRight(canvas);
                break;
            case 7: // open left and right
                drawOpenLeftRight(canvas);
                break;
            case 8: // close left and right
                drawCloseLeftRight(canvas);
                break;
            case 9: // zoom in
                drawZoomIn(canvas);
                break;
            case 10: // zoom out
                drawZoomOut(canvas);
                break;
            case 11: // zoom in and out
                drawZoomInAndOut(canvas);
                break;
            case 12: // webbing
                drawGridLine(canvas);
                break;
            case 13: // equalizer
                drawEqualizer(canvas);
                break;
            case 14: // mirror
                drawReflect(canvas);
                break;
            case 15: // blink
                drawBlink(canvas);
                break;
            case 16: // pure color
                drawPureColor(canvas);
                break;
            case 17: // color flow.
                drawColorOpenClose(canvas);
                break;
            case 18: // circle open
                drawCircleOpen(canvas);
                break;
            case 19: // rhombus open
                drawRhombusOpen(canvas);
                break;
            case 20: // random cross line
                drawCrossLine(canvas);
                break;
            case 21: // random wave line
                drawWaveLine(canvas);
                break;
        }
    }

    /**
     * Shows the full pattern and restarts after 16 ticks, which re-rolls random settings.
     */
    private void drawStatic(Canvas canvas) {
        drawVertical(canvas, -1, -1);
        if (mTickCount > 16) {
            resetProgress();
        }
    }

    /**
     * Uses count columns over two phases of count ticks each. With count 10 at tick 3 columns 7 to
     * 9 are shown, filling in from the right; from tick 10 to 20 the end bound drops from 10 to 0,
     * so columns disappear from the right end until none remain.
     */
    private void drawMoveLeft(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            // column [0, count-1]
            drawVertical(canvas, count - mTickCount, count);
        } else if (mTickCount <= 2 * count) {
            // column [0, count-1]
            drawVertical(canvas, 0, 2 * count - mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * Mirror of drawMoveLeft: columns fill from the left during the first count ticks, then the
     * start bound rises so they vanish from the left, and the cycle resets after 2 * count ticks.
     */
    private void drawMoveRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawVertical(canvas, 0, mTickCount);
        } else if (mTickCount <= 2 * count) {
            drawVertical(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * Same two-phase scheme as drawMoveLeft, but over rows: rows appear from the bottom, then
     * vanish from the bottom edge.
     */
    private void drawMoveUp(Canvas canvas) {
        int count = getImageCountH(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            // row [0, count-1]
            drawHorizontal(canvas, count - mTickCount, count);
        } else if (mTickCount <= 2 * count) {
            // row [0, count-1]
            drawHorizontal(canvas, 0, 2 * count - mTickCount);
        } else {
            // adjust the progress and foreground index for next loop.
            resetProgress();
        }
    }

    /**
     * Rows fill from the top for count ticks, then vanish from the top for another count ticks.
     */
    private void drawMoveDown(Canvas canvas) {
        int count = getImageCountH(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawHorizontal(canvas, 0, mTickCount);
        } else if (mTickCount <= 2 * count) {
            drawHorizontal(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * Four phases of count ticks each: fill from the right, empty toward the left, fill from the
     * left, empty from the left, then reset after 4 * count ticks.
     */
    private void drawMoveLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            // column [0, count-1]
            drawVertical(canvas, count - mTickCount, count);
        } else if (mTickCount <= 2 * count) {
            // column [0, count-1]
            drawVertical(canvas, 0, count - (mTickCount - count));
        } else if (mTickCount <= 3 * count) {
            drawVertical(canvas, 0, mTickCount - 2 * count);
        } else if (mTickCount <= 4 * count) {
            drawVertical(canvas, mTickCount - 3 * count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * step is half the column count rounded up, so count 9 gives step 5. First, columns [step -
     * tick, step + tick) widen from the middle; then a gap of delta columns on each side of step
     * grows until both halves are gone at tick 2 * step.
     */
    private void drawOpenLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        int step = (int) Math.ceil(count / 2.0f);// progress
        if (mTickCount <= step) {
            // Open from middle to left and right
            drawVertical(canvas, step - mTickCount, step + mTickCount);
        } else if (mTickCount <= step * 2) {
            int delta = mTickCount - step;
            drawVertical(canvas, 0, step - delta); // Left
            drawVertical(canvas, step + delta, count); // Right
        } else {
            // adjust the progress and foreground index for next loop.
            resetProgress();
        }
    }

    /**
     * Edge columns grow inward from both sides for step ticks until they meet; then the drawn
     * range [delta, count - delta) shrinks so columns vanish from the outside in.
     */
    private void drawCloseLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        int step = (int) Math.ceil(count / 2.0f);// progress
        if (mTickCount <= step) {
            drawVertical(canvas, 0, mTickCount);
            drawVertical(canvas, count - mTickCount, count);
        } else if (mTickCount <= step * 2) {
            int delta = mTickCount - step;
            drawVertical(canvas, delta, count - delta);
        } else {
            resetProgress();
        }
    }

    /**
     * Block size grows by one per tick from 0 up to 13 (mBlockStep - 2), then the cycle resets.
     */
    private void drawZoomIn(Canvas canvas) {
        float maxSize = mBlockStep - 2;
        if (mTickCount < maxSize) {
            drawBlockZoom(canvas, mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * Block size shrinks from 14 toward 1; once it would reach 0 the cycle resets.
     */
    private void drawZoomOut(Canvas canvas) {
        float maxSize = mBlockStep - 2;
        if (maxSize - mTickCount > 0) {
            drawBlockZoom(canvas, maxSize - mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * Grows to 13 over the first 14 ticks, then shrinks back from 14 over the next 14, resetting
     * at tick 28.
     */
    private void drawZoomInAndOut(Canvas canvas) {
        float maxSize = mBlockStep - 2;
        if (mTickCount < maxSize) {
            drawBlockZoom(canvas, mTickCount);
        } else if (mTickCount < 2 * maxSize) {
            drawBlockZoom(canvas, 2 * maxSize - mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * Four phases over column and row indexes spaced mLineStep apart: vertical lines appear left
     * to right, horizontal lines appear top to bottom, vertical lines disappear from the left,
     * then horizontal lines disappear from the top. With width 80, columnCount is 10, so the
     * second phase starts after tick 10.
     */
    private void drawGridLine(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int columnCount = (int) Math.ceil(width / mLineStep);
        int rowCount = (int) Math.ceil(height / mLineStep);
        if (mTickCount <= columnCount) {
            drawLineV(canvas, 0, mTickCount, mImageColor);
        } else if (mTickCount <= columnCount + rowCount) {
            drawLineV(canvas, 0, columnCount, mImageColor);
            drawLineH(canvas, 0, mTickCount - columnCount, mImageColor);
        } else if (mTickCount <= columnCount * 2 + rowCount) {
            drawLineH(canvas, 0, rowCount, mImageColor);
            drawLineV(canvas, mTickCount - columnCount - rowCount, columnCount, mImageColor);
        } else if (mTickCount <= rowCount * 2 + columnCount * 2) {
            drawLineH(canvas, mTickCount - columnCount * 2 - rowCount, rowCount, mImageColor);
        } else {
            resetProgress();
        }
    }

    /**
     * Draws 4 px wide bars every mBlockStep pixels, each centred vertically, stopping at the first
     * bar beyond the canvas width. Heights are seeded once with random magnitudes and signs, then
     * each bar changes by one pixel per frame; a bar that exceeds the canvas height flips negative
     * and starts shrinking.
     */
    private void drawEqualizer(Canvas canvas) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mEqualizerItems.length; i++) {
            if (!mEqualizerInited) {
                // initialize the hight of column.
                mEqualizerItems[i] = (short) (Math.random() * canvas.getHeight());
                int direction = (Math.random() > 0.5) ? 1 : -1;
                mEqualizerItems[i] *= direction;
            }
            // Draw Rectangle
            short len = (short) Math.abs(mEqualizerItems[i]);
            float left = i * mBlockStep;
            float right = left + 4;
            float top = (canvas.getHeight() - len) / 2;
            float bottom = top + len;
            if (left <= canvas.getWidth()) {
                canvas.drawRect(left, top, right, bottom, mPaint);
                mEqualizerItems[i]++; // adjust the column high.
                // Reset the hight if overflow.
                if (mEqualizerItems[i] > canvas.getHeight()) {
                    mEqualizerItems[i] = (short) -mEqualizerItems[i];
                }
            } else {
                break;
            }
        }
        mEqualizerInited = true;
        // check the tick, reset progress if overflow.
        if (mTickCount > 64) {
            resetProgress();
            mEqualizerInited = false;
        }
    }

    /**
     * Same two-phase column reveal as drawMoveRight, but each column shows a single block whose
     * row bounces with the column index.
     */
    private void drawReflect(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            // column [0, count-1]
            drawBlockReflect(canvas, 0, mTickCount);
        } else if (mTickCount <= 2 * count) {
            // column [0, count-1]
            drawBlockReflect(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * On for 3 ticks and off for 3 ticks, giving six flashes before the reset after tick 36.
     */
    private void drawBlink(Canvas canvas) {
        if (mTickCount % 6 < 3) {
            drawVertical(canvas, -1, -1);
        }
        if (mTickCount > 36) {
            resetProgress();
        }
    }

    /**
     * Fills the whole canvas with the current colour and restarts after 16 ticks.
     */
    private void drawPureColor(Canvas canvas) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
        if (mTickCount > 16) {
            resetProgress();
        }
    }

    /**
     * Folds the tick into delta in [0, step]: with count 10 and step 5, tick 7 exceeds 5 and
     * becomes 10 - 7 = 3. The inner band [step - delta, step + delta) and the outer columns get
     * separate colours, and each of the four phases of step ticks changes one of them once, on its
     * first frame, tracked by mOpenCloseState. randomColorExcept keeps adjacent colours distinct
     * where the palette allows.
     */
    private void drawColorOpenClose(Canvas canvas) {
        int width = canvas.getWidth();
        int count = (int) Math.ceil(width / mLineStep);
        int step = (int) Math.ceil(count / 2.0f);// half of the count

        int delta = mTickCount % count;
        if (delta > step) {
            delta = count - delta;
        }
        // delta from [0, step]
        if (mTickCount <= step) {
            // Open from middle to left and right
            if (mOpenCloseState != 1) {
                mOpenCloseState = 1;
                mInnerColor = randomColor();
                mOuterColor = Color.BLACK;
            }
        } else if (mTickCount <= step * 2) {
            if (mOpenCloseState != 2) {
                mOpenCloseState = 2;
                mOuterColor = randomColorExcept(mInnerColor);
            }
        } else if (mTickCount <= step * 3) {
            // Open from middle to left and right
            if (mOpenCloseState != 3) {
                mOpenCloseState = 3;
                mInnerColor = randomColorExcept(mOuterColor);
            }
        } else if (mTickCount <= step * 4) {
            if (mOpenCloseState != 4) {
                mOpenCloseState = 4;
                mOuterColor = randomColorExcept(mInnerColor);
            }
        } else {
            resetProgress();
            return;
        }
        int left = step - delta;
        int right = step + delta;
        drawLineV(canvas, left, right, mInnerColor); // Inner
        drawLineV(canvas, 0, left, mOuterColor); // Outer Left
        drawLineV(canvas, right, count, mOuterColor); // Outer Right
    }

    /**
     * Persist across frames so each colour is chosen only once per phase instead of on every
     * redraw.
     */
    private int mOpenCloseState;
    private int mInnerColor;
    private int mOuterColor;

    /**
     * Concentric rings every 8 px from radius 2 up to half the canvas diagonal. For 100 x 100 the
     * half diagonal is about 70.7, so count is 8; the innermost visibleCount rings are shown,
     * growing by one per tick and then shrinking. Each ring gets a new random colour on every
     * redrawn frame.
     */
    private void drawCircleOpen(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int step = 8;
        float radius = 2.0f;
        float maxRadius = distanceOf(width, height) / 2;
        float centerX = width / 2;
        float centerY = height / 2;

        int count = (int) (maxRadius / step);
        int visibleCount = 0;
        if (mTickCount <= count) {
            visibleCount = mTickCount;
        } else if (mTickCount <= count * 2) {
            visibleCount = 2 * count - mTickCount;
        } else {
            resetProgress();
            return;
        }
        int i = 0;
        while (radius < maxRadius) {
            if (i < visibleCount) {
                mPaint.setColor(randomColor());
                canvas.drawCircle(centerX, centerY, radius, mPaint);
            }
            radius += 8;
            i++;
        }
    }

    /**
     * Same ring schedule as drawCircleOpen, but each ring is a diamond whose corners sit at radius
     * from the centre along the axes.
     */
    private void drawRhombusOpen(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int step = 8;
        float radius = 2.0f;
        float maxRadius = distanceOf(width, height) / 2;
        float centerX = width / 2;
        float centerY = height / 2;

        int count = (int) (maxRadius / step);
        int visibleCount = 0;
        if (mTickCount <= count) {
            visibleCount = mTickCount;
        } else if (mTickCount <= count * 2) {
            visibleCount = 2 * count - mTickCount;
        } else {
            resetProgress();
            return;
        }
        int i = 0;
        while (radius < maxRadius) {
            if (i < visibleCount) {
                mPaint.setColor(randomColor());
                float left = centerX - radius;
                float right = centerX + radius;
                float top = centerY - radius;
                float bottom = centerY + radius;
                mPath.reset();
                mPath.moveTo((left + right) / 2, top);
                mPath.lineTo(right, (top + bottom) / 2);
                mPath.lineTo((left + right) / 2, bottom);
                mPath.lineTo(left, (top + bottom) / 2);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
            }
            radius += 8;
            i++;
        }
    }

    /**
     * Position and per-axis direction (+1 or -1) of the moving cross, kept between frames.
     */
    private int mCrossX;
    private int mCrossY;
    private int mDirectionX;
    private int mDirectionY;

    /**
     * nextInt needs width and height above 0. Each direction is +1 or -1 with roughly even odds.
     */
    private void setRandomPosition(int width, int height) {
        Random random = new Random();
        mCrossX = random.nextInt(width);
        mCrossY = random.nextInt(height);
        double rad = Math.random();
        mDirectionX = (rad > 0.5) ? 1 : -1;
        rad = Math.random();
        mDirectionY = (rad > 0.5) ? 1 : -1;
    }

    /**
     * Tick 0 places the cross at random; each later frame moves it one pixel diagonally, reversing
     * an axis once it reaches an edge.
     */
    private void drawCrossLine(Canvas canvas) {
        if (mTickCount == 0) {
            setRandomPosition(canvas.getWidth(), canvas.getHeight());
        } else {
            if (mDirectionX > 0) {
                mCrossX += 1;
                if (mCrossX >= canvas.getWidth()) {
                    mDirectionX = -1;
                }
            } else {
                mCrossX -= 1;
                if (mCrossX <= 0) {
                    mDirectionX = 1;
                }
            }
            if (mDirectionY > 0) {
                mCrossY += 1;
                if (mCrossY >= canvas.getHeight()) {
                    mDirectionY = -1;
                }
            } else {
                mCrossY -= 1;
                if (mCrossY <= 0) {
                    mDirectionY = 1;
                }
            }
        }

        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        canvas.drawLine(mCrossX, 0, mCrossX, canvas.getHeight(), mPaint);
        canvas.drawLine(0, mCrossY, canvas.getWidth(), mCrossY, mPaint);

        // check the tick, reset progress if overflow.
        if (mTickCount > 64) {
            resetProgress();
        }
    }

    /**
     * Builds a new random polyline on every redrawn frame: x advances 4 to 11 px per point and
     * each y is random, so the final point can lie past the right edge.
     */
    private void drawWaveLine(Canvas canvas) {
        mPath.reset();
        int y = (int) (Math.random() * canvas.getHeight());
        mPath.moveTo(0, y);
        for (int x = 0; x < canvas.getWidth(); ) {
            int offset = (int) (Math.random() * 8 + 4);
            y = (int) (Math.random() * canvas.getHeight());
            mPath.lineTo(x += offset, y);
        }
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mCanvas.drawPath(mPath, mPaint);

        // check the tick, reset progress if overflow.
        if (mTickCount > 64) {
            resetProgress();
        }
    }

    /**
     * Start and end are column indexes, start inclusive and end exclusive, with -1 meaning
     * unbounded; both -1 draws the full pattern. Shapes are drawn as blocks limited by column
     * only.
     */
    private void drawVertical(Canvas canvas, int startPos, int endPos) {
        switch (mImageType) {
            case IMAGE_TYPE_LINE:
                drawLineV(canvas, startPos, endPos, mImageColor);
                break;
            case IMAGE_TYPE_SLASH:
                drawSlash(canvas, startPos, endPos, false);
                break;

            case IMAGE_TYPE_SQUARE:
            case IMAGE_TYPE_RHOMBUS:
            case IMAGE_TYPE_ROUND:
            case IMAGE_TYPE_TRIANGLE:
                drawBlockImage(canvas, startPos, endPos, -1, -1);
                break;
        }
    }

    /**
     * Row counterpart of drawVertical; blocks are limited by row range rather than column.
     */
    private void drawHorizontal(Canvas canvas, int startPos, int endPos) {
        switch (mImageType) {
            case IMAGE_TYPE_LINE:
                drawLineH(canvas, startPos, endPos, mImageColor);
                break;
            case IMAGE_TYPE_SLASH:
                drawSlash(canvas, startPos, endPos, true);
                break;
            case IMAGE_TYPE_SQUARE:
            case IMAGE_TYPE_RHOMBUS:
            case IMAGE_TYPE_ROUND:
            case IMAGE_TYPE_TRIANGLE:
                drawBlockImage(canvas, -1, -1, startPos, endPos);
                break;
        }
    }

    /**
     * Vertical lines every mLineStep px, indexed from 0 at the left edge; only indexes in
     * [startPos, endPos) are drawn, with -1 lifting that bound.
     */
    private void drawLineV(Canvas canvas, int startPos, int endPos, int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);

        int x = 0;
        for (int i = 0; x < canvas.getWidth(); i++, x += mLineStep) {
            if ((i >= startPos || startPos == -1) && (i < endPos || endPos == -1)) {
                canvas.drawLine(x, 0, x, canvas.getHeight(), mPaint);
            }
        }
    }

    /**
     * Horizontal counterpart of drawLineV, indexing rows from the top edge.
     */
    private void drawLineH(Canvas canvas, int startPos, int endPos, int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        int y = 0;
        for (int i = 0; y < canvas.getHeight(); i++, y += mLineStep) {
            if ((i >= startPos || startPos == -1) && (i < endPos || endPos == -1)) {
                canvas.drawLine(0, y, canvas.getWidth(), y, mPaint);
            }
        }
    }

    /**
     * Rotates the canvas about its centre by -45 degrees, or -225 for the horizontal variant, then
     * draws vertical lines across a square as wide as the canvas diagonal, so the rotated lines
     * still cover every corner. Line indexes start at the left of that square, which is why slash
     * counts use the diagonal.
     */
    private void drawSlash(Canvas canvas, int startPos, int endPos, boolean isHorizontal) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        // determine the rect size to draw.
        int distance = (int) distanceOf(canvas.getWidth(), canvas.getHeight());
        canvas.save();
        int slashAngel = (isHorizontal) ? -225 : -45;
        canvas.rotate(slashAngel, canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Determine the draw rect position.
        int left = canvas.getWidth() / 2 - distance / 2;
        int right = canvas.getWidth() / 2 + distance / 2;
        int top = canvas.getHeight() / 2 - distance / 2;
        int bottom = canvas.getHeight() / 2 + distance / 2;
        int x = left;
        for (int i = 0; x < right; i++, x += mLineStep) {
            if ((i >= startPos || startPos == -1) && (i < endPos || endPos == -1)) {
                // keep the line on an even x position.
                float drawX = x;
                // An odd x is moved one pixel right.
                if (x % 2 != 0) {
                    drawX = drawX + 1;
                }
                canvas.drawLine(drawX, top, drawX, bottom, mPaint);
            }
        }
        canvas.restore();
    }

    /**
     * An odd size is rounded up, so 3 becomes 4, which keeps (mBlockStep - size) / 2 a whole
     * number of pixels. Each 16 px cell gets one shape of that size centred in it.
     */
    private void drawBlockZoom(Canvas canvas, float size) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        if (size % 2 != 0) {
            size = size + 1;
        }

        for (float x = 0; x < canvas.getWidth(); x += mBlockStep) {
            for (float y = 0; y < canvas.getHeight(); y += mBlockStep) {
                float left = x + (mBlockStep - size) / 2;
                float top = y + (mBlockStep - size) / 2;
                drawBlockImage(canvas, left, top, left + size, top + size);
            }
        }
    }

    /**
     * The visible row starts at 0 and moves one step per column, turning back past rowCount. With
     * height 64, rowCount is 4 and rows go 0, 1, 2, 3, 4, 3, 2, 1, 0, 1. The row keeps advancing
     * for columns outside the range, so a column always shows the same row whichever columns are
     * visible. Loops are capped at 513 columns and 33 rows.
     */
    private void drawBlockReflect(Canvas canvas, int startPos, int endPos) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        float blockSize = mBlockStep - 2;
        int column = 0;
        int row = 0;
        float x = 0;
        float y = 0;
        // the visible row bounces between the top and the bottom, one step per column.
        int rowCount = Math.round(canvas.getHeight() / mBlockStep);
        int direction = 1;
        while (column <= 512 && x <= canvas.getWidth()) {
            if ((column >= startPos || startPos == -1) && (column < endPos || endPos == -1)) {
                y = 0;
                for (int i = 0; i <= 32 && y <= canvas.getHeight(); i++, y += mBlockStep) {
                    if (i == row) {
                        float left = x + (mBlockStep - blockSize) / 2;
                        float top = y + (mBlockStep - blockSize) / 2;
                        drawBlockImage(canvas, left, top, left + blockSize, top + blockSize);
                    }
                }
            }
            // Update row index.
            if (direction > 0) {
                if (++row > rowCount) {
                    row -= 2;
                    direction = -1;
                }
            } else {
                if (--row < 0) {
                    row += 2;
                    direction = 1;
                }
            }

            x = ++column * mBlockStep;
        }
    }

    /**
     * Draws one shape per cell of a 16 px grid, skipping cells whose column or row falls outside
     * the given half-open ranges. Each shape is 14 px, leaving a 1 px margin on every side. Loops
     * are capped at 513 columns and 33 rows.
     */
    private void drawBlockImage(Canvas canvas, int cStart, int cEnd, int rStart, int rEnd) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        float blockSize = mBlockStep - 2;
        int column = 0;
        int row = 0;
        float x = 0;
        float y = 0;
        // Draw column by column, from top to bottom.
        while (column <= 512 && x <= canvas.getWidth()) {
            y = 0;
            for (row = 0; row <= 32 && y <= canvas.getHeight(); row++, y += mBlockStep) {
                // -1 means no limit for that bound.
                if ((column < cStart && cStart != -1) || (column >= cEnd && cEnd != -1)
                        || (row < rStart && rStart != -1) || (row >= rEnd && rEnd != -1)) {
                    continue;
                }
                float left = x + (mBlockStep - blockSize) / 2;
                float top = y + (mBlockStep - blockSize) / 2;
                drawBlockImage(canvas, left, top, left + blockSize, top + blockSize);
            }
            x = ++column * mBlockStep;
        }
    }

    /**
     * Uses the paint already set by the caller; line and slash codes match no case here and draw
     * nothing.
     */
    private void drawBlockImage(Canvas canvas, float left, float top, float right, float bottom) {
        switch (mImageType) {
            case IMAGE_TYPE_SQUARE://正方形 复用块效果
                canvas.drawRect(left, top, right, bottom, mPaint);
                break;
            case IMAGE_TYPE_RHOMBUS:// 菱形
                drawRhombusInRect(canvas, left, top, right, bottom);
                break;
            case IMAGE_TYPE_ROUND:// 圆形
                drawCircleInRect(canvas, left, top, right, bottom);
                break;
            case IMAGE_TYPE_TRIANGLE://三角形
                drawTriangleInRect(canvas, left, top, right, bottom);
                break;
        }
    }

    private void drawRhombusInRect(Canvas canvas, float left, float top, float right, float bottom) {
        mPath.reset();
        mPath.moveTo((left + right) / 2, top);
        mPath.lineTo(right, (top + bottom) / 2);
        mPath.lineTo((left + right) / 2, bottom);
        mPath.lineTo(left, (top + bottom) / 2);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Uses the smaller half-side, so the circle fits inside a non-square rect.
     */
    private void drawCircleInRect(Canvas canvas, float left, float top, float right, float bottom) {
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        float radius = Math.min(((right - left) / 2), ((bottom - top) / 2));
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    /**
     * Apex at the top middle, base along the bottom edge.
     */
    private void drawTriangleInRect(Canvas canvas, float left, float top, float right, float bottom) {
        mPath.reset();
        mPath.moveTo((left + right) / 2, top);
        mPath.lineTo(right, bottom);
        mPath.lineTo(left, bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Number of column positions for the current shape: cells of mBlockStep for blocks, lines of
     * mLineStep for lines, and the diagonal divided by mLineStep for slashes, matching drawSlash.
     * Any other code gives 8.
     */
    private int getImageCountV(int width, int height) {
        int count;
        switch (mImageType) {
            case IMAGE_TYPE_SQUARE:
            case IMAGE_TYPE_RHOMBUS:
            case IMAGE_TYPE_ROUND:
            case IMAGE_TYPE_TRIANGLE:
                count = (int) Math.ceil(width / mBlockStep);
                break;
            case IMAGE_TYPE_LINE:
                count = (int) Math.ceil(width / mLineStep);
                break;
            case IMAGE_TYPE_SLASH:
                // determine the rect size to draw.
                int distance = (int) distanceOf(width, height);
                count = (int) Math.ceil(distance / mLineStep);
                break;
            default:
                count = 8;
                break;
        }
        return count;
    }

    /**
     * Row counterpart of getImageCountV, using the height for blocks and lines.
     */
    private int getImageCountH(int width, int height) {
        int count;
        switch (mImageType) {
            case IMAGE_TYPE_SQUARE:
            case IMAGE_TYPE_RHOMBUS:
            case IMAGE_TYPE_ROUND:
            case IMAGE_TYPE_TRIANGLE:
                count = (int) Math.ceil(height / mBlockStep);
                break;

            case IMAGE_TYPE_LINE:
                count = (int) Math.ceil(height / mLineStep);
                break;
            case IMAGE_TYPE_SLASH:
                // determine the rect size to draw.
                int distance = (int) distanceOf(width, height);
                count = (int) Math.ceil(distance / mLineStep);
                break;
            default:
                count = 8;
                break;
        }
        return count;
    }

    /**
     * Uniform over effect codes 1 to 21, the same range drawBackground handles.
     */
    private int randomEffect() {
        int type = (int) (Math.random() * 21) + 1;
        return type;
    }

    /**
     * Effects that draw through drawVertical, drawHorizontal or other code that depends on the
     * shape choose a random shape; zoom and mirror choose only block shapes, since the block
     * helpers draw nothing for lines. All other effects keep 1.
     */
    private int randomImage(int effect) {
        int imageType = 1;
        switch (effect) {
            case 1://静止
            case 2: // 左移
            case 3://右移
            case 4://上移
            case 5://下移
            case 6://左右移动
            case 7://中开
            case 8://中闭
            case 15://闪烁
                imageType = getRandom(IMAGE_TYPE_LINE, IMAGE_TYPE_SLASH,
                        IMAGE_TYPE_SQUARE, IMAGE_TYPE_RHOMBUS, IMAGE_TYPE_ROUND, IMAGE_TYPE_TRIANGLE);
                break;
            case 9://打开
            case 10:
            case 11:
            case 14://倒影
                imageType = getRandom(IMAGE_TYPE_SQUARE, IMAGE_TYPE_RHOMBUS, IMAGE_TYPE_ROUND, IMAGE_TYPE_TRIANGLE);
                break;
        }
        return imageType;
    }

    /**
     * Level 0 always gives red, level 1 picks from three colours, and any higher level picks from
     * seven.
     */
    private int randomColor() {
        if (mColorLevel == 0) {
            return sTriColor[0];
        } else if (mColorLevel == 1) {
            int index = new Random().nextInt(sDualColor.length);
            return sDualColor[index];
        } else {
            int index = new Random().nextInt(sTriColor.length);
            return sTriColor[index];
        }
    }

    /**
     * Tries up to 10 draws to avoid the given colour, but only at level 2 or above; at lower
     * levels the first draw is returned even if it matches.
     */
    private int randomColorExcept(int color) {
        int newColor = 0;
        for (int i = 0; i < 10; i++) {
            newColor = randomColor();
            if ((newColor != color) || (mColorLevel < 2)) {
                break;
            }
        }
        return newColor;
    }

    /**
     * An empty or null argument list yields 0.
     */
    private int getRandom(Integer... data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        int i = new Random().nextInt(data.length);
        return data[i];
    }

    /**
     * Length of the diagonal of an x by y rectangle.
     */
    private float distanceOf(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
}
