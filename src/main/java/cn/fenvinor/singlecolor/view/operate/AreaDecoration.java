/*
 * Base for overlays drawn on top of an operation area: it stores the container size, a drawing
 * offset, a border inset and a scale, and owns one Paint shared by all drawing helpers. Subclasses
 * keep a cached rectangle that they rebuild in onRectUpdated, which setOffset and setContainerSize
 * call right after storing their values. The helpers draw circular and square handle markers and
 * axis-aligned dashed lines, and compute point distances. Each helper sets the Paint color it
 * needs before drawing.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

/**
 * 操作区域的界面层装饰类
 */
abstract public class AreaDecoration {
    /**
     * One Paint reused by every helper; the color, anti-alias and stroke width left by one call
     * carry over to the next, so each helper sets the color it draws with.
     */
    protected Paint mPaint;
    protected float mContainerW;
    protected float mContainerH;
    /**
     * Added to the cached edges only when hit-testing and drawing, so subclasses keep their edges
     * in container coordinates.
     */
    protected float mXOffset;
    protected float mYOffset;
    protected float mBorderSize;

    protected float mScale;

    public AreaDecoration() {
        mPaint = new Paint();
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Does not call onRectUpdated, so a new border only takes effect at the next setOffset or
     * setContainerSize.
     */
    public void setBorderSize(float size) {
        mBorderSize = size;
    }

    // 设置当前的偏移位置
    public void setOffset(float xOffset, float yOffset) {
        this.mXOffset = xOffset;
        this.mYOffset = yOffset;
        onRectUpdated();
    }

    // 设置容器大小
    public void setContainerSize(float w, float h) {
        this.mContainerW = w;
        this.mContainerH = h;
        onRectUpdated();
    }

    // 偏移或容器大小变化时更新区域位置
    abstract public void onRectUpdated();

    // 绘图操作
    abstract public void onDraw(Canvas canvas);

    protected void drawCirclePoint(Canvas canvas, float x, float y) {
        mPaint.setAntiAlias(true);
        // White disc of radius 20 under a blue disc of radius 16, leaving a 4-pixel white ring.
        float radius = 20.0f;

        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, mPaint);

        mPaint.setColor(0xff3399ff);
        canvas.drawCircle(x, y, (float) (radius * 0.8), mPaint);
    }

    protected void drawRectPoint(Canvas canvas, float x, float y) {
        mPaint.setAntiAlias(true);
        float radius = 20.0f;

        // The drawRoundRect overload taking four float edges needs API 21, so older devices get
        // square corners; the outer half-side is 18 and the inner one 14.4.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(x - radius * 0.9f, y - radius * 0.9f, x + radius * 0.9f,
                    y + radius * 0.9f, 3, 3, mPaint);

            mPaint.setColor(0xff3399ff);
            canvas.drawRoundRect(x - radius * 0.72f, y - radius * 0.72f,
                    x + radius * 0.72f, y + radius * 0.72f,
                    3, 3, mPaint);
        } else {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(x - radius * 0.9f, y - radius * 0.9f,
                    x + radius * 0.9f, y + radius * 0.9f, mPaint);

            mPaint.setColor(0xff3399ff);
            canvas.drawRect(x - radius * 0.72f, y - radius * 0.72f,
                    x + radius * 0.72f, y + radius * 0.72f, mPaint);
        }
    }

    protected void drawDashLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff00ccff);
        mPaint.setStrokeWidth(3);
        // Only horizontal or vertical segments are drawn; any other pair of points draws nothing.
        if (y1 == y2) {
            drawHorizontalDashLine(canvas, x1, x2, y1);
        } else if (x1 == x2) {
            drawVerticalDashLine(canvas, y1, y2, x1);
        }
    }

    private void drawHorizontalDashLine(Canvas canvas, float x1, float x2, float y) {
        float lineWidth = 12;
        float spaceWidth = 8;

        float totalSize = Math.abs(x2 - x1);

        float nextPos;
        // Dashes of 12 with gaps of 8 are measured from x1 toward x2 in either direction, and the
        // last dash is cut at the end: a length of 50 gives dashes 0–12, 20–32 and 40–50, and a
        // zero length draws nothing.
        for (float x = 0; x < totalSize; x = nextPos) {
            nextPos = x + lineWidth;
            if (nextPos > totalSize) {
                nextPos = totalSize;
            }
            if (x1 < x2) {
                canvas.drawLine(x1 + x, y, x1 + nextPos, y, mPaint);
            } else {
                canvas.drawLine(x1 - x, y, x1 - nextPos, y, mPaint);
            }
            nextPos += spaceWidth;
        }
    }

    private void drawVerticalDashLine(Canvas canvas, float y1, float y2, float x) {
        float lineWidth = 12;
        float spaceWidth = 8;

        float totalSize = Math.abs(y2 - y1);

        float nextPos;
        // Same dash pattern as the horizontal case, stepped from y1 toward y2.
        for (float y = 0; y < totalSize; y = nextPos) {
            nextPos = y + lineWidth;
            if (nextPos > totalSize) {
                nextPos = totalSize;
            }
            if (y1 < y2) {
                canvas.drawLine(x, y1 + y, x, y1 + nextPos, mPaint);
            } else {
                canvas.drawLine(x, y1 - y, x, y1 - nextPos, mPaint);
            }
            nextPos += spaceWidth;
        }
    }

    protected float distanceOf(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
