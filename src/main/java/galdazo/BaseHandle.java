/*
 * Supplies the shared drawing kit and layout inputs for handle overlays painted on a Canvas.
 * Subclasses keep their bounds in unshifted coordinates and add offsetX and offsetY when drawing,
 * while margin and the max size bound where those bounds may go. drawEdge draws through the two
 * private dash helpers, and drawCornerHandle and drawMidHandle draw the grab points, all through
 * one shared Paint whose color each primitive sets before use. setMaxSize and setOffset rerun the
 * subclass's updateBounds, but setMargin only stores the value, so a new margin takes effect at
 * the next updateBounds.
 */
package galdazo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

public abstract class BaseHandle {

    protected float offsetX;                      // 偏移的X坐标
    protected float offsetY;                      // 偏移的Y坐标


    protected float maxWidth;                    // 最大宽度
    protected float maxHeight;                   // 最大高度

    protected float margin;                      // 和边的边缘线间距

    /**
     * One Paint is reused by every draw call, so antialiasing stays on and the stroke width stays
     * at 3 once drawEdge has run.
     */
    protected Paint paint = new Paint();



    /**
     * 根据起始横坐标，X坐标，绘制水平虚框
     * @param canvas
     * @param startX 起始横坐标
     * @param endX   结束横坐标
     * @param y Y坐标
     */
    private void drawHorizontalDashes(Canvas canvas, float startX, float endX, float y) {
        float spaceLength = 8;
        float dotLength = 12;

        // Dashes are 12 long with 8-long gaps, laid from startX toward endX, and the last dash is
        // cut at the end: for startX 0 and endX 50 this draws 0 to 12, 20 to 32 and 40 to 50, then
        // start reaches 60 and stops. Equal ends give max 0 and draw nothing.
        float max = Math.abs(endX - startX);
        float start = 0, end;

        while (start < max) {
            end = start + dotLength;
            end = end > max ? max : end;

            // The direction is chosen per dash, so the first dash always starts flush at startX
            // even when the line runs leftward.
            if (startX < endX) {
                canvas.drawLine(startX + start, y, startX + end, y, paint);
            } else {
                canvas.drawLine(startX - start, y, startX - end, y, paint);
            }
            start += spaceLength + dotLength;
        }
    }

    /**
     * 根据起始点绘制垂直虚框
     * @param canvas
     * @param startY
     * @param endY
     * @param x
     */
    private void drawVerticalDashes(Canvas canvas, float startY, float endY, float x) {
        float spaceLength = 8;
        float dotLength = 12;

        // Same 12-on, 8-off pattern as the horizontal helper, laid from startY toward endY at a
        // fixed x.
        float max = Math.abs(endY - startY);
        float start = 0, end;

        while (start < max) {
            end = start + dotLength;
            end = end > max ? max : end;

            if (startY < endY) {
                canvas.drawLine(x, startY + start, x, startY + end, paint);
            } else {
                canvas.drawLine(x, startY - start, x, startY - end, paint);
            }
            start += spaceLength + dotLength;
        }
    }


    /**
     * 距离计算
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    protected float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     *
     * @param canvas
     * @param x 拖拽点X坐标
     * @param y 拖拽点Y坐标
     */
    protected void drawCornerHandle(Canvas canvas, float x, float y) {
        float outerRadius = 20;
        // The inner radius is 16, so a white ring 4 wide shows around the blue dot; both circles
        // use the Paint's current style.
        float innerRadius = (float) (outerRadius * 0.8);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, outerRadius, paint);

        paint.setColor(0xff3399ff);
        canvas.drawCircle(x, y, innerRadius, paint);
    }


    /**
     * @param canvas
     * @param startX  绘制起始点的X坐标
     * @param startY  绘制起始点的Y坐标
     * @param endX    绘制结束点的X坐标
     * @param endY    绘制结束点的Y坐标
     */
    protected void drawEdge(Canvas canvas, float startX, float startY, float endX, float endY) {
        paint.setAntiAlias(true);
        paint.setColor(0xff00ccff);
        paint.setStrokeWidth(3);
        // Only axis-aligned edges are drawn. The horizontal test comes first, so a zero-length
        // edge goes to the horizontal helper and draws nothing, and a diagonal edge matches
        // neither branch and draws nothing.
        if (startY == endY) {
            drawHorizontalDashes(canvas, startX, endX, startY);
        } else if (startX == endX) {
            drawVerticalDashes(canvas, startY, endY, startX);
        }
    }


    /**
     * 根据X坐标和Y坐标生成要绘画的小方块
     * @param canvas
     * @param x 小方块的X
     * @param y 小方块的Y
     */
    protected void drawMidHandle(Canvas canvas, float x, float y) {
        float outerLength = 36;
        // The inner square is 28.8 wide, which leaves a white border of 3.6 on each side of the
        // blue square.
        float innerLength = outerLength * 0.8f;

        paint.setAntiAlias(true);
        // The drawRoundRect overload that takes plain float bounds exists only from API 21, so
        // older devices get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(x - outerLength / 2, y - outerLength / 2, x + outerLength / 2, y + outerLength / 2, 3, 3, paint);
            paint.setColor(0xff3399ff);
            canvas.drawRoundRect(x - innerLength / 2, y - innerLength / 2, x + innerLength / 2, y + innerLength / 2, 3, 3, paint);

        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(x - outerLength / 2, y - outerLength / 2, x + outerLength / 2, y + outerLength / 2, paint);
            paint.setColor(0xff3399ff);
            canvas.drawRect(x - innerLength / 2, y - innerLength / 2, x + innerLength / 2, y + innerLength / 2, paint);
        }
    }

    /**
     * 设置间隔
     * @param margin
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * 设置最大宽高
     * @param width
     * @param height
     */
    public void setMaxSize(float width, float height) {
        this.maxWidth = width;
        this.maxHeight = height;
        // Re-reads the bounds right away so the subclass rebuilds them against the new limits.
        updateBounds();
    }

    /**
     * 设置偏移距离
     * @param x
     * @param y
     */
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        updateBounds();
    }

    /**
     * 构建边界
     */
    public abstract void updateBounds();

    /**
     * 具体点的绘制
     * @param canvas
     */
    public abstract void draw(Canvas canvas);

    public void setSpacing(float spacing) {
    }

}
