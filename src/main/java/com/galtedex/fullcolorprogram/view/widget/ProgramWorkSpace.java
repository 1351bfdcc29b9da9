/*
 * Hosts the Program being edited at a zoom factor, and sizes and places its AreaViews in view
 * pixels. setScale clamps the factor, animates the workspace width and height through the setWidth
 * and setHeight setters, and stores the new scale in the model at once. A ScaleAnimationListener
 * lays the areas out again when the animation ends and later notifies the scale listeners.
 * onSizeChanged and the border setters also call layoutAreaViews, which first keeps each area
 * inside the border in program units, then multiplies by the scale to get layout margins and
 * sizes.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.model.Program;

import java.util.List;

public class ProgramWorkSpace extends BorderLayout<Program> {

	private List<OnScaleChangedListener> mScaleListeners;

	public ProgramWorkSpace(Context context) {
		super(context);
		initDisplayMetrics();
	}

	public ProgramWorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDisplayMetrics();
	}

	private void initDisplayMetrics() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		int deviceMinimumWidth = Math.min(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
	}

	/**
	 * Does nothing while no listener list has been set.
	 */
	final void notifyScaleListeners(float newScale) {
		if (mScaleListeners != null) {
			for (OnScaleChangedListener listener : mScaleListeners) {
				listener.onScaleChanged(newScale);
			}
		}
	}

	/**
	 * Applies the same border clamping as ProgramView, then converts to view pixels by multiplying
	 * by newScale and rounding half up, e.g. x 3 at scale 2.5 gives margin 8.
	 */
	final void layoutAreaViews(float newScale) {
		if (getChildCount() > 0) {
			int nBorder = this.getOriginalBorderSize();

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof AreaView) {
					AreaView areaView = (AreaView) child;

					int x = areaView.getOriginalX();
					int y = areaView.getOriginalY();
					int width = areaView.getOriginalWidth();
					int height = areaView.getOriginalHeight();

					if (isBorderEnabled()) {
						if (x < nBorder) {
							x = nBorder;
							areaView.setOriginalX(nBorder);
							if (width + nBorder > getOriginWidth() - nBorder) {
								width = getOriginWidth() - nBorder - nBorder;
								areaView.setOriginalWidth(width);

							}
						} else if (x + width > getOriginWidth() - nBorder) {
							x = getOriginWidth() - nBorder - width;
							areaView.setOriginalX(x);
						}
						if (x < nBorder) {
							x = nBorder;
							areaView.setOriginalX(x);
							width = getOriginWidth() - nBorder * 2;
							areaView.setOriginalWidth(width);
						}

						if (y < nBorder) {
							y = nBorder;
							areaView.setOriginalY(nBorder);
							if (height + nBorder > getOriginHeight() - nBorder) {
								height = getOriginHeight() - nBorder - nBorder;
								areaView.setOriginalHeight(height);
							}
						} else if (y + height > getOriginHeight() - nBorder) {
							y = getOriginHeight() - nBorder - height;
							areaView.setOriginalY(y);
						}
						if (y < nBorder) {
							y = nBorder;
							areaView.setOriginalY(y);
							height = getOriginHeight() - nBorder * 2;
							areaView.setOriginalHeight(height);
						}

					}

					// AreaView layout params must be MarginLayoutParams, or this cast throws.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) areaView
							.getLayoutParams();

					params.leftMargin = (int) (0.5d + (double) (x * newScale));
					params.topMargin = (int) (0.5d + (double) (y * newScale));
					params.width = (int) (0.5d + (double) (width * newScale));
					params.height = (int) (0.5d + (double) (height * newScale));

					areaView.setLayoutParams(params);

				}
			}

		}
	}

	/**
	 * Largest border size among areas with the border turned on; 0 when there are none.
	 */
	public int getMaxBorderSize() {
		int maxSize = 0;
		AreaView areaView;
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof AreaView) {
				areaView = (AreaView) view;
				if (areaView.getModel().isBorderEnable()) {
					int currSize = areaView.getModel().getBorderSize();
					if (currSize > maxSize) {
						maxSize = currSize;
					}
				}
			}
		}
		return maxSize;
	}

	public int getOriginHeight() {
		return this.model.getHeight();
	}

	public int getOriginWidth() {
		return this.model.getWidth();
	}

	public float getScale() {
		return this.model.getScale();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The scale is the view width over the program width, e.g. 512 over 128 gives 4.0.
		float newScale = w / (getOriginWidth() * 1.0f);
		layoutAreaViews(newScale);
	}

	@Override
	public void setBorderEnable(boolean enable) {
		super.setBorderEnable(enable);
		layoutAreaViews(model.getScale());
	}

	@Override
	public void setBorderValue(String value) {
		super.setBorderValue(value);
		layoutAreaViews(model.getScale());
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;
		requestLayout();
	}

	public void setOriginHeight(int height) {
		model.setHeight(height);
	}

	public void setOriginWidth(int width) {
		model.setWidth(width);
	}

	public void setScale(float newScale) {

		// Math.round makes the lower bound a whole number: for a 128 x 128 program, 80/128 rounds
		// to 1, while for 200 x 200 it rounds to 0 and the 0.1 floor applies. The upper bound is
		// 20.
		float nLow = Math.max(Math.round(80f / model.getWidth()),
				Math.round(80f / model.getHeight()));
		if (nLow < 0.1f) {
			nLow = 0.1f;
		}
		if (newScale < nLow) {
			newScale = nLow;
		}
		if (newScale > 20f) {
			newScale = 20f;
		}
		// Width is scale times program width, rounded; height is that width divided by the model's
		// aspect ratio, rounded.
		int nScaledWidth = (int) (0.5d + (double) (newScale * model.getWidth()));
		int nScaledHeight = (int) (0.5d + (double) ((nScaledWidth * 1.0f) / model
				.getAspectRatio()));

		// ObjectAnimator drives the "width" and "height" properties through the public setWidth
		// and setHeight below, each of which writes the layout params and requests layout.
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "width", getWidth(),
				nScaledWidth);
		ObjectAnimator animator2 = ObjectAnimator.ofInt(this, "height",
				getHeight(), nScaledHeight);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(200);
		animatorSet.playTogether(animator, animator2);
		animatorSet.addListener(new ScaleAnimationListener(this, newScale));
		animatorSet.start();

		// The model takes the new scale immediately, before the animation finishes.
		model.setScale(newScale);

	}

	public void setWidth(int width) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;
		requestLayout();
	}

	public static interface OnScaleChangedListener {
		public void onScaleChanged(float scale);
	}
}
