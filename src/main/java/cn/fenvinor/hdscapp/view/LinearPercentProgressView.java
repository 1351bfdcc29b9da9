/*
 * Progress overlay with a translucent background, a centered percentage label and a filled bar
 * along its bottom edge. setProgress clamps the value, builds the label and measures it once, and
 * onDraw reuses those bounds. Before the first setProgress call there is no label and the bar has
 * zero width.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class LinearPercentProgressView extends View {

    private float progress;
    private String text;
    private Paint textPaint;
    private Rect textBounds;
    private Paint barPaint;
    private RectF barRect;
    private int barHeight;

    public LinearPercentProgressView(Context context) {
        this(context, null);
    }

    public LinearPercentProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearPercentProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#B2000000"));
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dp = displayMetrics.density;
        float sp = displayMetrics.scaledDensity;

        // 5dp is converted to pixels with +0.5 and truncation, so at density 2.0 the result is
        // 10.5 truncated to 10.
        barHeight = (int) (5.0f * dp + 0.5f);

        barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#FF3399FF"));
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeJoin(Paint.Join.MITER);
        barPaint.setStrokeCap(Paint.Cap.BUTT);

        textPaint = new Paint();
        textPaint.setTextSize(13 * sp);
        textPaint.setColor(Color.WHITE);

        barRect = new RectF();
        textBounds = new Rect();
    }

    /**
     * The input is a fraction clamped to 0.1 to 1.0, so the bar never looks empty. The label
     * truncates rather than rounds: 0.456 becomes 45%, and 0.03 is raised to 0.1 and shown as 10%.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        this.progress = progress;
        if (this.progress < 0.1) {
            this.progress = 0.1f;
        }
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        this.text = String.valueOf((int) (this.progress * 100)) + "%";

        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        if (text != null) {
            // The label is centered horizontally. The y value is the text baseline, placed so the
            // measured text box sits centered vertically, and integer division drops any half
            // pixel.
            canvas.drawText(text, (width - textBounds.width()) / 2, (height + textBounds.height()) / 2, textPaint);
        }
        // The bar fills the bottom barHeight pixels and grows from left to right. For example,
        // width 300 and progress 0.5 fill it to x 150.
        barRect.set(0, height - barHeight, width * progress, height);
        canvas.drawRect(barRect, barPaint);
    }
}
