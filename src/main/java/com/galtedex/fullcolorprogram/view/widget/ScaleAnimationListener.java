/*
 * Completes a ProgramWorkSpace zoom: when the animation ends, it lays the areas out at the target
 * scale and posts a ScaleReapplyTask to run 100 milliseconds later. The other callbacks do
 * nothing.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.animation.Animator;

class ScaleAnimationListener implements Animator.AnimatorListener {

	final ProgramWorkSpace workSpace;
	final float scale;

	ScaleAnimationListener(ProgramWorkSpace workSpace, float scale) {
		this.workSpace = workSpace;
		this.scale = scale;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		workSpace.layoutAreaViews(this.scale);
		workSpace.postDelayed(new ScaleReapplyTask(this), 100);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
}
