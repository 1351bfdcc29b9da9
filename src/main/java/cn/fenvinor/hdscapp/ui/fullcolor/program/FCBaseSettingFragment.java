/*
 * Base for setting fragments that share a Handler, a per-instance random id, a settings delegate
 * and the screen width. onCreate reads the display width in pixels, and slideViews uses that width
 * to place two views one screen apart. slideViews runs two 200 ms ObjectAnimators on the views' x
 * values. A delayed handler post then snaps both views to their end positions and hides the one
 * that left. getSafeContext and the empty onVisibilityChanged hook are there for subclasses.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import delegate.FCSettingDelegate;

import java.util.Random;

import cn.fenvinor.hdscapp.HDApplication;

public class FCBaseSettingFragment extends Fragment {

    /**
     * Drawn once per instance from a new Random; getRandomId returns it unchanged.
     */
    private final long randomId = new Random().nextLong();
    /**
     * Created with the fragment, on the looper of the thread that constructs it; slideViews posts
     * its final snap here.
     */
    protected final Handler handler = new Handler();

    protected Context getSafeContext() {
        Context context = getContext();
        // Falls back to the application context when getContext returns null, which happens while
        // the fragment is not attached.
        return context == null ? HDApplication.getAppContext() : context;
    }

    public long getRandomId() {
        return randomId;
    }

    protected FCSettingDelegate delegate;

    public void setDelegate(FCSettingDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Display width in pixels, set in onCreate; it is 0 before then, and slideViews moves nothing
     * while it is 0.
     */
    protected int screenWidth;

    /**
     * Slides two views horizontally by the screen width.
     *
     * @param direction 1 moves view1 out to the left and view2 in from the right, any other value the reverse
     * @param view1     view on the left
     * @param view2     view on the right
     */
    protected void slideViews(int direction, View view1, View view2) {
        long duration = 200;
        if (direction == 1) {

            // Example with screenWidth 1080: view1 goes from x 0 to -1080 while view2 comes in
            // from 1080 to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view1, "x", 0, -screenWidth);
            animator.setDuration(duration).start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, "x", screenWidth, 0);
            animator2.setDuration(duration).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    // Runs after the animation length and writes the final x values directly, then
                    // hides view1. The end state comes from this post, not from onAnimationEnd.
                    handler.postDelayed(() -> {
                        view1.setX(-screenWidth);
                        view2.setX(0);
                        view1.setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.VISIBLE);
                    }, duration);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator2.start();
        } else {
            // Reverse slide: view1 returns from -screenWidth to 0 and view2 leaves from 0 to
            // screenWidth.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view1, "x", -screenWidth, 0);
            animator.setDuration(duration).start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, "x", 0, screenWidth);
            animator2.setDuration(duration).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    // Same timed snap as above, this time leaving view2 hidden at screenWidth.
                    handler.postDelayed(() -> {
                        view1.setX(0);
                        view2.setX(screenWidth);
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.INVISIBLE);
                    }, duration);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator2.start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so requireContext succeeds here.
        screenWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onVisibilityChanged(boolean visible) {

    }
}
