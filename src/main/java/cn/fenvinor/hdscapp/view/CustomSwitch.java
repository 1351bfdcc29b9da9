/*
 * A switch view keeps one checked flag. Taps go through toggle, which flips the flag, redraws and
 * calls the listener, while setChecked stores and redraws without calling it. The size defaults to
 * 48 by 28 dp, and the drawing fills whatever size the layout gives.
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

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and tells the
 * listener; setChecked only shows the state, so screens can fill it in before they are ready.
 */
public class CustomSwitch extends View {

    private static final int COLOR_ON = Color.parseColor("#2F80ED");
    private static final int COLOR_OFF = Color.parseColor("#C8C8C8");
    private static final int COLOR_DISABLED = Color.parseColor("#E6E6E6");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CustomSwitch(Context context) {
        this(context, null);
    }

    public CustomSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    private void toggle() {
        setChecked(!checked);
        if (listener != null) {
            // The listener gets the new state, because setChecked has already stored it.
            listener.onSwitchChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the same value as isChecked.
     */
    public boolean isSwitchOn() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 48 by 28 dp default unless the parent's measure spec fixes or caps
        // the size.
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        float radius = height / 2f;
        track.set(0, 0, width, height);
        // The disabled colour takes precedence over both checked colours.
        paint.setColor(!isEnabled() ? COLOR_DISABLED : (checked ? COLOR_ON : COLOR_OFF));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb is a circle of the track's half-height, pulled in by 3 px so a rim of track
        // colour shows. It sits at the right end when checked and at the left end when not. For a
        // 96 by 56 px view, the radius is 28, the centre is at x 68 or 28, and the thumb radius is
        // 25.
        float cx = checked ? width - radius : radius;
        canvas.drawCircle(cx, radius, radius - 3, paint);
    }

    public interface OnCheckedChangeListener {
        void onSwitchChanged(CustomSwitch customSwitch, boolean isChecked);
    }
}
