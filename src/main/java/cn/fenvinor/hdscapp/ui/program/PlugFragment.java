/*
 * Base fragment for program-editing pages. It gives each instance a random 64-bit id, reads the
 * screen width in onCreate, holds the ProgramController callback, and provides animateSlide to
 * swap two page views horizontally over 200 ms.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.base.BaseFragment;

import home.ProgramController;

import java.util.Random;

import android.animation.AnimatorListenerAdapter;

public class PlugFragment extends BaseFragment {

    /**
     * Random per instance, so it tells separate fragment instances apart.
     */
    private final long instanceId = new Random().nextLong();

    public long getInstanceId() {
        return instanceId;
    }

    protected int screenWidth;
    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * fragment.
     */
    protected final Handler uiHandler = new Handler();

    /**
     * Direction 1 moves forward: with a 1080 px screen the old page goes 0 to -1080 and the new
     * page 1080 to 0. Any other value moves back: the old page returns from -1080 to 0 and the new
     * page leaves from 0 to 1080.
     */
    protected void animateSlide(int direction, View oldPage, View newPage) {
        if (direction == 1) {
            ObjectAnimator outAnimator = ObjectAnimator.ofFloat(oldPage, "x", 0, -screenWidth);
            outAnimator.setDuration(200).start();

            ObjectAnimator inAnimator = ObjectAnimator.ofFloat(newPage, "x", screenWidth, 0);
            inAnimator.setDuration(200).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    oldPage.setVisibility(View.VISIBLE);
                    newPage.setVisibility(View.VISIBLE);
                    // Both pages are made visible while moving; 200 ms later, matching the
                    // duration, finishSlide pins final positions and hides the page that left.
                    uiHandler.postDelayed(() -> finishSlide(oldPage, newPage), 200);
                }

                // Forward end state: the old page is parked off-screen left and made invisible,
                // and the new page sits at 0.
                private void finishSlide(View oldPage, View newPage) {
                    oldPage.setX(-screenWidth);
                    newPage.setX(0);
                    oldPage.setVisibility(View.INVISIBLE);
                    newPage.setVisibility(View.VISIBLE);
                }
            });
            inAnimator.start();
        } else {
            ObjectAnimator outAnimator = ObjectAnimator.ofFloat(oldPage, "x", -screenWidth, 0);
            outAnimator.setDuration(200).start();

            ObjectAnimator inAnimator = ObjectAnimator.ofFloat(newPage, "x", 0, screenWidth);
            inAnimator.setDuration(200).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    oldPage.setVisibility(View.VISIBLE);
                    newPage.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(() -> finishSlide(oldPage, newPage), 200);
                }

                // Backward end state: the old page is back at 0 and visible, and the new page is
                // parked off-screen right and invisible.
                private void finishSlide(View oldPage, View newPage) {
                    oldPage.setX(0);
                    newPage.setX(screenWidth);
                    oldPage.setVisibility(View.VISIBLE);
                    newPage.setVisibility(View.INVISIBLE);
                }
            });
            inAnimator.start();
        }
    }

    protected ProgramController callback;

    public void setCallback(ProgramController callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so the slide distance does not follow later display changes.
        screenWidth = HDApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

}
