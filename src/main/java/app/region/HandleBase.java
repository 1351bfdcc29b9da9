/*
 * Base for the on-canvas overlays of area views. It holds the container size, margin, drawing
 * offset and a shared Paint, plus helpers for dashed edges and round or square handle markers.
 * Subclasses cache their bounds in updateBounds and draw them shifted by offsetX and offsetY.
 */
package app.region;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

public abstract class HandleBase{
    protected float maxWidth;
    protected float maxHeight;
    protected float margin;
    protected float offsetX;
    protected float offsetY;
    /**
     * Shared by every draw helper. Each helper sets its own color, so no helper relies on a color
     * left by an earlier call.
     */
    protected Paint paint;

    public HandleBase() {
        paint = new Paint();
    }

    /**
     * Both setOffset and setMaxSize call updateBounds, so subclasses re-read and re-clamp their
     * bounds. setMargin does not, so a new margin only takes effect at the next setMaxSize or
     * setOffset.
     */
    public void setOffset(float x, float y){
        offsetX = x;
        offsetY = y;
        updateBounds();
    }

    public void setMaxSize(float width, float height){
        maxWidth = width;
        maxHeight = height;
        updateBounds();
    }

    public void setMargin(float v){
        margin = v;
    }

    public void onScaleChanged(float scale){

    }

    public abstract void updateBounds();

    public abstract void draw(Canvas canvas);

    protected float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1)
                + (y2 - y1) * (y2 - y1));
    }

    /**
     * Draws 12-unit dashes separated by 8-unit gaps from x1 toward x2 and trims the last dash.
     * Example: length 50 gives dashes over 0-12, 20-32 and 40-50.
     */
    private void drawHorizontalDashes (Canvas canvas, float x1, float x2, float y) {

        float dashLength = 12;  // 虚线的长度
        float tickLength = 8;  // 每个虚线的间隔
        float length = Math.abs(x2 - x1);
        for(float i=0;i<length;i+=dashLength+tickLength){
            float stop = i+dashLength;
            if(stop > length) stop = length;
            if(x1 < x2){
                canvas.drawLine(x1 + i, y, x1 + stop, y, paint);
            }else{
                canvas.drawLine(x1 - i, y, x1 - stop, y, paint);
            }

        }
    }

    private void drawVerticalDashes (Canvas canvas, float y1, float y2, float x) {
        float dashLength = 12;  // 虚线的长度
        float tickLength = 8;  // 每个虚线的间隔
        float length = Math.abs(y2 - y1);
        for(float i=0;i<length;i+=dashLength+tickLength){
            float stop = i+dashLength;
            if(stop > length) stop = length;
            if(y1 < y2){
                canvas.drawLine(x, y1 + i, x, y1 + stop, paint);
            }else{
                canvas.drawLine(x, y1 - i, x, y1 - stop, paint);
            }
        }
    }

    /**
     * Only axis-aligned edges are drawn; a segment where neither coordinate pair matches draws
     * nothing.
     */
    protected void drawEdge(Canvas canvas, float x1, float y1, float x2, float y2){
        paint.setAntiAlias(true);
        paint.setColor(0xFF00CCFF);
        paint.setStrokeWidth(3);
        if(y1 == y2){
            drawHorizontalDashes(canvas,x1,x2,y1);
        }else if(x1 == x2){
            drawVerticalDashes(canvas,y1,y2,x1);
        }
    }


    protected void drawCornerHandle(Canvas canvas, float x, float y){
        paint.setAntiAlias(true);
        float radius = 20;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(0xFF3399FF);
        canvas.drawCircle(x, y, (float) (radius * 0.8), paint);
    }

    /**
     * Draws a square handle: a white 36-unit square with a blue one inside at about 0.8 of its
     * size, like the corner handle. The squares are rounded on API 21 and above, where the float
     * drawRoundRect overload exists.
     */
    protected void drawCenterHandle(Canvas canvas, float x, float y){
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawRoundRect(x - 18, y - 18, x + 18,
                    y + 18, 3, 3, paint);
            paint.setColor(0xFF3399FF);
            canvas.drawRoundRect(x - 14.400001f, y - 14.400001f, x + 14.400001f,
                    y + 14.400001f, 3, 3, paint);
        } else {
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(x - 18, y - 18, x + 18, y + 18, paint);
            paint.setColor(0xFF3399FF);
            canvas.drawRect(x - 14.400001f, y - 14.400001f, x + 14.400001f, y + 14.400001f,
                    paint);
        }
    }

}
