/*
 * Shows a timer toward a target moment, storing every property in the Time model and asking the
 * TimerRenderer child to redraw. The renderer is created in init, which the base constructor runs,
 * so it exists before any setter is called. Changing the target date or time reparses both strings
 * into a timestamp and chooses the timer mode from whether that moment is still ahead. The
 * renderer also needs the parent AreaView, which it gets once the widget is attached.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.view.widget.renderer.TimerRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerWidget extends Widget<com.galtedex.fullcolorprogram.model.Time> {

	/**
	 * Assigned in init, which runs inside the superclass constructor, so adding a field
	 * initializer here would run afterwards and overwrite the renderer.
	 */
	private TimerRenderer renderer;

	public TimerWidget(Context context) {
		super(context);
	}

	public TimerWidget(Context context, Time node) {
		super(context, node);
	}

	/**
	 * Joins the two strings and parses them with the pattern yyyy/MM/dd HH:mm:ss in the default
	 * time zone. A target later than now sets mode 0; a target in the past or at the current
	 * millisecond sets mode 1. If either string is malformed, the stack trace is printed and the
	 * stored timestamp, mode and display stay unchanged.
	 */
	private void refreshTimer() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			date = sf.parse(getModel().getTargetDate() + " " + getModel().getTargetTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (date != null) {
			long dateTime = date.getTime();
			if (dateTime > System.currentTimeMillis()) {
				getModel().setTimeMode(0);
			} else {
				getModel().setTimeMode(1);
			}
			getModel().setTargetTimeStamp(dateTime);
			renderer.invalidate();
		}

	}

	@Override
	public void pauseContent() {
		// Only stops the renderer's animation; the model and its timestamp are kept.
		renderer.setAnimationEnable(false);

	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		renderer = new TimerRenderer(context);
		renderer.setModel(getModel());
		addView(renderer);
	}

	public int getDisplayStyle() {
		return getModel().getDisplayStyle();
	}

	public String getFixedText() {
		return getModel().getTopText();
	}


	public int getFixedTextColor() {
		return getModel().getTopTextColor();
	}

	public int getFixedTextSize() {

		return getModel().getTopTextFontSize();
	}


	public int getSpace() {

		return getModel().getSpace();
	}



	public String getTargetDate() {
		return getModel().getTargetDate();
	}


	public String getTargetTime() {
		return getModel().getTargetTime();
	}


	public int getTimeColor() {

		return getModel().getTimeColor();
	}

	public int getTimeFontSize() {

		return getModel().getTimeFontSize();
	}


	public int getTimeUnitColor() {

		return getModel().getTimeUnitColor();
	}

	public int getTimeUnitFontSize() {

		return getModel().getTimeUnitFontSize();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent must be an AreaView; any other parent makes this cast throw
		// ClassCastException.
		AreaView areaView = (AreaView) getParent();
		renderer.setAreaView(areaView);
	}

	public void setDisplayStyle(int value) {
		getModel().setDisplayStyle(value);
		renderer.invalidate();
	}

	public void setFixedText(String value) {
		getModel().setTopText(value);
		renderer.invalidate();
	}

	public void setFixedTextColor(int value) {
		getModel().setTopTextColor(value);
		renderer.invalidate();
	}

	public void setFixedTextFront(boolean value) {

	}

	public void setFixedTextSize(int value) {
		getModel().setTopTextFontSize(value);
		renderer.invalidate();
	}

	public void setShowDay(boolean value) {
		getModel().setShowDay(value);
		renderer.invalidate();
	}

	public void setShowFixedText(boolean value) {
		getModel().setShowFixedText(value);
		renderer.invalidate();
	}

	public void setShowHour(boolean value) {
		getModel().setShowHour(value);
		renderer.invalidate();
	}

	public void setShowMinute(boolean value) {
		getModel().setShowMinute(value);
		renderer.invalidate();
	}

	public void setShowSecond(boolean value) {
		getModel().setShowSecond(value);
		renderer.invalidate();
	}

	/**
	 * The model stores the inverse, so passing true stores multiLine false.
	 */
	public void setSingleLine(boolean value) {
		getModel().setMultiLine(!value);
		renderer.invalidate();
	}

	public void setSpace(int value) {
		getModel().setSpace(value);
		renderer.invalidate();
	}



	/**
	 * Each of the two target setters reparses at once, so setting the date before the time parses
	 * against the previous time until the second call arrives.
	 */
	public void setTargetDate(String value) {
		getModel().setTargetDate(value);
		refreshTimer();
	}

	public void setTargetTime(String value) {
		getModel().setTargetTime(value);
		refreshTimer();
	}

	public void setTimeColor(int value) {
		getModel().setTimeColor(value);
		renderer.invalidate();
	}

	public void setTimeFontSize(int value) {
		getModel().setTimeFontSize(value);

		renderer.invalidate();
	}

	public void setTimeUnitColor(int value) {
		getModel().setTimeUnitColor(value);

		renderer.invalidate();
	}


	public void setTimeUnitFontSize(int value) {
		getModel().setTimeUnitFontSize(value);

		renderer.invalidate();
	}

}
