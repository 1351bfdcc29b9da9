/*
 * Plays a slideshow of indexed bitmaps onto a Canvas and animates each change of image with a
 * chosen transition. Images and per-image Effects settings come from a Callback. Load requests go
 * out by index, and finished bitmaps come back through onImageLoad into a queue shared under one
 * lock. Each onDraw call measures the time since the last frame and advances a progress value. It
 * then either runs a one-shot transition followed by a hold on the static image, or scrolls a
 * strip of images continuously. Effects work in logical units scaled to canvas pixels, and most of
 * them clip with a Path to split the current image from the previous one. setCallback must come
 * before switchImage or onDraw, since both dereference the callback.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
     * Guards mImageQueue and mLoadingImage. Java monitors are reentrant, so helpers that nest,
     * such as getImageAt calling loadImage, can take it again without blocking.
     */
    private final Object              mLockObj         = new Object();
    /**
     * Scratch rectangles, paint and path are reused on every frame instead of allocated per draw,
     * so every helper fully resets them before use.
     */
    private final Rect                mSrcRect         = new Rect();
    private final RectF               mDstRect         = new RectF();
    private final Paint               mPaint           = new Paint();
    private final Path                mPath            = new Path();
    /**
     * Maps image index to its loaded bitmap. Entries are overwritten with null once an image has
     * passed, but only when there are more than three images.
     */
    private SparseArray<Bitmap> mImageQueue;
    /**
     * Indices, stored as decimal strings, whose load was requested but whose bitmap has not
     * arrived. This stops duplicate requests and lets onImageLoad drop results that arrive after
     * switchImage cleared the list.
     */
    private List<String>              mLoadingImage;
    /**
     * When true, a random effect is rolled only at index 0 and kept for the other images, and
     * continuous scrolling is allowed. When false, continuous types are remapped to one-shot
     * moves.
     */
    private boolean                   mGlobalEffect;
    private Callback                  mCallback;
    /**
     * 0 means static, 1 to 39 are one-shot transitions dispatched by drawDisplayEffect, and 202 to
     * 204 are continuous scrolls. Any other value makes a transition end immediately.
     */
    private int                       mEffectType      = 1;
    /**
     * Higher is slower: progress advances by delta / (speed + 5) units per millisecond. For
     * example, speed 10 with a 30 ms frame adds 2 units.
     */
    private int                       mEffectSpeed     = 10;
    /**
     * When true, transitions draw only the incoming image and leave the previous one out. It holds
     * the flag of the image before the current one; see refreshEffect.
     */
    private boolean                   mClearImmediately;
    private boolean                   mContinuouslyMove;
    /**
     * In continuous mode, after the last image the strip wraps to the first one when true, and
     * otherwise shows a blank gap.
     */
    private boolean                   mHeadTail;
    /**
     * Milliseconds the finished image stays on screen before the next transition starts.
     */
    private int                       mHoldTime        = 0;
    /**
     * Units depend on mAnimState: milliseconds while holding, transition units while animating,
     * and scrolled units in continuous mode. The fractional part is kept between frames.
     */
    private float                     mProgress;
    /**
     * 0 means holding the static image and 1 means running a transition.
     */
    private int                       mAnimState;
    /**
     * Logical size in effect units; effects compare progress against these, and mPointW and
     * mPointH convert units to canvas pixels.
     */
    private int                       mWidth;
    private int                       mHeight;
    private float                     mPointW;
    private float                     mPointH;
    private int                       mCurrentIndex;
    /**
     * Starts true so the first transition after construction draws no previous image.
     */
    private boolean                   mClearImmediatelyNext = true;
    /**
     * Starts at 0, so the first frame's delta is normally larger than 3000 and is discarded.
     */
    private long                      mLastDrawTime;

    public EffectDrawer(boolean globalEffect) {
        mGlobalEffect = globalEffect;
        mImageQueue = new SparseArray<>();
        mLoadingImage = new ArrayList<>();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Restarts playback at index, beginning with the transition into that image. An out-of-range
     * index falls back to 0. All cached bitmaps and pending loads are dropped, so bitmaps for
     * earlier requests that arrive later are ignored.
     */
    public void switchImage(int index) {
        mAnimState = 1;
        mProgress = 0;
        // With zero images every index fails this test, so the index becomes 0 and both loadImage
        // and refreshEffect return early.
        if (index >= 0 && index < mCallback.imageCount()) {
            mCurrentIndex = index;
        } else {
            mCurrentIndex = 0;
        }
        synchronized (mLockObj) {
            mLoadingImage.clear();
            mImageQueue.clear();
        }
        loadImage(mCurrentIndex);
        refreshEffect(mCurrentIndex);
    }

    /**
     * A bitmap is accepted only while its index is still pending. A null bitmap leaves the slot
     * empty, so a later getImageAt requests that index again.
     */
    public void onImageLoad(Bitmap bitmap, int index) {
        synchronized (mLockObj) {
            if (mLoadingImage.contains(String.valueOf(index))) {
                mLoadingImage.remove(String.valueOf(index));
                mImageQueue.put(index, bitmap);
            }
        }
    }

    /**
     * expectW and expectH give the logical grid size. For example, a 640 px wide canvas with
     * expectW 64 gives mPointW 10, so one unit of progress equals 10 px. A zero size falls back to
     * a scale of 1.
     */
    public void onDraw(Canvas canvas, int expectW, int expectH) {
        mWidth = expectW;
        mHeight = expectH;
        mPointW = mWidth > 0 ? (float) canvas.getWidth() / mWidth : 1;
        mPointH = mHeight > 0 ? (float) canvas.getHeight() / mHeight : 1;
        final long now = SystemClock.elapsedRealtime();
        long delta = now - mLastDrawTime;
        // Gaps over 3 seconds and negative gaps count as zero, so a long pause does not make the
        // animation jump ahead.
        if (delta > 3000 || delta < 0) {
            delta = 0;
        }
        if (mContinuouslyMove) {
            drawContinuousEffect(canvas, delta);
        } else {
            drawSingleEffect(canvas, delta);
        }
        // Stored after drawing so the next frame measures its delta from this one.
        mLastDrawTime = now;
    }

    /**
     * Requests each in-range index at most once until its bitmap arrives or switchImage clears the
     * pending list. The index is recorded before the callback runs, so a callback that answers
     * synchronously through onImageLoad still finds it pending.
     */
    private void loadImage(int index) {
        synchronized (mLockObj) {
            if (index < 0 || index >= mCallback.imageCount()) {
                return;
            }
            if (!mLoadingImage.contains(String.valueOf(index))) {
                mLoadingImage.add(String.valueOf(index));
                mCallback.loadImage(index);
            }
        }
    }

    /**
     * Copies the Effects for index into the playback fields. If the index is out of range or the
     * effect is null, the previous settings stay in force.
     */
    private void refreshEffect(int index) {
        if (index < 0 || index >= mCallback.imageCount()) {
            Log.d(TAG, "refreshEffect::illegal index: " + index);
            return;
        }
        Effects effect = mCallback.getEffect(index);
        if (effect == null) {
            Log.d(TAG, "refreshEffect::null effects!");
            return;
        }
        if (effect.displayStatic) {
            mEffectType = 0;
        } else if (effect.random) {
            if (mCurrentIndex == 0 || !mGlobalEffect) {
                // Math.random() * 39 lies in [0, 39), which casts to 0..38, so the result is a
                // type from 1 to 39. In global mode it is rerolled only when the show reaches
                // index 0, so every image in one cycle shares it.
                mEffectType = (int) (Math.random() * 39.0D) + 1;
            }
        } else {
            mEffectType = effect.effect;
        }
        mEffectSpeed = effect.speed;
        // Converts seconds to milliseconds. Static images get at least 300 ms; for example,
        // holdTime 0 with displayStatic becomes 300.
        mHoldTime = effect.holdTime * 1000;
        if (mEffectType == 0 && mHoldTime < 300) {
            mHoldTime = 300;
        }
        // The clear flag is shifted by one image: the transition into this image uses the flag of
        // the image before it, and this image's flag is saved for the next transition.
        mClearImmediately = mClearImmediatelyNext;
        mClearImmediatelyNext = effect.clearImmediately;
        // Effects type 0 selects continuous scrolling; any other type is a one-shot transition.
        mContinuouslyMove = effect.type == 0;
        mHeadTail = effect.headtail;

        // Continuous moves are only played globally; otherwise map them to the single move effects
        if (!mGlobalEffect && mContinuouslyMove) {
            mContinuouslyMove = false;
            // A hold of zero makes the next transition start on the frame after this one finishes.
            mHoldTime = 0;
            if (mEffectType == 202) {
                mEffectType = 1;
            } else if (mEffectType == 203) {
                mEffectType = 2;
            } else if (mEffectType == 204) {
                mEffectType = 3;
            }
        }
    }

    /**
     * Runs when a transition ends. It prefetches the next image, wrapping to 0, and drops the one
     * before the current image, which keeps the current image and its neighbours cached. For
     * example, with 5 images and current 0 it loads 1 and clears 4. With three or fewer images
     * nothing is ever dropped.
     */
    private void onLoadNextImage() {
        synchronized (mLockObj) {
            final int imageCount = mCallback.imageCount();
            int nextIndex = mCurrentIndex + 1;
            if (nextIndex >= imageCount) {
                nextIndex = 0;
            }
            if (mImageQueue.get(nextIndex) == null) {
                loadImage(nextIndex);
            }
            int disappearIndex = mCurrentIndex - 1;
            if (disappearIndex < 0) {
                disappearIndex = mCallback.imageCount() - 1;
            }
            if (imageCount > 3) {
                mImageQueue.put(disappearIndex, null);
            }
        }
    }

    /**
     * Advances to the next index, wrapping after the last, and loads that image's effect settings
     * so the following transition plays the new image's effect.
     */
    private void onPlayNextImage() {
        synchronized (mLockObj) {
            int nextIndex = mCurrentIndex + 1;
            if (nextIndex >= mCallback.imageCount()) {
                nextIndex = 0;
            }
            mCurrentIndex = nextIndex;
            refreshEffect(mCurrentIndex);
        }
    }

    /**
     * Used by the continuous scrolls when an image has left the screen. nextIndex may be -1 or
     * count, which the scroll loops draw as a blank gap.
     */
    private void onImageDisappear(int index, int nextIndex) {
        synchronized (mLockObj) {
            mCurrentIndex = nextIndex;
            if (mCallback.imageCount() > 3) {
                mImageQueue.put(index, null);
            }
        }
    }

    /**
     * Returns the cached bitmap or null. On a miss it also requests the load, so the caller draws
     * nothing this frame and picks the image up once onImageLoad stores it.
     */
    private Bitmap getImageAt(int index) {
        synchronized (mLockObj) {
            if (index < mCallback.imageCount() && index >= 0) {
                Bitmap bitmap = mImageQueue.get(index);
                if (bitmap == null) {
                    loadImage(index);
                }
                return bitmap;
            } else {
                return null;
            }
        }
    }

    /**
     * Does not request a load; a missing bitmap makes the draw helpers skip the current image.
     */
    private Bitmap getCurrentImage() {
        synchronized (mLockObj) {
            return mImageQueue.get(mCurrentIndex);
        }
    }

    /**
     * Wraps so that the image before index 0 is the last one; with 4 images and current 0 this
     * reads slot 3.
     */
    private Bitmap getPreviousImage() {
        synchronized (mLockObj) {
            int previous = mCurrentIndex - 1;
            if (previous < 0) {
                previous = mCallback.imageCount() - 1;
            }
            return mImageQueue.get(previous);
        }
    }

    /**
     * Two-state machine. While holding, it draws the current image and counts milliseconds. Once
     * mHoldTime is reached it advances to the next image and starts its transition. While
     * animating, it turns time into units; when the effect reports it is done, it goes back to
     * holding, prefetches, and draws the static image so this frame is not left empty. For
     * example, at speed 10 and 16 ms frames progress grows by about 1.07 units per frame, so
     * drawMoveLeft with mWidth 64 takes about 960 ms.
     */
    private void drawSingleEffect(Canvas canvas, long delta) {
        if (mAnimState == 0) {
            drawStatic(canvas);
            mProgress += delta;
            if (mProgress >= mHoldTime) {
                mAnimState = 1;
                mProgress = 0;
                onPlayNextImage();
            }
        } else {
            mProgress += (float) delta / (mEffectSpeed + 5);
            // Progress is truncated to whole units for the effect, while the fraction stays in
            // mProgress for the next frame.
            if (!drawDisplayEffect(canvas, (int) mProgress)) {
                mAnimState = 0;
                mProgress = 0;
                onLoadNextImage();
                drawStatic(canvas);
            }
        }
    }

    /**
     * Progress keeps growing here. The scroll helpers subtract an image's size whenever one leaves
     * the screen, which keeps progress small. Types other than 202 to 204 draw nothing.
     */
    private void drawContinuousEffect(Canvas canvas, long delta) {
        mProgress += (float) delta / (mEffectSpeed + 5);
        switch (mEffectType) {
            case 202:
                drawMoveLeftContinuously(canvas);
                break;
            case 203:
                drawMoveRightContinuously(canvas);
                break;
            case 204:
                drawMoveUpContinuously(canvas);
                break;
        }
    }

    /**
     * Returns true while the effect still has frames to draw, and false once progress has reached
     * its end. The default case makes type 0 and unknown types finish at once, so a static image
     * goes straight into its hold.
     */
    private boolean drawDisplayEffect(Canvas canvas, int progress) {
        switch (mEffectType) {
            case 1:
                return drawMoveLeft(canvas, progress);
            case 2:
                return drawMoveRight(canvas, progress);
            case 3:
                return drawMoveUp(canvas, progress);
            case 4:
                return drawMoveDown(canvas, progress);
            case 5:
                return drawCoverLeft(canvas, progress);
            case 6:
                return drawCoverRight(canvas, progress);
            case 7:
                return drawCoverUp(canvas, progress);
            case 8:
                return drawCoverDown(canvas, progress);
            case 9:
                return drawOpenVertical(canvas, progress);
            case 10:
                return drawCloseVertical(canvas, progress);
            case 11:
                return drawOpenHorizontal(canvas, progress);
            case 12:
                return drawCloseHorizontal(canvas, progress);
            case 13:
                return drawBlindsVertical(canvas, progress);
            case 14:
                return drawBlindsHorizontal(canvas, progress);
            case 15:
                return drawFlipPageLeft(canvas, progress);
            case 16:
                return drawFlipPageRight(canvas, progress);
            case 17:
                return drawFanOpen(canvas, progress);
            case 18:
                return drawFanClose(canvas, progress);
            case 19:
                return drawFanCoverCW(canvas, progress);
            case 20:
                return drawFanCoverCCW(canvas, progress);
            case 21:
                return drawInterweaveHorizontal(canvas, progress);
            case 22:
                return drawRollerBlindsFromTop(canvas, progress);
            case 23:
                return drawRollerBlindsFromBottom(canvas, progress);
            case 24:
                return drawRollerBlindsFromLeft(canvas, progress);
            case 25:
                return drawRollerBlindsFromRight(canvas, progress);
            case 26:
                return drawRectOpenHorizontal(canvas, progress);
            case 27:
                return drawRectOpenVertical(canvas, progress);
            case 28:
                return drawSnowDown(canvas, progress);
            case 29:
                return drawFallDown(canvas, progress);
            case 30:
                return drawSnowUp(canvas, progress);
            case 31:
                return drawFallUp(canvas, progress);
            case 32:
                return drawLaserMoveLeft(canvas, progress);
            case 33:
                return drawLaserMoveRight(canvas, progress);
            case 34:
                return drawTwink(canvas, progress);
            case 35:
                return drawTwinkReverse(canvas, progress);
            case 36:
                return drawScaleDown(canvas, progress);
            case 37:
                return drawScaleUp(canvas, progress);
            case 38:
                return drawScaleVertical(canvas, progress);
            case 39:
                return drawRotateX(canvas, progress);
            default:
                return false;
        }
    }

    /**
     * Lays images side by side from x = -progress * mPointW, each scaled to the canvas height,
     * until the canvas width is covered. An index outside 0 to count-1 stands for a blank gap one
     * canvas wide.
     */
    private void drawMoveLeftContinuously(Canvas canvas) {
        final int count = mCallback.imageCount();
        float x = -mProgress * mPointW;
        final int width = canvas.getWidth();
        int index = mCurrentIndex;
        while (x < width) {
            float increase;
            if (index >= 0 && index < count) {
                increase = drawImageWithLeft(canvas, getImageAt(index), x);
            } else {
                increase = width;
            }
            // A bitmap that is not loaded yet returns width 0. The loop stops here instead of
            // spinning forever, leaving the rest of the strip blank for this frame.
            if (increase <= 0) {
                break;
            }
            x += increase;
            int next = index + 1;
            if (next >= count) {
                next = mHeadTail ? 0 : -1;
            }
            // The image just drawn ends left of 0 and is fully off-screen. Its width is taken off
            // progress and the next index becomes current. For example, with mPointW 10, a 300 px
            // image and progress 31, x ends at -10, so progress drops to 1.
            if (x < 0) {
                mProgress -= increase / mPointW;
                onImageDisappear(index, next);
            }
            index = next;
        }
    }

    /**
     * Mirror of the left scroll. Images are laid right to left from canvasWidth + progress *
     * mPointW, and the walk goes to lower indices.
     */
    private void drawMoveRightContinuously(Canvas canvas) {
        final int count = mCallback.imageCount();
        final int canvasWidth = canvas.getWidth();
        float x = canvasWidth + mProgress * mPointW;
        int index = mCurrentIndex;
        while (x > 0) {
            float increase;
            if (index >= 0 && index < count) {
                increase = drawImageWithRight(canvas, getImageAt(index), x);
            } else {
                increase = canvasWidth;
            }
            if (increase <= 0) {
                break;
            }
            x -= increase;
            int previous = index - 1;
            if (previous < 0) {
                // Before index 0 the walk wraps to the last image in head-tail mode, and otherwise
                // goes to count, which is out of range and drawn as a blank gap.
                previous = mHeadTail ? count - 1 : count;
            }
            if (x > canvasWidth) {
                mProgress -= increase / mPointW;
                onImageDisappear(index, previous);
            }
            index = previous;
        }
    }

    /**
     * Vertical version of the left scroll. Images are scaled to the canvas width and stacked
     * downward from y = -progress * mPointH.
     */
    private void drawMoveUpContinuously(Canvas canvas) {
        final int count = mCallback.imageCount();
        float y = -mProgress * mPointH;
        final int height = canvas.getHeight();
        int index = mCurrentIndex;
        while (y < height) {
            float increase;
            if (index >= 0 && index < count) {
                increase = drawImageWithTop(canvas, getImageAt(index), y);
            } else {
                increase = height;
            }
            if (increase <= 0) {
                break;
            }
            y += increase;
            int next = index + 1;
            if (next >= count) {
                next = mHeadTail ? 0 : -1;
            }
            if (y < 0) {
                mProgress -= increase / mPointH;
                onImageDisappear(index, next);
            }
            index = next;
        }
    }

    /**
     * Runs for 1.5 × mHeight units in three phases. Up to mHeight/2, a band grows from the centre
     * and is drawn mirrored vertically. Up to mHeight it shrinks back. After that it grows again
     * unmirrored. For example, with mHeight 32, progress 8, 24 and 40 all give a half-height of 8
     * units.
     */
    private boolean drawRotateX(Canvas canvas, int progress) {
        if (progress >= mHeight * 3 / 2) {
            return false;
        }
        float offset;
        if (progress <= mHeight / 2) {
            offset = progress * mPointH;
        } else if (progress <= mHeight) {
            offset = (mHeight - progress) * mPointH;
        } else {
            offset = (progress - mHeight) * mPointH;
        }
        float top = canvas.getHeight() / 2 - offset;
        float bottom = canvas.getHeight() / 2 + offset;

        if (progress < mHeight) {
            // Mirrors the canvas top to bottom during the first two phases, so the image looks
            // turned over until the band collapses at mHeight.
            canvas.translate(0, canvas.getHeight());
            canvas.scale(1, -1);
        }
        Bitmap bitmap = getCurrentImage();
        if (bitmap != null) {
            mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDstRect.set(0, top, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        }
        return true;
    }

    /**
     * The current image is stretched into a band that grows from the vertical centre, over the
     * previous image unless the clear flag is set. The band is full height at mHeight/2.
     */
    private boolean drawScaleVertical(Canvas canvas, int progress) {
        if (progress >= mHeight / 2) {
            return false;
        }
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), 0, 0);
        }
        Bitmap bitmap = getCurrentImage();
        if (bitmap != null) {
            float top = canvas.getHeight() / 2 - progress * mPointH;
            float bottom = canvas.getHeight() / 2 + progress * mPointH;
            mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDstRect.set(0, top, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        }
        return true;
    }

    /**
     * The current image is stretched into a band rising from the bottom edge; it is full height at
     * mHeight units.
     */
    private boolean drawScaleUp(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), 0, 0);
        }
        Bitmap bitmap = getCurrentImage();
        if (bitmap != null) {
            final float top = canvas.getHeight() - progress * mPointH;
            mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDstRect.set(0, top, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        }
        return true;
    }

    /**
     * Like drawScaleUp, but the band grows down from the top edge.
     */
    private boolean drawScaleDown(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), 0, 0);
        }
        Bitmap bitmap = getCurrentImage();
        if (bitmap != null) {
            final float bottom = progress * mPointH;
            mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDstRect.set(0, 0, canvas.getWidth(), bottom);
            canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        }
        return true;
    }

    /**
     * Six units of flashing: even units show the current image and odd units fill the canvas with
     * solid red using mPaint.
     */
    private boolean drawTwinkReverse(Canvas canvas, int progress) {
        if (progress >= 6) {
            return false;
        }
        if (progress % 2 == 0) {
            drawImage(canvas, getCurrentImage(), 0, 0);
        } else {
            mPaint.setColor(Color.RED);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
        }
        return true;
    }

    /**
     * Even units show the current image. Odd units draw nothing, so the frame keeps whatever the
     * caller's canvas already holds.
     */
    private boolean drawTwink(Canvas canvas, int progress) {
        if (progress >= 6) {
            return false;
        }
        if (progress % 2 == 0) {
            drawImage(canvas, getCurrentImage(), 0, 0);
        }
        return true;
    }

    /**
     * The laser effects reuse the cover wipes with the same direction.
     */
    private boolean drawLaserMoveRight(Canvas canvas, int progress) {
        return drawCoverRight(canvas, progress);
    }

    private boolean drawLaserMoveLeft(Canvas canvas, int progress) {
        return drawCoverLeft(canvas, progress);
    }

    /**
     * The snow and fall effects reuse the plain move transitions with the same direction.
     */
    private boolean drawFallUp(Canvas canvas, int progress) {
        return drawMoveUp(canvas, progress);
    }

    private boolean drawSnowUp(Canvas canvas, int progress) {
        return drawMoveUp(canvas, progress);
    }

    private boolean drawFallDown(Canvas canvas, int progress) {
        return drawMoveDown(canvas, progress);
    }

    private boolean drawSnowDown(Canvas canvas, int progress) {
        return drawMoveDown(canvas, progress);
    }

    /**
     * Builds a checkerboard of cells in columns 8 units wide, with cells every 16 units. Every
     * other column is shifted up by 8. Each cell grows by progress units, so at progress 8 the
     * cells form an 8 × 8 checkerboard, and at 16 they would cover the whole canvas, which is
     * where the effect ends.
     */
    private boolean drawRectOpenVertical(Canvas canvas, int progress) {
        if (progress >= 16) {
            return false;
        }
        mPath.reset();
        float left;
        float top;
        float right;
        float bottom;
        boolean enter = false;
        for (int i = 0; i < mWidth; i += 8, enter = !enter) {
            int start = enter ? -8 : 0;
            for (int j = start; j < mHeight; j += 16) {
                left = i * mPointW;
                top = j * mPointH;
                right = (i + 8) * mPointW;
                bottom = (j + progress) * mPointH;
                mPath.addRect(left, top, right, bottom, Path.Direction.CW);
            }
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Same checkerboard as drawRectOpenVertical, turned 90 degrees: rows 8 units tall, with cells
     * growing rightward every 16 units.
     */
    private boolean drawRectOpenHorizontal(Canvas canvas, int progress) {
        if (progress >= 16) {
            return false;
        }
        mPath.reset();
        float left;
        float top;
        float right;
        float bottom;
        boolean enter = false;
        for (int j = 0; j < mHeight; j += 8, enter = !enter) {
            int start = enter ? -8 : 0;
            for (int i = start; i < mWidth; i += 16) {
                left = i * mPointW;
                top = j * mPointH;
                right = (i + progress) * mPointW;
                bottom = (j + 8) * mPointH;
                mPath.addRect(left, top, right, bottom, Path.Direction.CW);
            }
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Strips 8 units wide open one after another from the right edge. The loop decrements its
     * local progress, so each strip starts one unit after the one before it and grows to at most
     * 8. With mWidth 64 there are 8 strips, and the effect ends at 64/8 + 7 = 15 units, when the
     * last strip would be full.
     */
    private boolean drawRollerBlindsFromRight(Canvas canvas, int progress) {
        if (progress >= (mWidth / 8) + 7) {
            return false;
        }
        final int blinds = (int) Math.ceil(mWidth / 8f);
        float left;
        float right;
        mPath.reset();
        for (int i = 0; i < blinds && progress > 0; i++, progress--) {
            right = (mWidth - i * 8) * mPointW;
            left = right - (progress > 8 ? 8 : progress) * mPointW;
            mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Same staggered strips as drawRollerBlindsFromRight, starting at the left edge and growing
     * rightward.
     */
    private boolean drawRollerBlindsFromLeft(Canvas canvas, int progress) {
        if (progress >= (mWidth / 8) + 7) {
            return false;
        }
        final int blinds = (int) Math.ceil(mWidth / 8f);
        float left;
        float right;
        mPath.reset();
        for (int i = 0; i < blinds && progress > 0; i++, progress--) {
            left = i * 8 * mPointW;
            right = left + (progress > 8 ? 8 : progress) * mPointW;
            mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Horizontal strips 8 units tall, opening in a staggered wave from the bottom; it ends at
     * mHeight/8 + 7 units.
     */
    private boolean drawRollerBlindsFromBottom(Canvas canvas, int progress) {
        if (progress >= (mHeight / 8) + 7) {
            return false;
        }
        final int blinds = (int) Math.ceil(mHeight / 8f);
        float top;
        float bottom;
        mPath.reset();
        for (int i = 0; i < blinds && progress > 0; i++, progress--) {
            bottom = (mHeight - i * 8) * mPointH;
            top = bottom - (progress > 8 ? 8 : progress) * mPointH;
            mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Same as drawRollerBlindsFromBottom, starting at the top edge and growing downward.
     */
    private boolean drawRollerBlindsFromTop(Canvas canvas, int progress) {
        if (progress >= (mHeight / 8) + 7) {
            return false;
        }
        final int blinds = (int) Math.ceil(mHeight / 8f);
        float top;
        float bottom;
        mPath.reset();
        for (int i = 0; i < blinds && progress > 0; i++, progress--) {
            top = i * 8 * mPointH;
            bottom = top + (progress > 8 ? 8 : progress) * mPointH;
            mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Even one-unit rows form the path. Inside it both images slide right, with the current image
     * entering from the left. Outside it they slide left. The rows therefore interleave and meet
     * when progress reaches mWidth.
     */
    private boolean drawInterweaveHorizontal(Canvas canvas, int progress) {
        if (progress >= mWidth) {
            return false;
        }
        float left;
        float right;
        mPath.reset();
        for (int i = 0; i < mHeight; i++) {
            if (i % 2 == 0) {
                left = 0;
                right = canvas.getWidth();
                mPath.addRect(left, i * mPointH, right, (i + 1) * mPointH, Path.Direction.CW);
            }
        }
        float translateX = progress * mPointW;
        canvas.save();
        canvas.clipPath(mPath, Region.Op.INTERSECT);
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), translateX, 0);
        }
        drawImage(canvas, getCurrentImage(), translateX - canvas.getWidth(), 0);
        canvas.restore();
        canvas.save();
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), -translateX, 0);
        }
        drawImage(canvas, getCurrentImage(), -translateX + canvas.getWidth(), 0);
        canvas.restore();
        return true;
    }

    /**
     * Two opposite wedges sweep around the canvas centre; their angle grows by π over mWidth +
     * mHeight units. Here h holds the centre x and w the centre y. tanS is the angle from vertical
     * at which an edge of the sweep reaches a corner; it splits the sweep into top and bottom
     * edge, side, and edge again phases.
     */
    private boolean drawFanCoverCCW(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth + mHeight);
        if (percent >= 1) {
            return false;
        }
        float sX = canvas.getWidth();
        float sY = canvas.getHeight();
        mPath.reset();
        float h = canvas.getWidth() / 2;
        float w = canvas.getHeight() / 2;
        double tanS = Math.atan2(h, w);
        double tanE = Math.PI - tanS;
        // Only half a turn is needed because the two mirrored wedges together cover the whole
        // canvas. On a 200 × 200 canvas tanS is π/4, so percent 0.125 gives angle π/8 and x =
        // tan(π/8) × 100 ≈ 41 px.
        double currentAngle = (float) (Math.PI * percent);
        if (currentAngle < tanS) {
            float x = (float) (Math.tan(currentAngle) * sY / 2);
            mPath.moveTo(h, w);
            mPath.lineTo(h, 0);
            mPath.lineTo(h - x, 0);
            mPath.lineTo(h, w);
            mPath.lineTo(h, sY);
            mPath.lineTo(h + x, sY);
            mPath.lineTo(h, w);
        } else if (currentAngle < tanE) {
            // In the middle phase the edge point moves down the side linearly with the angle, from
            // 0 to sY, rather than following the tangent.
            float y = (float) (((currentAngle - tanS) / (tanE - tanS)) * sY);
            mPath.moveTo(h, w);
            mPath.lineTo(h, 0);
            mPath.lineTo(0, 0);
            mPath.lineTo(0, y);
            mPath.lineTo(h, w);
            mPath.lineTo(sX, sY - y);
            mPath.lineTo(sX, sY);
            mPath.lineTo(h, sY);
            mPath.lineTo(h, w);
        } else {
            float x = (float) (Math.tan(Math.PI - currentAngle) * sY / 2);
            mPath.moveTo(h, w);
            mPath.lineTo(h, 0);
            mPath.lineTo(0, 0);
            mPath.lineTo(0, sY);
            mPath.lineTo(h - x, sY);
            mPath.lineTo(h, w);
            mPath.lineTo(h + x, 0);
            mPath.lineTo(sX, 0);
            mPath.lineTo(sX, sY);
            mPath.lineTo(h, sY);
            mPath.lineTo(h, w);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Mirror of drawFanCoverCCW: the wedges sweep clockwise, so the edge points move right along
     * the top and left along the bottom first.
     */
    private boolean drawFanCoverCW(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth + mHeight);
        if (percent >= 1) {
            return false;
        }
        final float sX = canvas.getWidth();
        final float sY = canvas.getHeight();
        mPath.reset();
        final float h = canvas.getWidth() / 2;
        final float w = canvas.getHeight() / 2;
        double tanS = Math.atan2(h, w);
        double tanE = Math.PI - tanS;
        double currentAngle = (float) (Math.PI * percent);
        if (currentAngle < tanS) {
            float x = (float) (Math.tan(currentAngle) * sY / 2);
            mPath.moveTo(h, w);
            mPath.lineTo(h + x, 0);
            mPath.lineTo(h, 0);
            mPath.lineTo(h, w);
            mPath.lineTo(h - x, sY);
            mPath.lineTo(h, sY);
            mPath.lineTo(h, w);
        } else if (currentAngle < tanE) {
            float y = (float) (((currentAngle - tanS) / (tanE - tanS)) * sY);
            mPath.moveTo(h, w);
            mPath.lineTo(h, 0);
            mPath.lineTo(sX, 0);
            mPath.lineTo(sX, y);
            mPath.lineTo(h, w);
            mPath.lineTo(0, sY - y);
            mPath.lineTo(0, sY);
            mPath.lineTo(h, sY);
            mPath.lineTo(h, w);
        } else {
            float x = (float) (Math.tan(Math.PI - currentAngle) * sY / 2);
            mPath.moveTo(h, w);
            mPath.lineTo(h, 0);
            mPath.lineTo(sX, 0);
            mPath.lineTo(sX, sY);
            mPath.lineTo(h + x, sY);
            mPath.lineTo(h, w);
            mPath.lineTo(h - x, 0);
            mPath.lineTo(0, 0);
            mPath.lineTo(0, sY);
            mPath.lineTo(h, sY);
            mPath.lineTo(h, w);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Pivots at the bottom centre and runs over mWidth/2 + mHeight units. In the first half,
     * regions hinged at the bottom corners rise up the sides until y reaches 0. In the second half
     * their top edges move inward from both corners to meet at the centre line.
     */
    private boolean drawFanClose(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth / 2 + mHeight);
        if (percent >= 1) {
            return false;
        }
        float sX = canvas.getWidth();
        float sY = canvas.getHeight();
        float centerX = canvas.getWidth() / 2;
        mPath.reset();
        if (percent < 0.5) {
            float y = sY * (1 - 2 * percent);
            mPath.moveTo(centerX, sY);
            mPath.lineTo(sX, sY);
            mPath.lineTo(sX, y);
            mPath.lineTo(centerX, sY);
            mPath.lineTo(0, y);
            mPath.lineTo(0, sY);
            mPath.lineTo(centerX, sY);
        } else {
            float x = (percent - 0.5f) * sX;
            mPath.moveTo(centerX, sY);
            mPath.lineTo(sX, sY);
            mPath.lineTo(sX, 0);
            mPath.lineTo(sX - x, 0);
            mPath.lineTo(centerX, sY);
            mPath.lineTo(x, 0);
            mPath.lineTo(0, 0);
            mPath.lineTo(0, sY);
            mPath.lineTo(centerX, sY);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Reverse of drawFanClose. A triangle from the bottom centre widens along the top edge to full
     * width at half time. Its side points then slide down both edges until the whole canvas is
     * covered.
     */
    private boolean drawFanOpen(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth / 2 + mHeight);
        if (percent >= 1) {
            return false;
        }
        float sX = canvas.getWidth();
        float sY = canvas.getHeight();
        float centerX = canvas.getWidth() / 2;
        mPath.reset();
        if (percent < 0.5) {
            float x = sX * percent;
            mPath.moveTo(centerX, sY);
            mPath.lineTo(centerX + x, 0);
            mPath.lineTo(centerX - x, 0);
            mPath.close();
        } else {
            float y = 2 * (percent - 0.5f) * sY;
            mPath.moveTo(centerX, sY);
            mPath.lineTo(sX, y);
            mPath.lineTo(sX, 0);
            mPath.lineTo(0, 0);
            mPath.lineTo(0, y);
            mPath.close();
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * A triangle grows from the bottom-left corner until its legs reach full width and height at
     * half the run. It then becomes a pentagon whose diagonal edge moves on to the top-right
     * corner. The run lasts mWidth + mHeight units.
     */
    private boolean drawFlipPageRight(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth + mHeight);
        if (percent >= 1) {
            return false;
        }
        float sX = canvas.getWidth();
        float sY = canvas.getHeight();
        mPath.reset();
        if (percent < 0.5) {
            mPath.moveTo(0, sY);
            mPath.lineTo(2 * sX * percent, sY);
            mPath.lineTo(0, sY * (1 - 2 * percent));
            mPath.close();
        } else {
            float x = (percent - 0.5f);
            mPath.moveTo(0, sY);
            mPath.lineTo(sX, sY);
            mPath.lineTo(sX, (1 - 2 * x) * sY);
            mPath.lineTo(2 * sX * x, 0);
            mPath.lineTo(0, 0);
            mPath.close();
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Mirror of drawFlipPageRight, growing from the bottom-right corner toward the top-left.
     */
    private boolean drawFlipPageLeft(Canvas canvas, int progress) {
        final float percent = (float) progress / (mWidth + mHeight);
        if (percent >= 1) {
            return false;
        }
        final float sX = canvas.getWidth();
        final float sY = canvas.getHeight();
        mPath.reset();
        if (percent < 0.5) {
            float x = 1 - 2 * percent;
            mPath.moveTo(sX, sY);
            mPath.lineTo(sX, x * sY);
            mPath.lineTo(sX * x, sY);
            mPath.close();
        } else {
            float x = 1 - (percent - 0.5f) * 2;
            mPath.moveTo(sX, sY);
            mPath.lineTo(sX, 0);
            mPath.lineTo(sX * x, 0);
            mPath.lineTo(0, x * sY);
            mPath.lineTo(0, sY);
            mPath.close();
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Rows every 8 units each reveal progress units from their top, so all stripes fill together
     * in 8 steps. Here left and right hold each stripe's top and bottom.
     */
    private boolean drawBlindsHorizontal(Canvas canvas, int progress) {
        if (progress >= 8) {
            return false;
        }
        float left;
        float right;
        mPath.reset();
        for (int i = 0; i < mHeight; i += 8) {
            left = i * mPointH;
            right = (i + progress) * mPointH;
            mPath.addRect(0, left, canvas.getWidth(), right, Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Columns every 8 units each reveal progress units from their left edge, so the whole image
     * shows after 8 steps.
     */
    private boolean drawBlindsVertical(Canvas canvas, int progress) {
        if (progress >= 8) {
            return false;
        }
        float left;
        float right;
        mPath.reset();
        for (int i = 0; i < mWidth; i += 8) {
            left = i * mPointW;
            right = (i + progress) * mPointW;
            mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
        }
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Two bars close in from the left and right edges and meet at the centre at mWidth/2 units.
     */
    private boolean drawCloseHorizontal(Canvas canvas, int progress) {
        if (progress >= mWidth / 2) {
            return false;
        }
        float left = progress * mPointW;
        float right = canvas.getWidth() - progress * mPointW;
        mPath.reset();
        mPath.addRect(0, 0, left, canvas.getHeight(), Path.Direction.CW);
        mPath.addRect(right, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * A band opens from the vertical centre line outward and reaches the edges at mWidth/2 units.
     */
    private boolean drawOpenHorizontal(Canvas canvas, int progress) {
        if (progress >= mWidth / 2) {
            return false;
        }
        float left = canvas.getWidth() / 2 - progress * mPointW;
        float right = canvas.getWidth() / 2 + progress * mPointW;
        mPath.reset();
        mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Two bars close in from the top and bottom and meet at mHeight/2 units.
     */
    private boolean drawCloseVertical(Canvas canvas, int progress) {
        if (progress >= mHeight / 2) {
            return false;
        }
        float top = progress * mPointH;
        float bottom = canvas.getHeight() - progress * mPointH;
        mPath.reset();
        mPath.addRect(0, 0, canvas.getWidth(), top, Path.Direction.CW);
        mPath.addRect(0, bottom, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * A band opens from the horizontal centre line outward and is full height at mHeight/2 units.
     */
    private boolean drawOpenVertical(Canvas canvas, int progress) {
        if (progress >= mHeight / 2) {
            return false;
        }
        float top = canvas.getHeight() / 2 - progress * mPointH;
        float bottom = canvas.getHeight() / 2 + progress * mPointH;
        mPath.reset();
        mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * The current image is uncovered in place from the top edge downward; neither image moves.
     */
    private boolean drawCoverDown(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        float bottom = progress * mPointH;
        mPath.reset();
        mPath.addRect(0, 0, canvas.getWidth(), bottom, Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    private boolean drawCoverUp(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        float top = canvas.getHeight() - progress * mPointH;
        mPath.reset();
        mPath.addRect(0, top, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * The current image is uncovered in place from the left edge rightward; drawCoverLeft does the
     * same from the right edge.
     */
    private boolean drawCoverRight(Canvas canvas, int progress) {
        if (progress >= mWidth) {
            return false;
        }
        float right = progress * mPointW;
        mPath.reset();
        mPath.addRect(0, 0, right, canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    private boolean drawCoverLeft(Canvas canvas, int progress) {
        if (progress >= mWidth) {
            return false;
        }
        float left = canvas.getWidth() - progress * mPointW;
        mPath.reset();
        mPath.addRect(left, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        drawCurrentInPathAndPreviousOutPath(canvas, mPath);
        return true;
    }

    /**
     * Both images slide down together. The current image enters from above and the previous one is
     * pushed out below. For example, with a 320 px canvas, mPointH 10 and progress 16, the
     * previous image is at y 160 and the current one at -160.
     */
    private boolean drawMoveDown(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        float offset = progress * mPointH;
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), 0, offset);
        }
        drawImage(canvas, getCurrentImage(), 0, offset - canvas.getHeight());
        return true;
    }

    /**
     * Both images slide up together, with the current image entering from below.
     */
    private boolean drawMoveUp(Canvas canvas, int progress) {
        if (progress >= mHeight) {
            return false;
        }
        float offset = progress * mPointH;
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), 0, -offset);
        }
        drawImage(canvas, getCurrentImage(), 0, -offset + canvas.getHeight());
        return true;
    }

    /**
     * Both images slide right together, with the current image entering from the left.
     */
    private boolean drawMoveRight(Canvas canvas, int progress) {
        if (progress >= mWidth) {
            return false;
        }
        float offset = progress * mPointW;
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), offset, 0);
        }
        drawImage(canvas, getCurrentImage(), offset - canvas.getWidth(), 0);
        return true;
    }

    /**
     * Both images slide left together, with the current image entering from the right.
     */
    private boolean drawMoveLeft(Canvas canvas, int progress) {
        if (progress >= mWidth) {
            return false;
        }
        float offset = progress * mPointW;
        if (!mClearImmediately) {
            drawImage(canvas, getPreviousImage(), -offset, 0);
        }
        drawImage(canvas, getCurrentImage(), -offset + canvas.getWidth(), 0);
        return true;
    }

    private void drawStatic(Canvas canvas) {
        drawImage(canvas, getCurrentImage(), 0, 0);
    }

    /**
     * Stretches the whole bitmap to the canvas size, ignoring its aspect ratio, with its top-left
     * corner at (x, y). Null or recycled bitmaps are skipped.
     */
    private void drawImage(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect.set(x, y, canvas.getWidth() + x, canvas.getHeight() + y);
        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
    }

    /**
     * Scales the bitmap to the canvas height, keeping its aspect ratio, and draws it with its left
     * edge at x. It returns the drawn width in pixels, or 0 when nothing was drawn. For example, a
     * 100 × 200 bitmap on a 320 px tall canvas is scaled by 1.6 to 160 px wide.
     */
    private float drawImageWithLeft(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float scale = (float) canvas.getHeight() / bitmap.getHeight();
        float screenImgW = bitmap.getWidth() * scale;
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect.set(x, 0, x + screenImgW, canvas.getHeight());
        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        return screenImgW;
    }

    /**
     * Same scaling as drawImageWithLeft, but the bitmap's right edge is placed at x so the strip
     * can grow leftward.
     */
    private float drawImageWithRight(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float scale = (float) canvas.getHeight() / bitmap.getHeight();
        float screenImgW = bitmap.getWidth() * scale;
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect.set(x - screenImgW, 0, x, canvas.getHeight());
        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        return screenImgW;
    }

    /**
     * Scales the bitmap to the canvas width and draws it with its top at y. It returns the drawn
     * height, or 0 when nothing was drawn.
     */
    private float drawImageWithTop(Canvas canvas, Bitmap bitmap, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float scale = (float) canvas.getWidth() / bitmap.getWidth();
        float screenImgH = bitmap.getHeight() * scale;
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect.set(0, y, canvas.getWidth(), y + screenImgH);
        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
        return screenImgH;
    }

    /**
     * Draws the previous image outside path and the current image inside it. The previous image is
     * left out when the clear flag is set. Each clip sits inside its own save/restore pair, so the
     * two clips do not combine and the canvas is unclipped afterwards.
     */
    private void drawCurrentInPathAndPreviousOutPath(Canvas canvas, Path path) {
        if (!mClearImmediately) {
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            drawImage(canvas, getPreviousImage(), 0, 0);
            canvas.restore();
        }
        canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        drawImage(canvas, getCurrentImage(), 0, 0);
        canvas.restore();
    }


    /**
     * loadImage answers later through onImageLoad with the same index; until then that index is
     * not requested again. getEffect may return null, in which case the earlier settings stay in
     * force.
     */
    public interface Callback {
        void loadImage(int index);

        int imageCount();

        Effects getEffect(int index);
    }

}
