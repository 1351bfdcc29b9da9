/*
 * Serves as a base for fragments that require the host context to implement IHomeDelegate and that
 * slide between two sibling views. onCreate caches the display width. pageSwitchingByPageIndex
 * uses that width as the off-screen offset for two 200 ms x-translation animations. A Handler post
 * then snaps both views to their final positions and hides the one that left.
 */
package cn.fenvinor.hdscapp.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.IHomeDelegate;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.listener.SimpleAnimatorListener;

/**
 * 添加控件fragment
 */
public class PlugFragment extends BaseFragment {

    protected IHomeDelegate mHomeDelegate;
    protected int mScreenW;
    protected final Handler mAnimHandle = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without IHomeDelegate throws immediately, instead of failing later
        // on a null delegate.
        if (context instanceof IHomeDelegate) {
            mHomeDelegate = (IHomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. pageSwitchingByPageIndex depends on it, so calling that method before
        // onCreate would animate with a width of 0.
        mScreenW = HDApplication.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 更根2个view位置切换分页
     * @param pageIndex 1：主列表切换到子列表，其他:子列表切换到主列表
     * @param obj1 对象1
     * @param obj2 对象2
     */
    protected void pageSwitchingByPageIndex(int pageIndex, final View obj1, final View obj2) {
        if (pageIndex == 1) {
            // With a 1080 px screen, obj1 moves from x 0 to -1080 while obj2 moves from 1080 to 0.
            ObjectAnimator mainAnim = ObjectAnimator.ofFloat(obj1, "x", 0, -mScreenW);
            mainAnim.setDuration(200).start();

            ObjectAnimator subAnim = ObjectAnimator.ofFloat(obj2, "x", mScreenW, 0);
            subAnim.setDuration(200).addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    obj1.setVisibility(View.VISIBLE);
                    obj2.setVisibility(View.VISIBLE);
                    // Posted 200 ms after the start, matching the animation duration, to pin the
                    // end positions and hide obj1 so only obj2 stays visible.
                    mAnimHandle.postDelayed(() -> {
                        obj1.setX(-mScreenW);
                        obj2.setX(0);

                        obj1.setVisibility(View.INVISIBLE);
                        obj2.setVisibility(View.VISIBLE);
                    }, 200);
                }
            });
            subAnim.start();
        } else {

            // Reverse direction: obj1 returns from -mScreenW to 0 and obj2 leaves to mScreenW,
            // then the delayed post hides obj2.
            ObjectAnimator mainAnim = ObjectAnimator.ofFloat(obj1, "x", -mScreenW, 0);
            mainAnim.setDuration(200).start();

            ObjectAnimator subAnim = ObjectAnimator.ofFloat(obj2, "x", 0, mScreenW);
            subAnim.setDuration(200).addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    obj1.setVisibility(View.VISIBLE);
                    obj2.setVisibility(View.VISIBLE);
                    mAnimHandle.postDelayed(() -> {
                        obj1.setX(0);
                        obj2.setX(mScreenW);

                        obj1.setVisibility(View.VISIBLE);
                        obj2.setVisibility(View.INVISIBLE);
                    }, 200);
                }
            });
            subAnim.start();
        }
    }
}
