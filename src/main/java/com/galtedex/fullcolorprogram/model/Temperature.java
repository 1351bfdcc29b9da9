/*
 * Holds the settings of a temperature element: a top caption and a temperature value, each with
 * its own colour, font size and font name, plus spacing, unit, adjustment and layout flags. It is
 * a Node subclass under the tag "Temperature". It loads these settings from XML attributes in
 * onElementStart and writes them back in onSave, using attribute names equal to the field names.
 * The top caption passes through XmlPullHelper's encode and decode pair, and the font names are
 * written through XmlPullHelper.setStringAttribute. The file list is held only in memory and is
 * neither written nor read here.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;

import com.galtedex.fullcolorprogram.R;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.XmlPullHelper;

public class Temperature extends Node {
	public static final String TAG = "Temperature";

	/**
	 * 上面一栏的文本
	 */
	private String mTopText = "当前温度";
	/**
	 * 上面一栏文本的颜色
	 */
	private int mTopTextColor = 0xFFFF0000;
	/**
	 * 上面一栏文本的字体大小
	 */
	private int mTopTextFontSize = 16;
	/**
	 * 上面一栏文本的字体名称
	 */
	private String mTopTextFontName = "宋体";
	/**
	 * 温度
	 */
	private int mTemperature = 12;
	/**
	 * 温度颜色
	 */
	private int mTempColor = 0xFFFF0000;
	/**
	 * 温度字体大小
	 */
	private int mTempFontSize = 16;
	/**
	 * 温度字体名称
	 */
	private String mTempFontName = "宋体";
	/**
	 * 上面一栏文本与温度之间的间距
	 */
	private int mSpace;

	/**
	 * Saved and loaded as the mSwapArea attribute; defaults to false.
	 */
	private boolean mSwapArea;

	/**
	 * 温度单位
	 */
	private int mTempUnit;

	/**
	 * 是否换行
	 */
	private boolean mMultiLine;
	/**
	 * 温度微调
	 */
	private int mAdjust;

	/**
	 * 文件列表
	 */
	private List<HDFileInfo> mFileList;
	/**
	 * 是否显示固定文字
	 */
	private boolean mShowFixedText = true;

	/**
	 * Keeps the field defaults, including the caption text given in the field declaration.
	 */
	public Temperature() {
		super(TAG);
	}

	/**
	 * Replaces the built-in caption default with the localized resource string; all other fields
	 * keep their declared defaults.
	 */
	public static Temperature newInstance(Context context) {
		Temperature sensor = new Temperature();
		String text = context.getString(R.string.current_temprature);
		sensor.setTopText(text);
		return sensor;
	}

	public int getAdjust() {
		return mAdjust;
	}

	/**
	 * Returns the stored reference, which is null until setFileList is called and is not restored
	 * by onElementStart.
	 */
	public List<HDFileInfo> getFileList() {
		return mFileList;
	}

	public int getSpace() {
		return mSpace;
	}

	public int getTempColor() {
		return mTempColor;
	}

	public String getTempFontName() {
		return mTempFontName;
	}

	public int getTempFontSize() {
		return mTempFontSize;
	}

	public int getTempUnit() {
		return mTempUnit;
	}

	public int getTemperature() {
		return mTemperature;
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

	/**
	 * Each Integer.valueOf result is unboxed into an int field, and a missing or non-numeric
	 * attribute throws NumberFormatException, stopping the load part way. Boolean.valueOf returns
	 * false for a missing attribute, so a file without mShowFixedText turns that flag off even
	 * though the field defaults to true.
	 */
	@Override
	protected void onElementStart(XmlPullParser serializer) {
		super.onElementStart(serializer);
		// Decoding here must mirror encodeInvalidXmlChars in onSave, or captions containing
		// characters not allowed in XML will not survive a save and load.
		mTopText = XmlPullHelper.decodeInvalidXmlChars(serializer.getAttributeValue(
				null, "mTopText"));
		mTopTextColor = Integer.valueOf(serializer.getAttributeValue(null,
				"mTopTextColor"));
		mTopTextFontSize = Integer.valueOf(serializer.getAttributeValue(null,
				"mTopTextFontSize"));
		// Read raw, while onSave writes it through setStringAttribute; any change to how that
		// helper writes must stay readable here.
		mTopTextFontName = serializer.getAttributeValue(null, "mTopTextFontName");
		mTemperature = Integer.valueOf(serializer.getAttributeValue(null,
				"mTemperature"));
		mTempColor = Integer.valueOf(serializer
				.getAttributeValue(null, "mTempColor"));
		mTempFontSize = Integer.valueOf(serializer.getAttributeValue(null,
				"mTempFontSize"));
		mTempFontName = serializer.getAttributeValue(null, "mTempFontName");
		mSpace = Integer.valueOf(serializer.getAttributeValue(null, "mSpace"));
		mAdjust = Integer
				.valueOf(serializer.getAttributeValue(null, "mAdjust"));
		mTempUnit = Integer.valueOf(serializer.getAttributeValue(null,
				"mTempUnit"));
		mSwapArea = Boolean.valueOf(serializer.getAttributeValue(null,
				"mSwapArea"));
		mMultiLine = Boolean.valueOf(serializer.getAttributeValue(null,
				"mMultiLine"));
		mShowFixedText = Boolean.valueOf(serializer.getAttributeValue(null,
				"mShowFixedText"));
	}

	/**
	 * Writes one attribute per persisted field, after the base attributes from super; every name
	 * must match what onElementStart reads.
	 */
	@Override
	public void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "mTopText",
				XmlPullHelper.encodeInvalidXmlChars(mTopText));
		// Colours go out in signed decimal, so the default 0xFFFF0000 becomes "-65536", which
		// Integer.valueOf reads back to the same value.
		serializer.attribute(null, "mTopTextColor",
				Integer.toString(mTopTextColor));
		serializer.attribute(null, "mTopTextFontSize",
				Integer.toString(mTopTextFontSize));
		XmlPullHelper.setStringAttribute(serializer, "mTopTextFontName", mTopTextFontName);
		serializer.attribute(null, "mTemperature",
				Integer.toString(mTemperature));
		serializer.attribute(null, "mTempColor", Integer.toString(mTempColor));
		serializer.attribute(null, "mTempFontSize",
				Integer.toString(mTempFontSize));
		XmlPullHelper.setStringAttribute(serializer, "mTempFontName", mTempFontName);
		serializer.attribute(null, "mSpace", Integer.toString(mSpace));
		// mAdjust and mTempUnit are stored as given; no range is enforced on save or load.
		serializer.attribute(null, "mAdjust", Integer.toString(mAdjust));
		serializer.attribute(null, "mTempUnit", Integer.toString(mTempUnit));
		serializer.attribute(null, "mSwapArea", Boolean.toString(mSwapArea));
		serializer.attribute(null, "mMultiLine", Boolean.toString(mMultiLine));
		serializer.attribute(null, "mShowFixedText",
				Boolean.toString(mShowFixedText));
	}

	public void setAdjust(int adjust) {
		this.mAdjust = adjust;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list show through
	 * getFileList.
	 */
	public void setFileList(List<HDFileInfo> files) {
		this.mFileList = files;
	}

	public void setMultiLine(boolean multiLine) {
		this.mMultiLine = multiLine;
	}

	public void setShowFixedText(boolean showFixedText) {
		this.mShowFixedText = showFixedText;
	}

	public void setSpace(int space) {
		this.mSpace = space;
	}

	public void setSwapArea(boolean swapArea) {
		this.mSwapArea = swapArea;
	}

	public void setTempColor(int tempColor) {
		this.mTempColor = tempColor;
	}

	public void setTempFontName(String tempFontName) {
		this.mTempFontName = tempFontName;
	}

	public void setTempFontSize(int tempFontSize) {
		this.mTempFontSize = tempFontSize;
	}

	public void setTempUnit(int tempUnit) {
		this.mTempUnit = tempUnit;
	}

	public void setTemperature(int temperature) {
		this.mTemperature = temperature;
	}

	public void setTopText(String topText) {
		this.mTopText = topText;
	}

	public void setTopTextColor(int topTextColor) {
		this.mTopTextColor = topTextColor;
	}

	public void setTopTextFontName(String topTextFontName) {
		this.mTopTextFontName = topTextFontName;
	}

	public void setTopTextFontSize(int topTextFontSize) {
		this.mTopTextFontSize = topTextFontSize;
	}

}
