/*
 * GuideBuilder assembles a full-window overlay by writing straight into one mask instance, and
 * show attaches that mask to the activity's decor view. Each layout pass turns the target's window
 * position into a hole rectangle and places the guide view beside it according to the position.
 * Each draw fills the background colour and erases the hole. Every touch on the mask is consumed,
 * so views beneath it get none while it shows.
 */
package cn.fenvinor.hdscapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the whole window with a hole around one target view and a guide view (a hint
 * and a button) beside it. It is put up with show and taken down with hide; taking it down tells
 * the dismiss listener once. A cancelable mask also goes away on a tap outside the guide view.
 */
public class GuideMaskView extends FrameLayout {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private View targetView;
    private View guideView;
    private GuidePosition position = GuidePosition.BOTTOM;
    private GuideShape shape = GuideShape.RECTANGULAR;
    private int bgColor = Color.parseColor("#99000000");
    private boolean cancelable;
    private boolean showing;
    private OnDismissListener dismissListener;

    private GuideMaskView(Context context) {
        super(context);
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // The CLEAR paint needs the view drawn into its own layer; erasing there makes the hole
        // transparent to the window below.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setClickable(true);
    }

    private static Activity findActivity(Context context) {
        // Walks down the chain of wrapped contexts until an Activity appears; a context with no
        // activity behind it gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            // Without an activity there is no window to cover, so the mask stays detached and
            // showing stays false.
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A guide view that already has a parent is not added again, and that includes this mask
        // from an earlier show.
        if (guideView != null && guideView.getParent() == null) {
            addView(guideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        // Cleared before the listener runs, so a listener that calls hide again returns at once
        // and gets no second call.
        showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inGuide = guideView != null && guideView.getParent() == this
                && event.getX() >= guideView.getLeft() && event.getX() < guideView.getRight()
                && event.getY() >= guideView.getTop() && event.getY() < guideView.getBottom();
        if (cancelable && event.getAction() == MotionEvent.ACTION_UP && !inGuide) {
            hide();
        }
        // Returns true for every event, which swallows touches meant for views under the mask.
        return true;
    }

    private void measureHole() {
        if (targetView == null) {
            hole.setEmpty();
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the mask's own window position turns the target's window position into mask
        // coordinates. A target at (100, 300) in a mask at (0, 0) gives a hole with left 100 and
        // top 300.
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        hole.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measureHole();
        if (guideView == null || guideView.getParent() != this) {
            return;
        }
        int width = guideView.getMeasuredWidth();
        int height = guideView.getMeasuredHeight();
        // Centres the guide on the hole and clamps it into the mask. A hole centre of 50, guide
        // width of 200 and mask width of 1080 give 50 − 100 = −50, which is clamped to 0. A guide
        // wider than the mask also ends at 0.
        int x = (int) Math.max(0, Math.min(hole.centerX() - width / 2f, getWidth() - width));
        int y;
        switch (position) {
            case TOP:
            case TOP_CENTER:
                // Places the guide above the hole, raised no higher than the mask's top edge.
                y = (int) Math.max(0, hole.top - height);
                break;
            case LEFT:
                x = (int) Math.max(0, hole.left - width);
                y = (int) hole.top;
                break;
            case RIGHT:
                // Places the guide right of the hole, top-aligned, with no clamp on the right
                // edge.
                x = (int) hole.right;
                y = (int) hole.top;
                break;
            case BOTTOM:
            default:
                y = (int) hole.bottom;
                break;
        }
        guideView.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // With no target, or a target of zero size, only the dimming is drawn.
        if (hole.isEmpty()) {
            return;
        }
        if (shape == GuideShape.CIRCULAR) {
            // The circle's diameter is the hole's longer side, so a 200 by 80 hole gives radius
            // 100.
            float radius = Math.max(hole.width(), hole.height()) / 2f;
            canvas.drawCircle(hole.centerX(), hole.centerY(), radius, clearPaint);
        } else {
            canvas.drawRect(hole, clearPaint);
        }
    }

    public enum GuidePosition {
        LEFT, TOP, TOP_CENTER, RIGHT, BOTTOM
    }

    public enum GuideShape {
        RECTANGULAR, CIRCULAR
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /** Puts a GuideMaskView together. */
    public static class GuideBuilder {

        private final GuideMaskView mask;

        private GuideBuilder(Context context) {
            mask = new GuideMaskView(context);
        }

        public static GuideBuilder newInstance(Context context) {
            return new GuideBuilder(context);
        }

        public GuideBuilder setTargetView(View targetView) {
            mask.targetView = targetView;
            return this;
        }

        public GuideBuilder setCustomGuideView(View guideView) {
            mask.guideView = guideView;
            return this;
        }

        public GuideBuilder setDirection(GuidePosition position) {
            mask.position = position;
            return this;
        }

        public GuideBuilder setShape(GuideShape shape) {
            mask.shape = shape;
            return this;
        }

        public GuideBuilder setBgColor(int color) {
            mask.bgColor = color;
            return this;
        }

        public GuideBuilder setCancelable(boolean cancelable) {
            mask.cancelable = cancelable;
            return this;
        }

        public GuideBuilder setOnDismissListener(OnDismissListener listener) {
            mask.dismissListener = listener;
            return this;
        }

        /**
         * Returns the one mask this builder has been writing to, so calling build twice gives the
         * same view.
         */
        public GuideMaskView build() {
            return mask;
        }
    }
}
