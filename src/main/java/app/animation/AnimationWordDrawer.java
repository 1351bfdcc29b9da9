/*
 * Animates text that AnimationTextProvider renders into bitmaps, drawing one frame onto a Canvas
 * for each draw call, given the milliseconds since the last call. refresh configures the provider
 * from an AnimationWord, takes the slot count it returns, and resets all progress. draw then
 * records the canvas width and hands off to drawPhase. For effect types up to 200, drawPhase lays
 * one slot's bitmaps out in a row and runs an entry effect until it reports done, then holds the
 * finished layout for holdTime and moves on to the next slot, wrapping around. Types 202 to 204
 * instead scroll an endless strip of each slot's first bitmap, scaled to fill the canvas.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import animation.text.AnimationTextProvider;
import cn.fenvinor.hdscapp.HDApplication;
import app.card.FontManager;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;

public class AnimationWordDrawer {

    /**
     * Guards bitmapCache and currentIndex inside getCachedBitmap and recycleSlot.
     */
    private final Object lock = new Object();

    private Paint paint = new Paint();
    private Rect clipRect = new Rect();

    /**
     * Number of slots reported by the provider's invalidate in refresh; wrapIndex and the scroll
     * loops wrap at this count.
     */
    private int slotCount;
    /**
     * Holds the first bitmap of each slot for the scroll effects. An entry set to null by
     * recycleSlot is fetched again on its next use.
     */
    private SparseArray<Bitmap> bitmapCache;
    private AnimationTextProvider bitmapLoader;

    /**
     * For the per-word effects this is the slot on screen. For the scroll effects it is the first
     * slot still visible, and recycleSlot advances it.
     */
    private int currentIndex;
    private Bitmap[] bitmaps;
    private float scale = 1.0f;
    /**
     * Progress accumulator whose unit depends on the effect: degrees for wave, spin and swing,
     * pixels for the slides, typewriter and scrolls. It is reset whenever a step or word
     * completes.
     */
    private float scrollOffset = 0;
    /**
     * Counts letters already landed for the slide effects. Swing reuses it as its stage number, 0
     * to 4.
     */
    private int drawnCount;
    
    private int holdTime;
    private int effectType;
    private int effectSpeed;
    private float startX = 0;
    /**
     * 0 while an entry effect runs, 1 while the static layout is held.
     */
    private int phase;
    private int align;
    private int letterSpacing;
    /**
     * Sum of the bitmap widths only; letterSpacing is not included.
     */
    private float contentWidth;
    private float verticalOffset;

    private float viewWidth;
    private int elapsedMs;

    public AnimationWordDrawer() {
        init();
    }

    /**
     * Type 0 draws the static layout once and is marked done straight away. Any other type at 200
     * or below that has no case here keeps moving set to true, so it stays in phase 0 and draws
     * nothing.
     */
    private void drawPhase(Canvas canvas,long deltaTime) {
        if (effectType > 200) {
            drawScrollPhase(canvas,deltaTime);
            return;
        }

        // Hold phase. Once drawStatic reports the hold is over, the next slot is loaded and every
        // counter restarts for the new word.
        if (phase == 1) {
            if (!drawStatic(canvas,deltaTime)) {
                phase = 0;
                currentIndex = wrapIndex(currentIndex + 1);
                scrollOffset = 0;
                drawnCount = 0;
                loadFrame(currentIndex);
            }
            return;
        }

        // After refresh, bitmaps is null, so the first frame loads the current slot here. If the
        // provider returns nothing, the frame is skipped.
        if (bitmaps == null) {
            loadFrame(currentIndex);
            if (bitmaps == null) return;
        }

        boolean moving;
        switch (effectType) {
            case 0: drawStatic(canvas,deltaTime); moving = false; break;
            case 1: moving = drawWaveWords(canvas,deltaTime); break;
            case 2: moving = drawSpinWords(canvas,deltaTime); break;
            case 3: moving = drawSwingWords(canvas,deltaTime); break;
            case 4: moving = drawSlideInLeft(canvas,deltaTime); break;
            case 5: moving = drawSlideInRight(canvas,deltaTime); break;
            case 6: moving = drawFadeWords(canvas,deltaTime); break;
            case 7: moving = drawTypewriter(canvas,deltaTime); break;
            default: moving = true; break;
        }
        // Finishing the effect switches to the hold phase with a fresh hold timer.
        if (!moving) {
            phase = 1;
            elapsedMs = 0;
            // Preload the next slot so it's ready by the time we advance
            bitmapLoader.preload(wrapIndex(currentIndex + 1));
        }
    }

    /**
     * Wraps only one step past either end, which is all the ±1 callers need. With slotCount 0, any
     * index of 0 or more gives 0.
     */
    private int wrapIndex(int index) {
        if (index >= slotCount) return 0;
        if (index < 0) return slotCount - 1;
        return index;
    }

    /**
     * Aligns the row only when it is narrower than the view. viewWidth is the width from the
     * latest draw call. Example: viewWidth 100 and total width 60 give startX 40 for right
     * alignment and 20 for centre. A row that is too wide, or an unknown align value, starts at 0.
     */
    public void loadFrame(int index) {
        bitmaps = bitmapLoader.getFrames(index);
        if (bitmaps != null) {
            float totalWidth = 0;
            for (Bitmap b : bitmaps) totalWidth += b.getWidth();
            contentWidth = totalWidth;
            startX = 0;
            if (totalWidth < viewWidth) {
                // align: 1 = left, 2 = right, 3 = center
                if(align == 1) {
                    startX = 0;
                } else if(align == 2) {
                    startX = viewWidth - totalWidth;
                } else if(align == 3) {
                    startX = (viewWidth - totalWidth) / 2;
                }
            }
        }
    }

    /**
     * The fade effect calls this for its second half instead of drawing the words, so no words are
     * drawn during that time.
     */
    private void clearBackground(Canvas canvas) {
        clipRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        paint.setColor(Color.parseColor("#00000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(clipRect, paint);
    }

    /**
     * scrollOffset is in degrees and converted to radians for sin. The letters share 1.2π of wave,
     * so with 3 letters each is 0.6π further along. Each letter's centred y is multiplied by 1 +
     * sin, so it ranges from 0 to twice its rest position.
     */
    private boolean drawWaveWords(Canvas canvas,long deltaTime) {
        scrollOffset += elapsedScale(deltaTime);
        float phaseAngle = (float) (scrollOffset / 180 * Math.PI);
        float waveWidth = 0;
        if (bitmaps.length > 1) {
            waveWidth = (float) (Math.PI * 1.2f / (bitmaps.length - 1));
        }
        float shift = startX;

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            float y = ((canvas.getHeight() - bitmap.getHeight()) / 2f) + verticalOffset;
            y = (float) (y * (1 + Math.sin(i * waveWidth + phaseAngle)));
            canvas.drawBitmap(bitmap, shift, y, null);
            shift += bitmap.getWidth() + letterSpacing;
        }

        // The effect is done after one full 360-degree cycle.
        return scrollOffset < 360;
    }

    /**
     * Each letter turns about its own centre by the same angle, and the effect ends after one full
     * turn.
     */
    private boolean drawSpinWords(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime);
        float rotAngle = scrollOffset;
        float shift = startX;

        for (Bitmap bitmap : bitmaps) {
            canvas.save();
            float y = ((canvas.getHeight() - bitmap.getHeight()) / 2f) + verticalOffset;
            canvas.rotate(rotAngle, shift + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, shift, y, null);
            canvas.restore();
            shift += bitmap.getWidth() + letterSpacing;
        }

        return rotAngle < 360;
    }

    /**
     * Doubling the step and then halving it leaves rotAngle equal to the accumulated step. The
     * five stages swing 0→45, 45→-45, -45→45, 45→-45 and -45→0 degrees. Each stage ends once its
     * limit is passed, which resets the offset and moves to the next stage.
     */
    private boolean drawSwingWords(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * 2;
        float rotAngle = scrollOffset / 2;
        boolean reset = false;
        if(drawnCount == 0) {
            reset = rotAngle > 45;
        }else if(drawnCount == 1) {
            rotAngle = 45 - rotAngle;
            reset = rotAngle < -45;
        }else if(drawnCount == 2) {
            rotAngle = rotAngle - 45;
            reset = rotAngle > 45;
        }else if(drawnCount == 3) {
            rotAngle = 45 - rotAngle;
            reset = rotAngle < -45;
        }else if(drawnCount == 4) {
            rotAngle = rotAngle - 45;
            reset = rotAngle > 0;
        }else {
            rotAngle = 0;
        }

        float shift = startX;
        for (Bitmap bitmap : bitmaps) {
            canvas.save();
            float y = ((canvas.getHeight() - bitmap.getHeight()) / 2f) + verticalOffset;
            // The pivot is the bottom centre of each letter, so the letters rock about their base.
            canvas.rotate(rotAngle, shift + bitmap.getWidth() / 2f, y + bitmap.getHeight());
            canvas.drawBitmap(bitmap, shift, y, null);
            canvas.restore();
            shift += bitmap.getWidth() + letterSpacing;
        }
        if(reset) {
            scrollOffset = 0;
            drawnCount++;
        }
        // Returns done after stage 4 finishes. The angle 0 branch above is reached only if drawing
        // continues past that point.
        return drawnCount < 5;
    }

    /**
     * Letters that have already landed are drawn from startX at the vertically centred default.
     * The next letter moves left from the view's right edge and stops against the last landed
     * letter. When it lands exactly, the count advances and its travel restarts from the right
     * edge.
     */
    private boolean drawSlideInLeft(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale;
        float nextX = startX;

        for (int i = 0; i < drawnCount; i++) {
            Bitmap bitmap = bitmaps[i];
            drawBitmapAt(canvas, bitmap, nextX, Float.MAX_VALUE);
            nextX = nextX + bitmap.getWidth() + letterSpacing;

        }

        Bitmap currentBmp = bitmaps[drawnCount];
        float currentX = viewWidth - scrollOffset;
        if (currentX < nextX) currentX = nextX;
        drawBitmapAt(canvas, currentBmp, currentX, Float.MAX_VALUE);

        if (currentX == nextX) {
            drawnCount++;
            scrollOffset = 0;
            if (drawnCount >= bitmaps.length) return false;
        }

        return true;
    }

    /**
     * This mirrors the left slide. Letters land from the right end of the row (startX +
     * contentWidth) towards the left, and each moving letter enters with its right edge at
     * scrollOffset, starting from the canvas's left edge. drawStatic uses the same right-to-left
     * layout for type 5, so the held frame matches.
     */
    private boolean drawSlideInRight(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale;
        float nextX = startX + contentWidth;

        for (int i = 0; i < drawnCount; i++) {
            Bitmap bitmap = bitmaps[bitmaps.length - 1 - i];
            drawBitmapAt(canvas, bitmap, nextX - bitmap.getWidth(), Float.MAX_VALUE);
            nextX = nextX - bitmap.getWidth() - letterSpacing;
        }

        Bitmap currentBmp = bitmaps[bitmaps.length - 1 - drawnCount];
        float currentX = scrollOffset;
        if (currentX > nextX) currentX = nextX;
        drawBitmapAt(canvas, currentBmp, currentX - currentBmp.getWidth(), Float.MAX_VALUE);

        if (currentX == nextX) {
            drawnCount++;
            scrollOffset = 0;
            if (drawnCount >= bitmaps.length) return false;
        }

        return true;
    }

    /**
     * Moves at three times the base rate. Words show while scrollOffset is below contentWidth and
     * are hidden until it reaches twice that. Example: contentWidth 300, scale 1 and speed factor
     * 1 give 1.5 per 16.7 ms frame, so about 3.3 s visible, then the same blank.
     */
    private boolean drawFadeWords(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale * 3;
        if(scrollOffset < contentWidth) {
            if (bitmaps != null) {
                float positionX = startX;
                for (Bitmap bitmap : bitmaps) {
                    drawBitmapAt(canvas, bitmap, positionX, ((canvas.getHeight() - bitmap.getHeight()) / 2f) + verticalOffset);
                    positionX = positionX + bitmap.getWidth() + letterSpacing;
                }
            }
        }else {
            clearBackground(canvas);
        }
        return scrollOffset < contentWidth * 2;
    }

    /**
     * Shows each letter only once its right edge is strictly before startX + scrollOffset. The
     * first letter that isn't reached stops the loop, so letters appear in order. The end limit is
     * the full row width including the gaps, and the hold phase then draws every letter.
     */
    private boolean drawTypewriter(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale * 2;

        float runningX = startX;
        for (Bitmap bitmap : bitmaps) {
            if (runningX + bitmap.getWidth() < startX + scrollOffset) {
                drawBitmapAt(canvas, bitmap, runningX, Float.MAX_VALUE);
                runningX += bitmap.getWidth() + letterSpacing;
            } else {
                break;
            }
        }

        return scrollOffset < contentWidth + letterSpacing * (bitmaps.length - 1);
    }

    /**
     * Scales the bitmap so its height fills the canvas and keeps its aspect ratio, anchoring its
     * left edge at x (or its right edge when fromLeft is false). Example: a 50×20 bitmap on a
     * 40-high canvas is drawn 100 wide. A return of 0 for a missing or recycled bitmap ends the
     * caller's scroll loop.
     */
    private float drawScaledToHeight(Canvas canvas, Bitmap src, float x, boolean fromLeft) {
        if (src == null || src.isRecycled()) return 0;
        float scaledWidth = src.getWidth() * ((float) canvas.getHeight() / src.getHeight());
        srcRect.set(0, 0, src.getWidth(), src.getHeight());
        if (fromLeft) dstRect.set(x, 0, x + scaledWidth, canvas.getHeight());
        else          dstRect.set(x - scaledWidth, 0, x, canvas.getHeight());
        canvas.drawBitmap(src, srcRect, dstRect, null);
        return scaledWidth;
    }

    /**
     * Vertical counterpart of drawScaledToHeight: the bitmap fills the canvas width, and its
     * scaled height is returned for stacking.
     */
    private float drawScaledToWidth(Canvas canvas, Bitmap src, float y, boolean fromTop) {
        if (src == null || src.isRecycled()) return 0;
        float scaledHeight = src.getHeight() * ((float) canvas.getWidth() / src.getWidth());
        srcRect.set(0, 0, src.getWidth(), src.getHeight());
        if (fromTop) dstRect.set(0, y, canvas.getWidth(), y + scaledHeight);
        else         dstRect.set(0, y - scaledHeight, canvas.getWidth(), y);
        canvas.drawBitmap(src, srcRect, dstRect, null);
        return scaledHeight;
    }

    /**
     * Reused on every scaled draw so no rectangles are allocated per frame.
     */
    private final Rect   srcRect = new Rect();
    private final RectF  dstRect = new RectF();

    /**
     * Converts elapsed time to 60 fps frame ticks times a speed factor. Speeds up to 5 give 6 -
     * speed, so 1 is fastest at 5; above 5 it gives 1/(speed - 4), so 6 gives 0.5. Example: 33 ms
     * at speed 3 gives about 1.98 × 3 × 0.5 ≈ 2.97.
     */
    private float elapsedScale(long deltaTime) {
        float ticks = deltaTime / 16.666666f;
        float speedFactor = effectSpeed <= 5
                ? (6 - effectSpeed)
                : 1f / (effectSpeed - 4);
        return ticks * speedFactor * 0.5f;
    }

    /**
     * Float.MAX_VALUE is a sentinel meaning centre on that axis. Vertical centring also adds
     * verticalOffset.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bmp, float x, float y) {
        if (bmp == null || bmp.isRecycled()) return;
        if (x == Float.MAX_VALUE) x = (canvas.getWidth() - bmp.getWidth()) / 2f;
        if (y == Float.MAX_VALUE) y = ((canvas.getHeight() - bmp.getHeight()) / 2f) + verticalOffset;
        canvas.drawBitmap(bmp, x, y, null);
    }

    /**
     * Out-of-range slots give null. On a miss, the slot's bitmaps are fetched, the fallback slot
     * is preloaded, and only the first bitmap is cached and returned.
     */
    private Bitmap getCachedBitmap(int index, int fallbackIndex) {
        synchronized (lock) {
            if (index >= slotCount || index < 0) return null;
            Bitmap cached = bitmapCache.get(index);
            if (cached == null) {
                Bitmap[] loaded = bitmapLoader.getFrames(index);
                bitmapLoader.preload(fallbackIndex);
                if (loaded != null && loaded.length > 0) {
                    cached = loaded[0];
                    bitmapCache.put(index, cached);
                }
            }
            return cached;
        }
    }

    /**
     * Makes the next slot the start of the visible strip. Nulling the cache entry happens only
     * when there are more than 3 slots, so with up to 3 slots their bitmaps stay cached.
     */
    private void recycleSlot(int index, int currentSlotIndex) {
        synchronized (lock) {
            currentIndex = currentSlotIndex;
            if (slotCount > 3) bitmapCache.put(index, null);
        }
    }

    private void init() {
        bitmapLoader = new AnimationTextProvider();
        bitmapCache  = new SparseArray<>();
    }

    /**
     * Types 1, 2, 3 and 6 have no hold: this returns false at once, so the next word loads on the
     * following frame. Other types draw the finished row and count the elapsed time until it
     * reaches holdTime. Example: with holdTime 2000, about 120 frames pass at 60 fps.
     */
    private boolean drawStatic(Canvas canvas, long deltaTime) {
        boolean isScrolling = effectType == 1 ||
                effectType == 2 ||
                effectType == 3 ||
                effectType == 6;
        if (isScrolling) return false;
        if (bitmaps != null) {
            if (effectType == 5) {
                float posX = startX + contentWidth;
                for (int i = bitmaps.length - 1; i >= 0; i--) {
                    Bitmap bmp = bitmaps[i];
                    float y = ((canvas.getHeight() - bmp.getHeight()) / 2f) + verticalOffset;
                    drawBitmapAt(canvas, bmp, posX - bmp.getWidth(), y);
                    posX = posX - bmp.getWidth() - letterSpacing;
                }
            } else {
                float runningX = startX;
                for (Bitmap bmp : bitmaps) {
                    float y = ((canvas.getHeight() - bmp.getHeight()) / 2f) + verticalOffset;
                    drawBitmapAt(canvas, bmp, runningX, y);
                    runningX = runningX + bmp.getWidth() + letterSpacing;
                }
            }
        }
        elapsedMs = (int) (elapsedMs + deltaTime);
        return elapsedMs < holdTime;
    }

    /**
     * Only 202, 203 and 204 are handled; any other type above 200 draws nothing.
     */
    private void drawScrollPhase(Canvas canvas, long deltaTime){
        switch (effectType){
            case 202:
                drawScrollLeft(canvas,deltaTime);
                break;
            case 204:
                drawScrollDown(canvas, deltaTime);
                break;
            case 203:
                drawScrollRight(canvas, deltaTime);
                break;
        }
    }
    /**
     * Draws slots left to right from -scrollOffset until the canvas width is filled, wrapping to
     * slot 0. A slot whose right end is already left of 0 is removed from the offset and becomes
     * no longer current, so scrollOffset stays under one slot width. Example: canvas 200, slots
     * 150 wide, offset 160: slot 0 ends at -10 and is dropped (offset 10), slot 1 ends at 140,
     * slot 2 fills the rest. An out-of-range slot counts as one blank canvas width.
     */
    private void drawScrollLeft(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale;
        int totalSlots = slotCount;
        int canvasW = canvas.getWidth();
        int slot = currentIndex;
        float px = -scrollOffset;
        float h;
        while (true) {
            if (!(px < canvasW)) break;
            int nextSlot = (slot + 1 >= totalSlots) ? 0 : slot + 1;
            int fallback = nextSlot;
            if (slot >= 0 && slot < totalSlots) {
                Bitmap bmp = getCachedBitmap(slot, fallback);
                h = drawScaledToHeight(canvas, bmp, px, true);
            } else {
                h = canvasW;
            }
            // A missing bitmap stops the strip for this frame, which also prevents an endless
            // loop.
            if (h <= 0) break;
            px += h;
            if (px < 0) {
                scrollOffset -= h;
                recycleSlot(slot, nextSlot);
            }
            slot = nextSlot;
        }
    }

    /**
     * Same strip logic as drawScrollLeft, stacked downward by scaled height, with each slot
     * filling the canvas width.
     */
    private void drawScrollDown(Canvas canvas, long deltaTime) {
        int totalSlots = slotCount;
        int canvasH = canvas.getHeight();
        int slot = currentIndex;
        scrollOffset += elapsedScale(deltaTime) * scale;
        float py = -scrollOffset;
        float h;
        while (true) {
            if (!(py < canvasH)) break;
            int nextSlot = (slot + 1 >= totalSlots) ? 0 : slot + 1;
            int fallback = nextSlot;
            if (slot >= 0 && slot < totalSlots) {
                Bitmap bmp = getCachedBitmap(slot, fallback);
                h = drawScaledToWidth(canvas, bmp, py, true);
            } else {
                h = canvasH;
            }
            if (h <= 0) break;
            py += h;
            if (py < 0) {
                scrollOffset -= h;
                recycleSlot(slot, nextSlot);
            }
            slot = nextSlot;
        }
    }

    /**
     * The strip runs leftward from the canvas's right edge plus scrollOffset, and each slot is
     * right-anchored. Slots step backwards, wrapping from 0 to the last slot. A slot that lies
     * wholly past the right edge is dropped from the offset. The local startX shadows the field of
     * the same name.
     */
    private void drawScrollRight(Canvas canvas, long deltaTime) {
        scrollOffset += elapsedScale(deltaTime) * scale;
        int totalSlots = slotCount;
        int canvasW = canvas.getWidth();
        int slot = currentIndex;
        int startX = canvasW;
        float puxX = startX + scrollOffset;
        float h;
        while (true) {
            if (!(puxX > 0)) break;
            int nextSlot = (slot - 1 < 0) ? totalSlots - 1 : slot - 1;
            int fallback = nextSlot;
            if (slot >= 0 && slot < totalSlots) {
                Bitmap bmp = getCachedBitmap(slot, fallback);
                h = drawScaledToHeight(canvas, bmp, puxX, false);
            } else {
                h = canvasW;
            }
            if (h <= 0) break;
            puxX -= h;
            if (puxX > canvasW) {
                scrollOffset -= h;
                recycleSlot(slot, nextSlot);
            }
            slot = nextSlot;
        }
    }

    /**
     * holdTime arrives in seconds and is stored in milliseconds, and verticalOffset is scaled.
     * Provider direction is 0 for horizontal scrolls, 1 for the downward scroll and 2 otherwise.
     * Only the vertical scroll skips clipping to width. A repeat forces white text.
     */
    public void refresh(AnimationWord animationWord, int width, int height, float scale , boolean isRepeat) {
        Log.d("AnimationWordDrawer", "refresh: +++width+++" + width + "+++height" + height + "+++scale+++" +scale);
        this.scale = scale;

        effectType = animationWord.effectType;
        effectSpeed = animationWord.effectSpeed;
        align = animationWord.align;
        letterSpacing = animationWord.letterSpacing;
        holdTime = animationWord.holdTime * 1000;
        verticalOffset = animationWord.centerCorrection * scale;
        FontManager fm = FontManager.getInstance(HDApplication.getAppContext());
        Typeface tf = fm.getTypeface(animationWord.fontName);
        if (tf == null) tf = Typeface.DEFAULT;

        int direction = 2;
        switch (effectType) {
            case 202: direction = 0; break;
            case 203: direction = 0; break;
            case 204: direction = 1; break;
        }

        slotCount = bitmapLoader.setAnimationType(direction)
                .setText(animationWord.content)
                .setTypeface(tf)
                .setFontSize(animationWord.fontSize)
                .setFontColor(isRepeat ? Color.WHITE : animationWord.fontColor)
                .setBold(animationWord.bold)
                .setItalic(animationWord.italic)
                .setUnderline(animationWord.underline)
                .setLetterSpacing(animationWord.letterSpacing)
                .setHollow(animationWord.hollow)
                .setSize(width, height)
                .setScale(scale)
                .setClipToWidth(!(direction == 1))
                .setVerticalOffset(animationWord.centerCorrection)
                .invalidate();

        // Resets every progress field and the cache for the new content. bitmaps set to null makes
        // drawPhase load slot 0 on the next draw.
        bitmapLoader.preload(0);
        currentIndex   = 0;
        phase = 0;
        drawnCount = 0;
        scrollOffset   = 0;
        elapsedMs      = 0;
        bitmaps = null;
        bitmapCache.clear();
    }

    /**
     * viewWidth is captured before drawing because loadFrame and the left slide depend on it.
     */
    public void draw(Canvas canvas, long deltaTime) {
        viewWidth = canvas.getWidth();
        drawPhase(canvas,deltaTime);
    }

}
