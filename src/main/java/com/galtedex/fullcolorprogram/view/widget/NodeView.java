/*
 * A FrameLayout tied to a Node model that keeps child views and child nodes in step when children
 * are added or removed. Constructors without a model create one by reflection from the view's
 * generic type argument.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.animtext.DateFormats;

import com.galtedex.fullcolorprogram.model.Node;

public class NodeView<T extends Node> extends FrameLayout {
	protected T model;
	private Class<T> clazz;
	private View frontChild = null;

	public NodeView(Context context) {
		super(context);
		model = getDefaultMode();
	}
	
	/**
	 * Instantiates the class DateFormats.getGenericClass returns for the runtime view class; that
	 * class needs an accessible no-argument constructor, and if instantiation fails the model is
	 * null.
	 */
	private T getDefaultMode(){
		clazz = (Class<T>) DateFormats.getGenericClass(getClass());
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void bringChildToFront(View child){
		// Skips reordering when this child is already the remembered front child at the last
		// index.
		if(frontChild==child && indexOfChild(child)==getChildCount()-1){
			return;
		}
		int index = indexOfChild(child);
		frontChild = child;
		super.bringChildToFront(child);
	}

	public void addChildView(NodeView view) {
		addView(view);
		// Adds the child's model only if it is absent, so adding the same view again does not
		// duplicate the node.
		if (model.indexOfChild(view.getModel()) < 0) {
			model.addChild(view.getModel());
		}
	}

	public void removeChildView(NodeView view) {
		removeView(view);
		model.removeNode(view.getModel());
	}

	public T getModel() {
		return model;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setModel(T model) {
		this.model = model;
	}
	
	public NodeView(Context context, T model) {
		super(context);
		this.model = model;
		if (model == null) {
			this.model = getDefaultMode();
		}
	}

	public NodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setForegroundGravity(Gravity.CENTER);
		model = getDefaultMode();
	}
}
