/*
 * Holds the display settings of one sensor element and moves them to and from XML attributes. It
 * is a Node subclass registered under the tag "Sensor". onElementStart fills every field from the
 * attributes of the element being parsed, and onSave writes the same fields back as attributes
 * after the base class has handled its own. The getters and setters only read and assign fields,
 * with no checks, so the XML pair defines the format: an attribute name added or renamed in one of
 * the two methods must change in the other.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;

import com.galtedex.fullcolorprogram.R;

import app.border.SensorType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Sensor extends Node {
	public static final String TAG = "Sensor";
	/**
	 * Left null by the plain constructor; only newInstance or setSensorType gives it a value, and
	 * onSave skips the attribute while it is null.
	 */
	private SensorType sensorType;
	/**
	 * Colours are packed ints written in decimal by String.valueOf, so this default 0xFFFF0000 is
	 * saved as "-65536" and parsed back by Integer.parseInt to the same bits.
	 */
	private int sensorColor = 0xFFFF0000;
	private String topText;
	private int topTextColor = 0xFFFF0000;
	private int spacing = 0;
	private boolean multiline = false;
	private boolean swapPosition = false;
	private int adjust = 0;
	private boolean highPrecision = false;
	private boolean showLevel = false;

	private String fontName = "宋体";
	private int fontSize = 16;
	/**
	 * Unit, name and grade choices are plain ints stored as given; nothing in this class checks
	 * their range.
	 */
	private int tempUnit = 1;
	private int windUnit = 1;
	private int windName = 0;
	private int windGrade = 0;

	/**
	 * Leaves sensorType and topText null; call newInstance to get an element with those filled in.
	 */
	public Sensor() {
		super(TAG);
	}

	/**
	 * Needs a Context only to look up the localized top text from resources; the type starts as
	 * Temperature.
	 */
	public static Sensor newInstance(Context context) {
		Sensor sensor = new Sensor();
		sensor.sensorType = SensorType.Temperature;
		String text = context.getString(R.string.current_temprature);
		sensor.topText = text;
		return sensor;
	}

	public int getAdjust() {
		return adjust;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getSensorColor() {
		return sensorColor;
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getTempUnit() {
		return tempUnit;
	}

	public String getTopText() {
		return topText;
	}

	public int getTopTextColor() {
		return topTextColor;
	}

	public int getWindGrade() {
		return windGrade;
	}

	public int getWindName() {
		return windName;
	}

	public int getWindUnit() {
		return windUnit;
	}

	public boolean isHighPrecision() {
		return highPrecision;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public boolean isShowLevel() {
		return showLevel;
	}

	public boolean isSwapPosition() {
		return swapPosition;
	}

	/**
	 * Every int attribute must be present and numeric, because Integer.parseInt throws
	 * NumberFormatException on null or bad text and aborts the rest of the load. A missing boolean
	 * attribute becomes false through Boolean.parseBoolean, and a missing topText or fontName
	 * becomes null.
	 */
	@Override
	protected void onElementStart(XmlPullParser serializer) {
		super.onElementStart(serializer);
		// The key comes from SensorType.getKey in onSave, so the two must stay in step.
		sensorType = SensorType.fromKey(serializer.getAttributeValue(null,
				"sensorType"));
		sensorColor = Integer.parseInt(serializer.getAttributeValue(null,
				"sensorColor"));
		topText = serializer.getAttributeValue(null, "topText");
		topTextColor = Integer.parseInt(serializer.getAttributeValue(null,
				"topTextColor"));
		spacing = Integer.parseInt(serializer
				.getAttributeValue(null, "spacing"));
		multiline = Boolean.parseBoolean(serializer.getAttributeValue(null,
				"multiline"));
		swapPosition = Boolean.parseBoolean(serializer.getAttributeValue(null,
				"swapPosition"));
		adjust = Integer
				.parseInt(serializer.getAttributeValue(null, "adjust"));
		highPrecision = Boolean.parseBoolean(serializer.getAttributeValue(null,
				"highPrecision"));

		showLevel = Boolean.parseBoolean(serializer.getAttributeValue(null,
				"showLevel"));

		fontName = serializer.getAttributeValue(null, "fontName");
		fontSize = Integer.parseInt(serializer.getAttributeValue(null,
				"fontSize"));
		tempUnit = Integer.parseInt(serializer.getAttributeValue(null,
				"tempUnit"));
		windName = Integer.parseInt(serializer.getAttributeValue(null,
				"windName"));
		windGrade = Integer.parseInt(serializer.getAttributeValue(null,
				"windGrade"));
		windUnit = Integer.parseInt(serializer.getAttributeValue(null,
				"windUnit"));
	}

	/**
	 * Writes exactly the attribute names that onElementStart reads; the base attributes go first
	 * through super.
	 */
	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		// getKey cannot be called on null, so the attribute is left out; a later load then gets
		// null from getAttributeValue and passes it to SensorType.fromKey.
		if (sensorType != null)
			serializer.attribute(null, "sensorType", sensorType.getKey());
		serializer.attribute(null, "sensorColor", String.valueOf(sensorColor));
		serializer.attribute(null, "topText", String.valueOf(topText));
		serializer
				.attribute(null, "topTextColor", String.valueOf(topTextColor));
		serializer.attribute(null, "spacing", String.valueOf(spacing));
		serializer.attribute(null, "multiline", String.valueOf(multiline));
		serializer.attribute(null, "swapPosition", String.valueOf(swapPosition));
		serializer.attribute(null, "adjust", String.valueOf(adjust));
		serializer.attribute(null, "highPrecision",
				String.valueOf(highPrecision));
		serializer.attribute(null, "showLevel", String.valueOf(showLevel));

		serializer.attribute(null, "fontName", String.valueOf(fontName));
		serializer.attribute(null, "fontSize", String.valueOf(fontSize));
		serializer.attribute(null, "tempUnit", String.valueOf(tempUnit));

		serializer.attribute(null, "windName", String.valueOf(windName));
		serializer.attribute(null, "windGrade", String.valueOf(windGrade));
		serializer.attribute(null, "windUnit", String.valueOf(windUnit));
	}

	/**
	 * Setters assign without validation; the values reach the file unchanged on the next onSave.
	 */
	public void setAdjust(int adjust) {
		this.adjust = adjust;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setHighPrecision(boolean highPrecision) {
		this.highPrecision = highPrecision;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setSensorColor(int sensorColor) {
		this.sensorColor = sensorColor;
	}

	public void setSensorType(SensorType sensorType) {
		this.sensorType = sensorType;
	}

	public void setShowLevel(boolean showLevel) {
		this.showLevel = showLevel;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setSwapPosition(boolean swapPosition) {
		this.swapPosition = swapPosition;
	}

	public void setTempUnit(int tempUnit) {
		this.tempUnit = tempUnit;
	}

	public void setTopText(String topText) {
		this.topText = topText;
	}

	public void setTopTextColor(int topTextColor) {
		this.topTextColor = topTextColor;
	}

	public void setWindGrade(int windGrade) {
		this.windGrade = windGrade;
	}

	public void setWindName(int windName) {
		this.windName = windName;
	}

	public void setWindUnit(int windUnit) {
		this.windUnit = windUnit;
	}
}
