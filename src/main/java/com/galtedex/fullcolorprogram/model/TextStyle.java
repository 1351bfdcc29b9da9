/*
 * Holds one span's data for Text: its character range, the simple class name of the span type, and
 * whichever value that type uses (color, size, font style or alignment). Fields a type does not
 * use keep their defaults. onSave writes every field as an attribute, and onElementStart reads all
 * of them back.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.Layout;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TextStyle extends Node {
	public final static String TAG = TextStyle.class.getSimpleName();
	/**
	 * Character offsets into the owning Text's content, used as the setSpan range.
	 */
	private int start, end;
	private int color;
	private int fontSize;
	private int fontStyle;
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

	// 样式对应的 Span 类名
	private String style = "";

	public TextStyle() {
		super(TAG);
	}

	public Layout.Alignment getAlignment() {
		return alignment;
	}

	public int getColor() {
		return color;
	}

	/**
	 * 获取结束位置
	 * 
	 * @return 结束位置
	 */
	public int getEnd() {
		return end;
	}

	/**
	 * Font size
	 * 
	 * @return font size
	 */
	public int getFontSize() {
		return fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * 获取开始位置
	 * 
	 * @return 开始位置
	 */
	public int getStart() {
		return start;
	}

	public String getStyle() {
		return style;
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		// Every numeric attribute is required; a missing one makes parseInt throw
		// NumberFormatException. A missing style becomes null, which Text skips.
		start = Integer.parseInt(parser.getAttributeValue(null, "start"));
		end = Integer.parseInt(parser.getAttributeValue(null, "end"));
		color = Integer.parseInt(parser.getAttributeValue(null, "color"));
		fontSize = Integer.parseInt(parser.getAttributeValue(null, "fontSize"));
		fontStyle = Integer.parseInt(parser.getAttributeValue(null, "fontStyle"));

		// Alignment is stored as a Layout.Alignment ordinal, the value onSave writes.
		alignment = toLayoutAlignment(Integer.parseInt(parser.getAttributeValue(null, "alignment")));
		style = parser.getAttributeValue(null, "style");
	}

	@Override
	protected void onSave(XmlSerializer xs) throws IOException {
		super.onSave(xs);
		xs.attribute(null, "start", Integer.toString(start));
		xs.attribute(null, "end", Integer.toString(end));
		xs.attribute(null, "color", Integer.toString(color));
		xs.attribute(null, "fontSize", Integer.toString(fontSize));
		xs.attribute(null, "fontStyle", Integer.toString(fontStyle));
		xs.attribute(null, "alignment", Integer.toString(alignment.ordinal()));
		xs.attribute(null, "style", style);
	}

	public void setAlignment(Layout.Alignment alignment) {
		this.alignment = alignment;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Looks up the Alignment with a matching ordinal. An unknown index, such as 7, falls back to
	 * ALIGN_NORMAL instead of throwing.
	 */
	private Layout.Alignment toLayoutAlignment(int i) {
		Layout.Alignment[] all = Layout.Alignment.values();
		for (Layout.Alignment al : all) {
			if (al.ordinal() == i) {
				return al;
			}
		}
		return Layout.Alignment.ALIGN_NORMAL;
	}
}
