/*
 * Tree node with tag "Humidity" that holds the display settings for a humidity readout. It keeps a
 * caption with its colour, size and font, a humidity number with its own styling, and layout
 * values: adjust, spacing, swap, multi-line and whether the fixed caption is shown. onElementStart
 * restores every setting from attributes and onSave writes them back under the same names, after
 * the base id and name. The file list is kept in memory only and is never parsed or saved.
 * Isinstance does not override isChildNode, so addChild on it throws and parsing never creates
 * children under it.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import com.galtedex.fullcolorprogram.R;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.XmlPullHelper;

public class Humidity extends Node {

	/**
	 * Literal default caption; newInstance replaces it with the localized string resource.
	 */
	private String mTopText = "当前湿度";
	private int mTopTextColor = Color.RED;
	private int mTopTextFontSize = 16;
	private String mTopTextFontName = "宋体";

	/**
	 * Default value used until a loaded attribute or setHumid replaces it; it is saved like any
	 * other field.
	 */
	private int mHumid = 12;
	private int mHumidColor = Color.RED;
	private int mHumidFontSize = 16;
	private String mHumidFontName = "宋体";

	/**
	 * mAdjust and mSpace start at 0 and the three booleans above mShowFixedText start false until
	 * loaded or set.
	 */
	private int mAdjust;
	private int mSpace;
	private boolean mSwapArea;
	private boolean mMultiLine;
	private boolean mShowFixedText = true;
	/**
	 * Null until setFileList is called; not part of the XML form.
	 */
	private List<HDFileInfo> mFileList;

	public static final String TAG = "Humidity";

	public Humidity() {
		super(TAG);
	}

	/**
	 * Needs a Context only to fetch the caption resource; every other field keeps its declared
	 * default.
	 */
	public static Humidity newInstance(Context context) {
		Humidity humidity = new Humidity();
		humidity.setTopText(context.getString(R.string.current_humidity));
		return humidity;
	}

	public int getAdjust() {
		return mAdjust;
	}

	public List<HDFileInfo> getFileList() {
		return mFileList;
	}

	public int getHumid() {
		return mHumid;
	}

	public int getHumidColor() {
		return mHumidColor;
	}

	public String getHumidFontName() {
		return mHumidFontName;
	}

	public int getHumidFontSize() {
		return mHumidFontSize;
	}

	public int getSpace() {
		return mSpace;
	}

	public String getTopText() {
		return mTopText;
	}

	public int getTopTextColor() {
		return mTopTextColor;
	}

	public String getTopTextFontName() {
		return mTopTextFontName;
	}

	public int getTopTextFontSize() {
		return mTopTextFontSize;
	}

	public boolean isMultiLine() {
		return mMultiLine;
	}

	public boolean isShowFixedText() {
		return mShowFixedText;
	}

	public boolean isSwapArea() {
		return mSwapArea;
	}

	@Override
	protected void onElementStart(XmlPullParser pull) {
		super.onElementStart(pull);
		// The caption is decoded here and encoded in onSave, so characters XML cannot carry
		// survive a save/load round trip.
		mTopText = XmlPullHelper.decodeInvalidXmlChars(pull.getAttributeValue(
				null, "mTopText"));
		// Integer.valueOf throws NumberFormatException on a missing attribute, so every integer
		// attribute is required; colours are saved as signed decimal ints, e.g. Color.RED is
		// written and read as -65536.
		mTopTextColor = Integer.valueOf(pull.getAttributeValue(null,
				"mTopTextColor"));
		mTopTextFontSize = Integer.valueOf(pull.getAttributeValue(null,
				"mTopTextFontSize"));
		// Font names are read raw, with no decoding, unlike the caption.
		mTopTextFontName = pull.getAttributeValue(null, "mTopTextFontName");

		mHumid = Integer.valueOf(pull.getAttributeValue(null, "mHumid"));
		mHumidColor = Integer.valueOf(pull.getAttributeValue(null, "mHumidColor"));
		mHumidFontSize = Integer.valueOf(pull.getAttributeValue(null,
				"mHumidFontSize"));
		mHumidFontName = pull.getAttributeValue(null, "mHumidFontName");

		mAdjust = Integer.valueOf(pull.getAttributeValue(null, "mAdjust"));
		mSpace = Integer.valueOf(pull.getAttributeValue(null, "mSpace"));
		// Boolean.valueOf yields false for a missing attribute, so these flags are optional; a
		// file without mShowFixedText loads it as false, not as the field's default true.
		mSwapArea = Boolean.valueOf(pull.getAttributeValue(null, "mSwapArea"));
		mMultiLine = Boolean
				.valueOf(pull.getAttributeValue(null, "mMultiLine"));
		mShowFixedText = Boolean.valueOf(pull.getAttributeValue(null,
				"mShowFixedText"));
	}

	@Override
	public void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "mTopText",
				XmlPullHelper.encodeInvalidXmlChars(mTopText));
		serializer.attribute(null, "mTopTextColor",
				String.valueOf(mTopTextColor));
		serializer.attribute(null, "mTopTextFontSize",
				String.valueOf(mTopTextFontSize));
		// Font names go through setStringAttribute rather than serializer.attribute directly.
		XmlPullHelper.setStringAttribute(serializer, "mTopTextFontName", mTopTextFontName);

		serializer.attribute(null, "mHumid", String.valueOf(mHumid));
		serializer.attribute(null, "mHumidColor", String.valueOf(mHumidColor));
		serializer.attribute(null, "mHumidFontSize",
				String.valueOf(mHumidFontSize));
		XmlPullHelper.setStringAttribute(serializer, "mHumidFontName", mHumidFontName);

		serializer.attribute(null, "mAdjust", String.valueOf(mAdjust));
		serializer.attribute(null, "mSpace", String.valueOf(mSpace));
		serializer.attribute(null, "mSwapArea", String.valueOf(mSwapArea));
		serializer.attribute(null, "mMultiLine", String.valueOf(mMultiLine));
		serializer.attribute(null, "mShowFixedText",
				Boolean.toString(mShowFixedText));
	}

	public void setAdjust(int adjust) {
		mAdjust = adjust;
	}

	/**
	 * Stores the caller's list reference as given.
	 */
	public void setFileList(List<HDFileInfo> list) {
		mFileList = list;
	}

	public void setHumid(int humid) {
		mHumid = humid;
	}

	public void setHumidColor(int humidColor) {
		mHumidColor = humidColor;
	}

	public void setHumidFontName(String humidFontName) {
		mHumidFontName = humidFontName;
	}

	public void setHumidFontSize(int humidFontSize) {
		mHumidFontSize = humidFontSize;
	}

	public void setMultiLine(boolean multiLine) {
		mMultiLine = multiLine;
	}

	public void setShowFixedText(boolean status) {
		mShowFixedText = status;
	}

	public void setSpace(int space) {
		mSpace = space;
	}

	public void setSwapArea(boolean status) {
		mSwapArea = status;
	}

	public void setTopText(String topText) {
		mTopText = topText;
	}

	public void setTopTextColor(int topTextColor) {
		mTopTextColor = topTextColor;
	}

	public void setTopTextFontName(String topTextFontName) {
		mTopTextFontName = topTextFontName;
	}

	public void setTopTextFontSize(int topTextFontSize) {
		mTopTextFontSize = topTextFontSize;
	}

}
