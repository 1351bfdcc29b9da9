/*
 * Holds an Area model and an IScreenContext for a plain View; the update hooks do nothing here,
 * handleUpdate always reports false, and the Object-typed model accessors route through the Area
 * ones.
 */
package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.fenvinor.singlecolor.model.Area;

import cn.fenvinor.singlecolor.view.IScreenContext;

/**
 * Base view bound to an Area model.
 */
public class WidgetView extends View {
	
	protected IScreenContext factory;
	
	protected Area area;

	public WidgetView(Context context, IScreenContext factory) {
		super(context);
		this.factory = factory;
	}
	
	public void onUpdateData() {
		Log.d("WidgetView", "onUpdateData::");
	}
	
	public boolean handleUpdate(Object model) {
		return false;
	}
	
	public void refresh() {
		
	}
	
	public void reset() {
		
	}

	public Object getModel() {
		return getArea();
	}

	public void setModel(Object model) {
		// A model that is not an Area makes this cast throw ClassCastException, while null passes
		// through.
		setModel((Area) model);
	}

	public Area getArea() {
		return area;
	}

	public void setModel(Area area) {
		this.area = area;
	}


	
}
