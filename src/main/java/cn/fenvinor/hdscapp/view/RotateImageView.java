/*
 * Turns a spin animation on or off for one image view.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that spins about its centre while animating is on, as a busy indicator.
 */
public class RotateImageView extends AppCompatImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            // The pivot is at half the view's own width and height, so the image turns about its
            // centre. Each call with true builds a new animation that replaces the running one.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn per second, repeated forever, at constant speed so it does not slow at
            // the end of each turn.
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        } else {
            // Stops the spin, and the image is drawn unrotated again.
            clearAnimation();
        }
    }
}
