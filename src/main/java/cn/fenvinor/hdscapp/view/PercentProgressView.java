/*
 * Circular progress ring drawn as a round-capped arc that starts at the top and sweeps clockwise.
 * setProgress stores the clamped fraction as a percentage, and onDraw converts that to degrees.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PercentProgressView extends View {

    private Paint arcPaint;
    private int strokeWidth;
    private RectF arcRect;
    private float progress;

    public PercentProgressView(Context context) {
        this(context, null);
    }

    public PercentProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 3dp converted to pixels and rounded to the nearest whole pixel.
        strokeWidth = (int) (3.0f * context.getResources().getDisplayMetrics().density + 0.5f);

        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.parseColor("#FF3399FF"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();
    }

    /**
     * The input is clamped to 0.1 to 1.0 and stored as 10 to 100. For example, 0.5 is stored as
     * 50, and 0.02 is raised to 0.1 and stored as 10.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress < 0.1) {
            this.progress = 0.1f;
        }
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        this.progress = this.progress * 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // The stroke is centered on the arc path, so insetting the rectangle by the stroke width
        // keeps the stroke inside the view bounds.
        arcRect.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        canvas.drawColor(Color.TRANSPARENT);
        // -90 degrees is the top of the circle. The sweep is the percentage times 3.6, so 50 gives
        // 180 degrees and 100 gives a full circle.
        canvas.drawArc(arcRect, -90, progress * 3.6f, false, arcPaint);
    }

}
