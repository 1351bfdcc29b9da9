/*
 * Renders a looping animated background into an offscreen ARGB bitmap and returns a scaled copy of
 * it. updateData must run first: it copies the effect, image shape, colour and speed settings,
 * treats a zero setting as "pick at random", resets the animation and binds the shared Canvas to a
 * bitmap of the canvas size. Each render call turns elapsed real time into an integer progress
 * tick. Only when the tick changes does it clear the bitmap to black, dispatch on effectType to
 * one of 21 effect routines, and pass the bitmap to HScale.scaleBitmapBy. Every effect routine
 * maps progress to a frame and calls reset when its sequence ends, which zeroes the clock and
 * rerolls any random settings. One Paint and one Path are reused by every routine, so each routine
 * sets colour and style before it draws.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.effect.Background;

import java.util.Random;

public class BgDrawer {

    /**
     * Palette used by pickColor when colorMode is 1.
     */
    private static final int[] BASIC_COLORS = new int[] {
            Color.RED, Color.GREEN, Color.YELLOW,
    };

    /**
     * Palette used by pickColor for any colorMode other than 0 and 1.
     */
    private static final int[] ALL_COLORS = new int[] {
            Color.RED, Color.GREEN, Color.BLUE, Color.WHITE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA,
    };

    /**
     * Pixel spacing of line strips; a width of 100 gives ceil(100 / 8) = 13 vertical strips.
     */
    private float cellSize = 8f;
    /**
     * Pixel size of one grid tile for shape patterns; shapes are drawn at tileSize - 2 = 14,
     * leaving a 1px margin on each side.
     */
    private float tileSize = 16f;

    /**
     * Paint and Path are shared by every draw routine, so colour, style and path contents carry
     * over from the previous call unless they are set again.
     */
    private Paint paint = new Paint();
    private Path path = new Path();

    /**
     * Integer factor handed to HScale; updateData rounds the float scale, so 1.4 becomes 1 and 1.5
     * becomes 2.
     */
    private int scale = 1;
    private int colorMode; // 0-red, 1-basic color, 2-all color
    /**
     * effectType 1..21 selects the case in drawEffect, and imageType 1..6 selects lines, diagonals
     * or a shape; a value of 0 from updateData turns on the matching random flag.
     */
    private int effectType;
    private int speed;
    private int imageType;
    private int imageColor;

    /**
     * srcBitmap is the unscaled target bound to canvas; outBitmap is the last scaled result,
     * returned again while progress has not changed.
     */
    private Bitmap srcBitmap;
    private Bitmap outBitmap;
    private Canvas canvas = new Canvas();

    /**
     * elapsed adds up real milliseconds since the last reset and progress is elapsed in ticks of
     * speed * 20 ms; reset clears elapsed and progress but not lastTime, so the clock keeps
     * running without a jump.
     */
    private long lastTime = 0;
    private long elapsed = 0;
    private int progress = 0;

    /**
     * Signed bar heights for drawBars: a positive value grows by one each tick, and a negative
     * value shrinks in magnitude; barsInit false makes the next drawBars frame fill the array with
     * random values again.
     */
    private final short[] barHeights = new short[256];
    private boolean barsInit = false;

    /**
     * Crosshair position in unscaled pixels, and its per-tick step direction of +1 or -1 on each
     * axis.
     */
    private int moveX, moveY;
    private int dirX, dirY;
    /**
     * colorA and colorB are the band colours of drawColorBands; phase remembers which quarter of
     * the cycle already picked its colour, so each quarter picks once and not on every frame.
     */
    private int colorA, colorB;
    private int phase;

    /**
     * Set by updateData when the matching setting is 0; reset rerolls each flagged setting at the
     * end of every cycle.
     */
    private boolean randomEffect;
    private boolean randomImage;
    private boolean randomColor;

    /**
     * Draws a diamond inscribed in the box by joining the midpoints of its four edges, using the
     * current paint.
     */
    private void drawDiamond(Canvas canvas, float left, float top, float right,
            float bottom) {
        path.reset();
        path.moveTo((left + right) / 2, top); // top
        path.lineTo(right, (top + bottom) / 2); // right
        path.lineTo((left + right) / 2, bottom); // bottom
        path.lineTo(left, (top + bottom) / 2); // left
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws outlined diamonds around the centre, 8px apart, out to half the diagonal. The count
     * drawn rises with progress and then falls. Example: on 800x600 the diagonal is 1000,
     * maxDistance is 500 and steps is 62. Progress 70 gives doubleProgress 124 - 70 = 54 rings,
     * and progress above 124 resets. Each ring calls pickColor, so colours change on every frame.
     */
    private void drawConcentricDiamonds(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        float maxDistance = diagonal(canvas.getWidth(), canvas.getHeight()) / 2;
        float maxCx = canvas.getWidth() / 2, maxCy = canvas.getHeight() / 2;

        int steps = (int) (maxDistance / 8);
        int doubleProgress = progress;
        if (progress > steps) {
            if (progress > (steps * 2)) {
                reset();
                return;
            }
            doubleProgress = (steps * 2) - progress;
        }

        // i counts rings outward from the centre, and distance is the half-size of ring i,
        // starting at 2px.
        for (int i = 0, distance = 2; distance < maxDistance; distance += 8, i++) {
            if (i < doubleProgress) {
                paint.setColor(pickColor());

                // Draw a diamond
                final float left = maxCx - distance;
                final float right = maxCx + distance;
                final float top = maxCy - distance;
                final float bottom = maxCy + distance;

                path.reset();
                path.moveTo((left + right) / 2, top); // top
                path.lineTo(right, (top + bottom) / 2); // right
                path.lineTo((left + right) / 2, bottom); // bottom
                path.lineTo(left, (top + bottom) / 2); // left
                path.close();

                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Draws parallel diagonal lines by rotating the canvas about its centre and then drawing
     * vertical lines across a square whose side is the canvas diagonal, so the rotated lines still
     * reach every corner. Line index i is drawn only if it lies in [start, steps), where -1 means
     * no bound on that side.
     */
    private void drawDiagonalLines(Canvas canvas, int start, int steps,
             boolean reversed) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.f);

        // 对角线长度
        int diagonal = (int) diagonal(canvas.getWidth(), canvas.getHeight());

        // 旋转图形，使得菱形变为竖直起来
        canvas.save();
        // -225 and -45 differ by 180 degrees, so the lines have the same slope but index 0 starts
        // in the opposite corner, which reverses the sweep direction.
        int degree = reversed ? -225 : -45;
        canvas.rotate(degree, canvas.getWidth() / 2, canvas.getHeight() / 2);
        int startX = canvas.getWidth() / 2 - diagonal / 2;
        int endX = canvas.getWidth() / 2 + diagonal / 2;
        int startY = canvas.getHeight() / 2 - diagonal / 2;
        int endY = canvas.getHeight() / 2 + diagonal / 2;

        for (int i = 0, sum = startX; sum < endX; sum += cellSize, i++) {
            if (((start == -1) || (i >= start)) && ((steps == -1) || (i < steps))) {
                // An odd x is moved to the next even pixel, for example 401 to 402; stepping by
                // cellSize keeps the parity, so either every line shifts or none does.
                int startR = (sum % 2 != 0) ? sum + 1 : sum;
                canvas.drawLine(startR, startY, startR, endY, paint);
            }
        }
        // Undoes the rotation so later drawing in this frame is not rotated.
        canvas.restore();
    }

    /**
     * Shows the whole pattern on every tick and resets once progress passes 16, after that frame
     * is drawn.
     */
    private void drawFill(Canvas canvas) {
        drawPattern(canvas, -1, -1);

        if (progress > 16) {
            reset();
        }
    }

    private void drawTriangle(Canvas canvas, float left, float top, float right,
            float bottom) {
        path.reset();
        path.moveTo((left + right) / 2, top); // top
        path.lineTo(right, bottom); // right-bottom
        path.lineTo(left, bottom); // left-bottom
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the current imageType as a range of columns [start, steps), with -1 meaning unbounded.
     * Types 1 and 2 use line strips, types 3 to 6 use grid columns, and any other type draws
     * nothing.
     */
    private void drawPattern(Canvas c, int start, int steps) {
        switch (imageType) {
        case 1: // 柱形
            drawVerticalLines(c, start, steps, imageColor);
            break;

        case 2: // 菱形
            drawDiagonalLines(c, start, steps, false);
            break;

        case 3: // 矩阵
        case 4: // 菱形
        case 5: // 圆形
        case 6: // 三角形
            drawGrid(c, start, steps, -1, -1);
            break;
        }
    }

    /**
     * 随机直线
     */
    private void drawRandomWaves(Canvas canvas) {
        // Builds a new random polyline on every frame: it starts at a random height on the left
        // edge and each vertex steps right by (int)(random * 8 + 4), which is 4 to 11px.
        path.reset();
        path.moveTo(0, (int) (Math.random() * canvas.getHeight()));
        for (int i = 0; i < canvas.getWidth();) {
            i += (int) (Math.random() * 8 + 4);
            path.lineTo(i, (int) (Math.random() * canvas.getHeight()));
        }
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        this.canvas.drawPath(path, paint);

        // 完成一趟移动，重新开始
        if (progress > 64) {
            // A cycle lasts until progress passes 64.
            reset();
        }
    }

    /**
     * Tile shapes grow one pixel per tick, size = progress; with tileSize 16 they grow 0..13, and
     * the cycle resets at 14.
     */
    private void drawGrowing(Canvas canvas) {
        final float targetSize = tileSize - 2;
        if (progress < targetSize) {
            drawSquares(canvas, progress);
        } else {
            reset();
        }
    }

    /**
     * Grows to 13 as in drawGrowing, then draws size 28 - progress, going from 14 down to 1, and
     * resets at progress 28 (with tileSize 16).
     */
    private void drawGrowingBounce(Canvas canvas) {
        final float targetSize = tileSize - 2;
        if (progress < targetSize) {
            drawSquares(canvas, progress);
        } else if (progress < (targetSize * 2)) {
            drawSquares(canvas, (targetSize * 2) - progress);
        } else {
            reset();
        }
    }

    /**
     * Size starts at tileSize - 2 = 14 and loses one pixel per tick; it resets as soon as the size
     * reaches 0.
     */
    private void drawShrinking(Canvas canvas) {
        final float size = tileSize - 2 - progress;
        if (size > 0) {
            drawSquares(canvas, size);
        } else {
            reset();
        }
    }

    /**
     * Gives the number of index steps on the vertical axis for the current imageType, matching
     * what the pattern routines count. Example: height 600 gives ceil(600 / 8) = 75 strips, or
     * ceil(600 / 16) = 38 tile rows. Diagonals use the full diagonal because the rotated lines
     * span it. Any other type gives 8.
     */
    private int getStepCountY(int width, int height) {
        int stepCount = 8;
        switch (imageType) {
        case 1: // 柱形
            stepCount = (int) Math.ceil(height / cellSize);
            break;

        case 2: // 菱形
            stepCount = (int) Math.ceil(((int) diagonal(width, height)) / cellSize);
            break;

        case 3: // 矩阵
        case 4: // 菱形
        case 5: // 圆形
        case 6: // 三角形
            stepCount = (int) Math.ceil(height / tileSize);
            break;
        }

        return stepCount;
    }

    /**
     * Horizontal counterpart of getStepCountY; width 800 gives 100 strips or 50 tile columns.
     */
    private int getStepCountX(int width, int height) {
        int stepCount = 8;
        switch (imageType) {
        case 1: // 柱形
            stepCount = (int) Math.ceil(width / cellSize);
            break;

        case 2: // 菱形
            stepCount = (int) Math.ceil(((int) diagonal(width, height)) / cellSize);
            break;

        case 3: // 矩阵
        case 4: // 菱形
        case 5: // 圆形
        case 6: // 三角形
            stepCount = (int) Math.ceil(width / tileSize);
            break;
        }

        return stepCount;
    }

    private int pickRandom(Integer... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        // Uniform pick among the arguments; no arguments gives 0.
        return values[new Random().nextInt(values.length)];
    }

    /**
     * colorMode 0 always gives red, 1 gives a random basic colour, and any other value gives a
     * random colour from ALL_COLORS.
     */
    private int pickColor() {
        if (colorMode == 0) { // only red
            return Color.RED;
        }

        if (colorMode == 1) { // only basic color
            return BASIC_COLORS[new Random().nextInt(BASIC_COLORS.length)];
        }

        return ALL_COLORS[new Random().nextInt(ALL_COLORS.length)];
    }

    private int pickDifferentColor(int lastColor) {
        int newColor = 0;
        // Retries only in all-colour mode, at most 10 times; modes 0 and 1 keep the first pick
        // even if it repeats lastColor, and after 10 matches the last pick is returned anyway.
        for (int i = 0; i < 10; ++i) {
            newColor = pickColor();
            if (newColor != lastColor || colorMode < 2) {
                break;
            }
        }
        return newColor;
    }

    private int pickRandomEffectType() {
        // Uniform integer in 1..21, the range of cases handled by drawEffect.
        return ((int) (Math.random() * 21) + 1);
    }

    private int pickImageShape(int effectType) {
        // Effects 9, 10, 11 and 14 draw through drawShape, which handles only types 3 to 6, so
        // those effects pick from shapes only. Effects 1 to 8 and 15 may pick any type, and all
        // other effects keep type 1.
        int shapeType = 1;

        switch (effectType) {
        case 9:
        case 10:
        case 11:
        case 14:
            shapeType = pickRandom(3, 4, 5, 6);
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 15:
            shapeType = pickRandom(1, 2, 3, 4, 5, 6);
            break;
        }

        return shapeType;
    }

    /**
     * 重置动画
     */
    private void reset() {
        // The effect is rerolled before the image, because pickImageShape depends on the new
        // effectType.
        elapsed = 0;
        progress = 0;

        if (randomEffect) {
            effectType = pickRandomEffectType();
        }

        if (randomImage) {
            imageType = pickImageShape(effectType);
        }

        if (randomColor) {
            imageColor = pickColor();
        }
    }

    private void initMotion(int w, int h) {
        final Random rand = new Random();
        // Random start inside the canvas; Random.nextInt throws IllegalArgumentException if the
        // width or height is not positive.
        moveX = rand.nextInt(w);
        moveY = rand.nextInt(h);
        dirX = Math.random() > 0.5 ? 1 : -1;
        dirY = Math.random() > 0.5 ? 1 : -1;
    }

    /**
     * Adds the real time since the last call to elapsed, drops gaps over 3s or negative gaps
     * (including the first call, when lastTime is 0), and recomputes progress. Example: speed 5
     * gives 100ms ticks, and elapsed 250 gives ceil(2.5) = 3. Returns true only when progress
     * changed.
     */
    private boolean updateProgress() {
        final long now = SystemClock.elapsedRealtime();
        long delta = now - lastTime;
        if (delta > 3000 || delta < 0) {
            delta = 0;
        }
        elapsed += delta;
        lastTime = now;

        // Float division, rounded up, so any elapsed time above zero is at least tick 1.
        int newProgress = (int) Math.ceil(((float) elapsed) / (speed * 20));
        if (progress != newProgress) {
            progress = newProgress;
            return true;
        }

        return false;
    }

    private float diagonal(float w, float h) {
        return (float) Math.sqrt(w * w + h * h);
    }

    /**
     * Dispatches by effectType; a value outside 1..21 draws nothing and never calls reset.
     */
    private void drawEffect(Canvas canvas) {
        switch (effectType) {
        case 1: // 逐帧 全屏颜色
            drawFill(canvas);
            break;

        case 2:
            drawMirrorSweep(canvas);
            break;

        case 3:
            drawSweepLeft(canvas);
            break;

        case 4:
            drawMirrorSweepReverse(canvas);
            break;

        case 5:
            drawSweepRight(canvas);
            break;

        case 6: // 逐帧 之字形
            drawZigSweep(canvas);
            break;

        case 7:
            drawConverge(canvas);
            break;

        case 8:
            drawSplitOpen(canvas);
            break;

        case 9: // 逐帧 图像由小变大
            drawGrowing(canvas);
            break;

        case 10: // 逐帧 图像由大变小
            drawShrinking(canvas);
            break;

        case 11: // 逐帧 图像由小变大然后由大变小
            drawGrowingBounce(canvas);
            break;

        case 12:
            drawCornerSweep(canvas);
            break;

        case 13: // 逐帧 竖形条波动
            drawBars(canvas);
            break;

        case 14: // 逐帧 左右之字形
            drawZigzagSweep(canvas);
            break;

        case 15: // 逐帧 闪烁
            drawBlink(canvas);
            break;

        case 16:
            drawFillFlash(canvas);
            break;

        case 17: // 逐帧 彩带从中间向两边走带自动换色
            drawColorBands(canvas);
            break;

        case 18: // 逐帧 同心圆
            drawCircles(canvas);
            break;

        case 19: // 逐帧 菱形
            drawConcentricDiamonds(canvas);
            break;

        case 20: // 逐帧 十字架
            drawCrosshair(canvas);
            break;

        case 21: // 逐帧 随机直线
            drawRandomWaves(canvas);
            break;
        }
    }

    /**
     * On for three ticks and off for three, for example progress 0-2 shown and 3-5 blank; resets
     * after 36.
     */
    private void drawBlink(Canvas canvas) {
        if (progress % 6 < 3) {
            drawPattern(canvas, -1, -1);
        }

        if (progress > 36) {
            reset();
        }
    }

    /**
     * Draws the current shape type inside the box; types other than 3 to 6 draw nothing.
     */
    private void drawShape(Canvas c, float left, float top, float right, float bottom) {
        switch (imageType) {
        case 3: // 矩阵
            c.drawRect(left, top, right, bottom, paint);
            break;

        case 4: // 菱形
            drawDiamond(c, left, top, right, bottom);
            break;

        case 5: // 圆形
            drawCircle(c, left, top, right, bottom);
            break;

        case 6: // 三角形
            drawTriangle(c, left, top, right, bottom);
            break;
        }
    }

    /**
     * Draws one outlined shape per tile. Column x must lie in [startX, endX) and row y in [startY,
     * endY), with -1 meaning unbounded. The loops stop at column 512 and row 32, or earlier once a
     * tile origin passes the canvas edge.
     */
    private void drawGrid(Canvas canvas, int startX, int endX, int startY, int endY) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        float strokeSize = tileSize - 2;

        for (int x = 0; x <= 512; x++) {
            float originX = tileSize * x;
            if (originX > canvas.getWidth()) {
                break;
            }
            for (int y = 0; y <= 32; y++) {
                float originY = tileSize * y;
                if (originY > canvas.getHeight()) {
                    break;
                }
                boolean drawIt = true;

                drawIt = !((startX != -1) && (x < startX));
                if (drawIt) {
                    drawIt = !((endX != -1) && (x >= endX));
                }

                if (drawIt) {
                    drawIt = !((startY != -1) && (y < startY));
                }

                if (drawIt) {
                    drawIt = !((endY != -1) && (y >= endY));
                }

                if (drawIt) {
                    // Centres the shape in its tile: (16 - 14) / 2 = 1px inset.
                    float left = originX + (tileSize - strokeSize) / 2;
                    float top = originY + (tileSize - strokeSize) / 2;
                    drawShape(canvas, left, top, left + strokeSize, top + strokeSize);
                }
            }
        }
    }

    /**
     * Draws one shape per column in the range [start, stop), on a row that moves one step per
     * column and bounces between 0 and maxY. Example: height 64 gives maxY 4, so rows run
     * 0,1,2,3,4,3,2,1,0,1...
     */
    private void drawZigzagGrid(Canvas canvas, int start, int stop) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        float strokeSize = tileSize - 2;

        int py = 0, md = 1;
        // Rounded, not floored, so 600 / 16 = 37.5 gives maxY 38.
        int maxY = Math.round(canvas.getHeight() / tileSize);

        for (int x = 0; x <= 512; x++) {
            float originX = tileSize * x;
            if (originX > canvas.getWidth()) {
                break;
            }
            if (((start == -1) || (x >= start)) && ((stop == -1) || (x < stop))) {
                for (int y = 0; y <= 32; y++) {
                    float originY = tileSize * y;
                    if (originY > canvas.getHeight()) {
                        break;
                    }
                    if (y != py) {
                        continue;
                    }
                    float left = originX + (tileSize - strokeSize) / 2;
                    float top = originY + (tileSize - strokeSize) / 2;
                    drawShape(canvas, left, top, left + strokeSize, top + strokeSize);
                }
            }

            // 之字形行号在每一列都前进，与是否绘制无关
            if (md > 0) {
                // On passing maxY the row steps back by two, so the peak row is not repeated; the
                // same happens below 0.
                py++;
                if (py > maxY) {
                    py -= 2;
                    md = -1;
                }
            } else {
                py--;
                if (py < 0) {
                    py += 2;
                    md = 1;
                }
            }
        }
    }

    /**
     * Draws the current shape in every tile at the given size. An odd size is raised to even so
     * the inset (tileSize - size) / 2 stays a whole pixel; for example 13 becomes 14 with a 1px
     * inset.
     */
    private void drawSquares(Canvas canvas, float targetSize) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        final float size = (targetSize % 2 == 0) ? targetSize : (targetSize + 1);
        for (float x = 0; x < canvas.getWidth(); x += tileSize) {
            for (float y = 0; y < canvas.getHeight(); y += tileSize) {
                float left = x + (tileSize - size) / 2;
                float top = y + (tileSize - size) / 2;
                drawShape(canvas, left, top, left + size, top + size);
            }
        }
    }

    /**
     * Largest circle that fits the box, centred in it.
     */
    private void drawCircle(Canvas c, float l, float t, float r, float b) {
        c.drawCircle((l + r) / 2, (t + b) / 2, Math.min((r - l) / 2, (b - t) / 2), paint);
    }

    /**
     * Same timing as drawConcentricDiamonds, with circles; every ring picks a new colour on each
     * frame.
     */
    private void drawCircles(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE); // 只显示空心
        paint.setStrokeWidth(1.f);
        float maxDistance = diagonal(canvas.getWidth(), canvas.getHeight()) / 2;
        float maxCX = canvas.getWidth() / 2, maxCY = canvas.getHeight() / 2;

        int steps = (int) (maxDistance / 8);
        int doubleProgress = progress;
        if (progress > steps) {
            if (progress > (steps * 2)) {
                reset();
                return;
            }
            doubleProgress = (steps * 2) - progress;
        }

        for (int i = 0, distance = 2; distance < maxDistance; distance += 8, i++) {
            if (i < doubleProgress) {
                paint.setColor(pickColor());
                canvas.drawCircle(maxCX, maxCY, distance, paint);
            }
        }
    }

    /**
     * Phase one fills columns inward from both edges; phase two clears them from the edges toward
     * the centre. Example: 50 columns, half 25. Progress 10 draws 0-9 and 40-49, progress 35 draws
     * 10-39, and it resets after 50.
     */
    private void drawSplitOpen(Canvas canvas) {
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());
        int half = (int) Math.ceil(totalSteps / 2.0f);

        if (progress <= half) {
            drawPattern(canvas, 0, progress);
            drawPattern(canvas, totalSteps - progress, totalSteps);
        } else if (progress <= (half * 2)) {
            int mProgress = progress - half;
            drawPattern(canvas, mProgress, totalSteps - mProgress);
        } else {
            reset();
        }
    }

    /**
     * Draws a colorA band centred on the screen with colorB strips on both sides; the band
     * half-width folds with progress. The cycle has four quarters of maxStep ticks, and each
     * quarter swaps in one new colour. Example: width 800 gives 100 strips and maxStep 50.
     * Progress 70 folds to step 30, so colorA covers strips 20 to 79, and it resets after 200.
     */
    private void drawColorBands(Canvas canvas) {
        int stripCount = 0;

        stripCount = (int) Math.ceil(canvas.getWidth() / cellSize);
        final int maxStep = (int) Math.ceil(stripCount / 2.0f);
        // Folds progress into 0..maxStep and back, so the band widens and then narrows.
        int step = progress % stripCount;
        if (step > maxStep) {
            step = stripCount - step;
        }

        if (progress <= maxStep) {
            if (phase != 1) {
                phase = 1;
                colorA = pickColor();
                // In the first quarter the side strips are drawn black, the same as the cleared
                // background.
                colorB = Color.BLACK;
            }
        } else if (progress <= (maxStep * 2)) {
            if (phase != 2) {
                phase = 2;
                colorB = pickDifferentColor(this.colorA);
            }
        } else if (progress <= (maxStep * 3)) {
            if (phase != 3) {
                phase = 3;
                colorA = pickDifferentColor(this.colorB);
            }
        } else if (progress <= (maxStep * 4)) {
            if (phase != 4) {
                phase = 4;
                colorB = pickDifferentColor(this.colorA);
            }
        } else {
            reset();
            return;
        }

        // The colorA band is strips [maxStep - step, maxStep + step), and the two colorB calls
        // cover the rest.
        int colorAStartStrip = maxStep - step;
        int colorAEndStrip = maxStep + step;

        drawVerticalLines(canvas, colorAStartStrip, colorAEndStrip, colorA);
        drawVerticalLines(canvas, 0, colorAStartStrip, colorB);
        drawVerticalLines(canvas, colorAEndStrip, stripCount, colorB);
    }

    /**
     * Four stages: columns fill from the left, then rows fill from the top, then columns clear
     * from the left, then rows clear from the top. Example: 800x600 gives 100 columns and 75 rows,
     * with stage ends at progress 100, 175, 275 and 350.
     */
    private void drawCornerSweep(Canvas canvas) {
        int stripCountX = (int) Math.ceil(canvas.getWidth() / cellSize);
        int stripCountY = (int) Math.ceil(canvas.getHeight() / cellSize);

        if (progress <= stripCountX) {
            // 从垂直增加到角落
            drawVerticalLines(canvas, 0, progress, imageColor);
        } else if (progress <= (stripCountX + stripCountY)) {
            // 从角落增加到水平
            drawVerticalLines(canvas, 0, stripCountX, imageColor);
            // Progress past the column count selects how many rows are shown.
            drawHorizontalLines(canvas, 0, progress - stripCountX, imageColor);
        } else if (progress <= (stripCountX * 2 + stripCountY)) {
            // 从水平增加到角落
            drawHorizontalLines(canvas, 0, stripCountY, imageColor);
            // The start index rises from 0 to stripCountX, so columns clear from the left while
            // all rows stay drawn.
            drawVerticalLines(canvas, progress - stripCountX - stripCountY, stripCountX, imageColor);
        } else if (progress <= (stripCountX * 2 + stripCountY * 2)) {
            // 从水平增加到垂直
            drawHorizontalLines(canvas,
                    progress - stripCountX * 2 - stripCountY,
                    stripCountY, imageColor);
        } else {
            reset();
        }
    }

    /**
     * Perpendicular counterpart of drawPattern: the range selects rows of lines, mirrored
     * diagonals, or grid rows instead of columns.
     */
    private void drawPatternAlt(Canvas c, int start, int steps) {
        switch (imageType) {
        case 1: // 柱形
            drawHorizontalLines(c, start, steps, imageColor);
            break;

        case 2: // 菱形
            drawDiagonalLines(c, start, steps, true);
            break;

        case 3: // 矩阵
        case 4: // 菱形
        case 5: // 圆形
        case 6: // 三角形
            drawGrid(c, -1, -1, start, steps);
            break;
        }
    }

    /**
     * Draws full-width lines every cellSize pixels, for row indices in [start, steps), with -1
     * meaning unbounded.
     */
    private void drawHorizontalLines(Canvas canvas, int start, int steps, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.f);

        for (int y = 0, i = 0; y < canvas.getHeight(); y += cellSize, i++) {
            if (((start == -1) || (i >= start)) && ((steps == -1) || (i < steps))) {
                canvas.drawLine(0, y, canvas.getWidth(), y, paint);
            }
        }
    }

    /**
     * Draws full-height lines every cellSize pixels in the given colour, for column indices in
     * [startStep, endStep), with -1 meaning unbounded.
     */
    private void drawVerticalLines(Canvas canvas, int startStep, int endStep, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.f);

        for (int x = 0, i = 0; x < canvas.getWidth(); x += cellSize, i++) {
            if (((startStep == -1) || (i >= startStep)) && ((endStep == -1) || (i < endStep))) {
                canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
            }
        }
    }

    /**
     * 逐帧 左右之字形
     */
    private void drawZigzagSweep(Canvas canvas) {
        // Zigzag columns appear from left to right, then clear from the left, and the cycle resets
        // after twice the column count.
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawZigzagGrid(canvas, 0, progress);
        } else if (progress <= (totalSteps * 2)) {
            int mProgress = progress - totalSteps;
            drawZigzagGrid(canvas, mProgress, totalSteps);
        } else {
            reset();
        }
    }
    
    private void drawSweepRight(Canvas canvas) {
        // Rows appear from the top, then clear from the top, counted on the vertical axis.
        int totalSteps = getStepCountY(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawPatternAlt(canvas, 0, progress);
        } else if (progress <= (totalSteps * 2)) {
            drawPatternAlt(canvas, progress - totalSteps, totalSteps);
        } else {
            reset();
        }
    }

    private void drawMirrorSweep(Canvas canvas) {
        // Columns appear starting from the right end, then clear from the right. Example: 50
        // columns; progress 10 draws 40-49, and progress 60 draws 0-39.
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawPattern(canvas, totalSteps - progress, totalSteps);
        } else if (progress <= (totalSteps * 2)) {
            drawPattern(canvas, 0, (totalSteps * 2) - progress);
        } else {
            reset();
        }
    }

    private void drawSweepLeft(Canvas canvas) {
        // Columns appear from the left, then clear from the left.
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawPattern(canvas, 0, progress);
        } else if (progress <= (totalSteps * 2)) {
            drawPattern(canvas, progress - totalSteps, totalSteps);
        } else {
            reset();
        }
    }

    private void drawMirrorSweepReverse(Canvas canvas) {
        // Row version of drawMirrorSweep: rows appear from the bottom and then clear from the
        // bottom.
        int totalSteps = getStepCountY(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawPatternAlt(canvas, totalSteps - progress, totalSteps);
        } else if (progress <= (totalSteps * 2)) {
            drawPatternAlt(canvas, 0, (totalSteps * 2) - progress);
        } else {
            reset();
        }
    }

    private void drawZigSweep(Canvas canvas) {
        // Four stages of totalSteps ticks: appear from the right, clear from the right, appear
        // from the left, clear from the left.
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());

        if (progress <= totalSteps) {
            drawPattern(canvas, totalSteps - progress, totalSteps);
        } else if (progress <= (totalSteps * 2)) {
            int mProgress = progress - totalSteps;
            drawPattern(canvas, 0, totalSteps - mProgress);
        } else if (progress <= (totalSteps * 3)) {
            int mProgress = progress - (totalSteps * 2);
            drawPattern(canvas, 0, mProgress);
        } else if (progress <= (totalSteps * 4)) {
            int mProgress = progress - (totalSteps * 3);
            drawPattern(canvas, mProgress, totalSteps);
        } else {
            reset();
        }
    }

    private void drawConverge(Canvas canvas) {
        // The pattern first grows outward from the middle column, then a gap opens in the middle
        // and widens to the edges. Example: 50 columns, half 25. Progress 5 draws 20-29, and
        // progress 30 draws 0-19 and 30-49.
        int totalSteps = getStepCountX(canvas.getWidth(), canvas.getHeight());
        int half = (int) Math.ceil(totalSteps / 2.0f);

        if (progress <= half) {
            drawPattern(canvas, half - progress, half + progress);
        } else if (progress <= (half * 2)) {
            int mProgress = progress - half;
            drawPattern(canvas, 0, half - mProgress);
            drawPattern(canvas, half + mProgress, totalSteps);
        } else {
            reset();
        }
    }

    private void drawFillFlash(Canvas canvas) {
        // Solid full-canvas fill in imageColor, reset once progress passes 16.
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        if (progress > 16) {
            reset();
        }
    }

    /**
     * Draws up to 256 bars, each 4px wide, every tileSize px, centred vertically. The first frame
     * gives each bar a random height and sign. Every tick adds 1, so positive bars grow and
     * negative bars shrink in magnitude; a bar that passes the canvas height turns negative.
     */
    private void drawBars(Canvas canvas) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < barHeights.length; i++) {
            if (!barsInit) {
                // The cast to short holds heights only below 32768.
                barHeights[i] = (short) (Math.random() * canvas.getHeight());
                int positive = Math.random() > 0.5 ? 1 : -1;
                barHeights[i] *= positive;
            }

            final short absHeight = (short) Math.abs(barHeights[i]);
            float left = i * tileSize;
            float right = left + 4;
            // Integer division centres the bar vertically.
            float top = (canvas.getHeight() - absHeight) / 2;
            float bottom = top + absHeight;

            // Bars past the right edge are neither drawn nor updated.
            if (left > canvas.getWidth()) {
                break;
            }

            canvas.drawRect(left, top, right, bottom, paint);

            barHeights[i] += 1;
            if (barHeights[i] > canvas.getHeight()) {
                barHeights[i] = (short) -barHeights[i];
            }
        }
        barsInit = true;

        if (progress > 64) {
            reset();
            // Cleared after reset so that the next run of this effect draws new random heights.
            barsInit = false;
        }
    }

    private void drawCrosshair(Canvas canvas) {
        // Seeds position and direction only on a frame drawn at progress 0; every other tick moves
        // one pixel per axis and bounces at the edges.
        if (progress == 0) {
            initMotion(canvas.getWidth(), canvas.getHeight());
        } else {
            if (dirX > 0) {
                moveX++;
                if (moveX >= canvas.getWidth()) {
                    dirX = -1;
                }
            } else {
                moveX--;
                if (moveX <= 0) {
                    dirX = 1;
                }
            }

            if (dirY > 0) {
                moveY++;
                if (moveY >= canvas.getHeight()) {
                    dirY = -1;
                }
            } else {
                moveY--;
                if (moveY <= 0) {
                    dirY = 1;
                }
            }
        }

        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.f);

        // One vertical and one horizontal line through the current point.
        canvas.drawLine(moveX, 0, moveX, canvas.getHeight(), paint);
        canvas.drawLine(0, moveY, canvas.getWidth(), moveY, paint);

        if (progress > 64) {
            reset();
        }
    }

    public Bitmap render() {
        if (srcBitmap == null) {
            Log.w("BgDrawer", "onDraw::Illegal state, Src bitmap is null!");
            return null;
        }

        // Returns null when no bitmap exists yet, that is, before updateData or after a failed
        // allocation; while the tick is unchanged it returns the cached result without drawing.
        final boolean updated = updateProgress();
        if (!updated && outBitmap != null) {
            // 进度没有更新，则不绘制新的图形
            return outBitmap;
        }

        // 清黑画布
        srcBitmap.eraseColor(Color.BLACK);

        // 绘制新的图形
        canvas.save();
        // save and restore around the effect keep any transform an effect leaves from carrying
        // into the next frame.
        drawEffect(canvas);
        canvas.restore();

        // 根据显示尺寸缩放图形
        outBitmap = HScale.scaleBitmapBy(srcBitmap, scale, Color.BLACK);
        // The scaled result is cached for frames whose tick does not change.
        return outBitmap;
    }

    /**
     * 更新显示的数据
     *
     * @param background
     *            相关数据
     * @param cWidth
     *            画布宽度
     * @param cHeight
     *            画布高度
     * @param scale
     *            缩放比例，
     */
    public void updateData(Background background, int cWidth, int cHeight, float scale, int theme) {
        // Copies the settings and recreates the bitmap only when the size changes. cWidth and
        // cHeight are the unscaled drawing size, and scale is rounded to the nearest integer.
        this.scale = (int) (scale + 0.5f);
        this.colorMode = theme;
        this.effectType = background.effects;
        this.speed = background.speed;
        this.imageType = background.image;
        this.imageColor = background.imageColor;

        // A setting of 0 means random, and reset fills it in; the flags must be set before reset
        // runs.
        randomEffect = (effectType == 0);
        randomImage = (imageType == 0);
        randomColor = (imageColor == 0);

        reset();

        Log.d("BgDrawer", "onUpdateData::width: " + cWidth + ", height: " + cHeight);
        // 重置画布
        if ((srcBitmap == null) || (srcBitmap.getWidth() != cWidth) || (srcBitmap.getHeight() != cHeight)) {
            // 创建新的画布
            try {
                // Any Throwable from allocation, such as an OutOfMemoryError, leaves srcBitmap
                // null, so render then returns null.
                srcBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                srcBitmap = null;
            }
            if (srcBitmap != null) {
                // Binds the shared canvas so every draw routine writes into srcBitmap.
                canvas.setBitmap(srcBitmap);
            }
        }
    }
}
