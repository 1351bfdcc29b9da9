/*
 * Horizontal seek bar that draws a light track, a darker filled part up to the current position,
 * and a round dot. The track is inset by half the view's height at each end so the dot fits.
 * updateBounds derives the geometry from the view size, updatePosition maps progress to a pixel
 * position, and dragging maps the position back to progress with updateProgressFromPosition. A
 * drag must start near the dot; it then moves the dot by the finger's horizontal movement, clamps
 * it to the track, and notifies the listener when the rounded progress changes.
 */
package cn.fenvinor.hdscapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class HDSeekBar extends View {
    private Paint paint;
    private RectF rect;

    private int topBound;
    private int bottomBound;
    private int leftBound;
    private int rightBound;
    private int dotRadius;

    private int lightColor;
    private int darkColor;
    private int dotColor;

    private int maxValue;
    private int minValue;
    /**
     * progress is in value units between minValue and maxValue, while position is the dot centre's
     * x in pixels.
     */
    private int progress;
    private int position;
    private boolean dragging;
    /**
     * Holds the x of the previous touch event, so each move applies only the change since then.
     */
    private float lastTouchX;

    private OnProgressChangeListener progressListener;

    public HDSeekBar(Context context) {
        super(context);

        paint = new Paint();
        rect = new RectF();

        lightColor = 0xfff2f2f2;
        darkColor = 0x660099ff;
        dotColor = 0xff0099ff;

        progress = 50;
        maxValue = 100;
        minValue = 0;

        initPaintDefaults();
    }

    public HDSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        rect = new RectF();

        lightColor = 0xfff2f2f2;
        darkColor = 0x660099ff;
        dotColor = 0xff0099ff;

        progress = 50;
        maxValue = 100;
        minValue = 0;

        initPaintDefaults();

    }


    /**
     * Maps the dot's x back onto the value range. Example: width 500, height 100 and range 0 to
     * 100 give (250 - 50) / 400 = 0.5 for position 250, so progress is 50. The + 0.5f rounds to
     * the nearest integer.
     */
    private void updateProgressFromPosition() {
        int height = getHeight();
        float percent = (float) (position - height / 2) / (getWidth() - height);

        int newProgress = (int) (percent * (maxValue - minValue) + minValue + 0.5f);
        // The listener is called only when the result differs from the progress field. This method
        // then stores the result in that field.
        if (newProgress != progress) {
            progress = newProgress;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, newProgress);
            }
        }
    }

    /**
     * Example for height 100: the track is 25 px tall, running from y 37 to 62, the dot radius is
     * 40, and the ends sit at x 50 and width - 50. The method returns true if any value changed,
     * so the caller can recompute the dot position.
     */
    private boolean updateBounds(int width, int height) {
        int newLeft = height / 2;
        int newRight = width - height / 2;
        int pixelHeight = (int) (height * 0.25f + 0.5f);
        int newTop = (height - pixelHeight) / 2;
        int newBottom = (height + pixelHeight) / 2;
        int newDotRadius = (int) (height * 0.40f + 0.5f);

        boolean sizeChange = false;
        if (newLeft != leftBound) {
            leftBound = newLeft;
            sizeChange = true;
        }
        if (newRight != rightBound) {
            rightBound = newRight;
            sizeChange = true;
        }
        if (newTop != topBound) {
            topBound = newTop;
            sizeChange = true;
        }
        if (newBottom != bottomBound) {
            bottomBound = newBottom;
            sizeChange = true;
        }
        if (newDotRadius != dotRadius) {
            dotRadius = newDotRadius;
            sizeChange = true;
        }
        return sizeChange;
    }

    private void initPaintDefaults() {
        getResources().getDisplayMetrics();
    }

    /**
     * Example: progress 50 in 0 to 100 with bounds 50 and 450 gives 0.5 * 400 + 50 = 250.
     */
    private void updatePosition() {
        float percent = (float) (progress - minValue) / (maxValue - minValue);
        position = (int) (percent * (rightBound - leftBound)) + leftBound;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds are checked again against the canvas size, so the dot is repositioned if that
        // size differs from what onSizeChanged saw.
        if (updateBounds(canvas.getWidth(), canvas.getHeight())) {
            Log.d("HDSeekBar", "onDraw::size changed!");
            updatePosition();
        }

        rect.set(leftBound, topBound, rightBound, bottomBound);
        paint.setColor(lightColor);
        canvas.drawRect(rect, paint);

        rect.set(leftBound, topBound, position, bottomBound);
        paint.setColor(darkColor);
        canvas.drawRect(rect, paint);

        paint.setColor(dotColor);
        // The dot is centred vertically on the view, not on the track rectangle.
        canvas.drawCircle(position, canvas.getHeight() / 2, dotRadius, paint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBounds(w, h);
        updatePosition();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        final float x = event.getX();
        event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the x coordinate is tested: a press within 1.5 dot radii of the dot's
                // centre starts a drag. With radius 40 that means within 60 px.
                if (x < position + 1.5f * dotRadius && x > position - 1.5f * dotRadius) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                // The dot moves by the finger's delta rather than jumping to x, so it keeps its
                // offset from the finger. It is then clamped to the track ends.
                position += (x - lastTouchX);
                if (position < leftBound) {
                    position = leftBound;
                }
                if (position > rightBound) {
                    position = rightBound;
                }
                updateProgressFromPosition();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        // Recorded for every event, including the press, so the first move measures its delta from
        // the press point.
        lastTouchX = x;
        invalidate();

        // Returning true for every action keeps the rest of the gesture coming to this view even
        // when no drag started.
        return true;
    }


    public void setDarkColor(int color) {
        darkColor = color;
    }

    public void setDotColor(int color) {
        dotColor = color;
    }


    public void setLightColor(int color) {
        lightColor = color;
    }

    /**
     * Changing the range does not move the dot; the new range takes effect at the next setProgress
     * or size change.
     */
    public void setMaxValue(int value) {
        maxValue = value;
    }

    public void setMinValue(int value) {
        minValue = value;
    }


    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     * The value is not clamped to the range. Unlike dragging, this calls the listener even when
     * the value is unchanged.
     */
    public void setProgress(int newProgress) {
        progress = newProgress;
        updatePosition();
        if (progressListener != null) {
            progressListener.onProgressChanged(this, newProgress);
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(HDSeekBar view, int progress);
    }
}
