/*
 * Shows the areas of a Program as child AreaViews and links each model area to its view. Views are
 * matched to areas by object identity. Operations that walk the model's children (listing,
 * raising, refreshing) run in model order, while hit testing walks views from the top down.
 * setScale stores the scale in the model, then moves each AreaView's original position and size
 * inside the program border.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;

import java.util.ArrayList;
import java.util.List;

public class ProgramView extends BorderLayout<Program> {

	public ProgramView(Context context, Program model) {
		super(context, model);
		initialize();
	}

	public ProgramView(Context context) {
		super(context);
		initialize();
	}

	public ProgramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
	}

	/**
	 * With the border on, x is first pinned to the border, or pulled left so the right edge meets
	 * the inner edge. If x is then still inside the border because the area is wider than the
	 * inner width, x becomes the border and width the inner width. E.g. with origin width 128 and
	 * border 2, x 5 and width 130 give x = 128-2-130 = -4, then x 2 and width 124. y and height
	 * follow the same steps. updateLayout runs even with the border off.
	 */
	private void clampAreaView(AreaView areaView, float newScale, int nBorder) {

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
				areaView.setOriginalX(nBorder);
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
				areaView.setOriginalY(nBorder);
				height = getOriginHeight() - nBorder * 2;
				areaView.setOriginalHeight(height);
			}

		}

		areaView.updateLayout();
	}

	private void clampAllAreas(float newScale) {
		int nBorder = this.getOriginalBorderSize();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AreaView) {
				AreaView areaView = (AreaView) child;
				clampAreaView(areaView, newScale, nBorder);
			}
		}
	}

	public List<AreaView> getAreaViews() {
		List<AreaView> areaViews = new ArrayList<AreaView>();
		Area area;
		AreaView view;

		for (int i = 0; i < this.model.getChildCount(); i++) {
			area = (Area) this.model.getChildAt(i);
			view = findAreaView(area);
			if (view != null) {
				areaViews.add(view);
			}
		}
		return areaViews;
	}

	public int getOriginHeight() {
		return model.getHeight();
	}

	public int getOriginWidth() {
		return model.getWidth();
	}

	public float getScale() {
		return model.getScale();
	}

	public AreaView findAreaView(Area area) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AreaView) {
				AreaView areaView = (AreaView) view;
				// Identity comparison: an equal but distinct Area object does not match.
				if (areaView.getModel() == area) {
					return areaView;
				}
			}
		}
		return null;
	}

	/**
	 * Walks children from last to first so the topmost-drawn area wins; because the comparisons
	 * are strict, a point exactly on an edge hits nothing.
	 */
	public AreaView areaViewAt(float x, float y) {
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			View view = this.getChildAt(i);
			if (view instanceof AreaView) {
				AreaView areaView = (AreaView) view;
				if ((x > areaView.getLeft()) && (x < areaView.getRight())
						&& (y > areaView.getTop()) && (y < areaView.getBottom())) {
					return areaView;
				}
			}
		}
		return null;
	}

	public void bringAreaLayoutsToFront() {
		// Raising in model order leaves the model's last area on top.
		for (int i = 0; i < this.model.getChildCount(); i++) {
			Area area = (Area) this.model.getChildAt(i);
			FrameLayout layout = findAreaView(area);
			if (layout != null)
				layout.bringToFront();
		}
	}

	public void bringAreaViewsToFront() {
		for (int i = 0; i < this.model.getChildCount(); i++) {
			Area area = (Area) this.model.getChildAt(i);
			AreaView view = findAreaView(area);
			if (view != null) {
				view.bringToFront();
				view.updateLayout();
			}
		}
	}

	public void refreshAreaViews() {
		for (int i = 0; i < this.model.getChildCount(); i++) {
			Area area = (Area) this.model.getChildAt(i);
			AreaView view = findAreaView(area);
			if (view != null) {
				view.updateLayout();
			}
		}
	}

	public void setFrontAreaView(AreaView areaView) {
		if (areaView != null)
			areaView.bringToFront();
	}

	public void setOriginHeight(int height) {
		model.setHeight(height);
	}

	public void setOriginWidth(int widthPixels) {
		model.setWidth(widthPixels);
	}

	public void setScale(float scale) {
		model.setScale(scale);
		clampAllAreas(scale);
	}

}
