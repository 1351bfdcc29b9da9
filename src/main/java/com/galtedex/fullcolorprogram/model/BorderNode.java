/*
 * Holds the animated-border settings shared by the node types that extend it: whether a border is
 * on, its speed, effect, color scheme, size and a style string. The constructor fills in defaults.
 * onElementStart overwrites them from XML attributes after the base class reads its own, and
 * onSave writes the same attributes back after the base class, so the attribute names in both
 * methods must stay in step.
 */
package com.galtedex.fullcolorprogram.model;

import app.border.BorderEffect;
import app.border.ColorScheme;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/* 动态边框节点 */

public abstract class BorderNode extends Node {
	/**
	 * 动态边框的动画行为
	 */
	private BorderEffect borderEffect;
	/**
	 * 是否显示边框
	 */
	private boolean borderEnable;

	/**
	 * 动态边框的大小
	 */
	private int borderSize;

	/**
	 * 动态边框的样式
	 */
	private String borderValue;

	/**
	 * 动态边框运动的速度
	 */
	private int borderSpeed;

	/**
	 * 动态边框的类型
	 */
	private ColorScheme borderType;

	public BorderNode(String name) {
		super(name);
		this.borderEnable = false;
		this.borderSpeed = 5;
		// borderSize is neither read in onElementStart nor written in onSave, so it exists only in
		// memory.
		this.borderSize = 0;
		this.borderEffect = BorderEffect.ROTATE;
		this.borderType = ColorScheme.MOTLEY;
		this.borderValue = "1";
	}

	public BorderEffect getBorderEffect() {
		return borderEffect;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public int getBorderSpeed() {
		return borderSpeed;
	}

	public ColorScheme getBorderType() {
		return borderType;
	}

	public String getBorderValue() {
		return borderValue;
	}

	public boolean isBorderEnable() {
		return borderEnable;
	}


	/*
	 * (non-Javadoc)
	 * @see com.galtedex.fullcolorprogram.model.Node#onElementStart(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	protected void onElementStart(XmlPullParser parser) {

		super.onElementStart( parser);
		String borderEnable = parser.getAttributeValue(null, "borderEnable");
		String borderSpeed = parser.getAttributeValue(null, "borderSpeed");
		String borderEffect = parser.getAttributeValue(null, "borderEffect");
		String borderType = parser.getAttributeValue(null, "borderType");

		this.borderEnable = Boolean.parseBoolean(borderEnable);
		// Speed, type and effect go through Integer.parseInt, so a missing or non-numeric
		// attribute throws NumberFormatException; a missing borderEnable instead parses to false.
		this.borderSpeed = Integer.parseInt(borderSpeed);
		this.borderType = ColorScheme.fromIndex( Integer.parseInt(borderType));
		this.borderEffect = BorderEffect.fromIndex(Integer.parseInt(borderEffect));
		// A missing borderValue becomes null, and onSave then leaves the attribute out, so its
		// absence survives a save and reload.
		this.borderValue = parser.getAttributeValue( null, "borderValue");
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {

		super.onSave(serializer);
		serializer.attribute(null, "borderEnable", Boolean.toString( borderEnable));
		serializer.attribute(null, "borderSpeed", Integer.toString( borderSpeed));
		// Effect and type are stored by ordinal, so reordering the constants of BorderEffect or
		// ColorScheme changes what already saved files mean.
		serializer.attribute(null, "borderEffect", Integer.toString( borderEffect.ordinal()));
		serializer.attribute(null, "borderType", Integer.toString( borderType.ordinal()));
		if (borderValue != null) {
			serializer.attribute(null, "borderValue", borderValue);
		}
	}

	public void setBorderEffect(BorderEffect borderEffect) {
		this.borderEffect = borderEffect;
	}

	public void setBorderEnable(boolean borderEnable) {
		this.borderEnable = borderEnable;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	public void setBorderSpeed(int borderSpeed) {
		this.borderSpeed = borderSpeed;
	}

	public void setBorderType(ColorScheme borderType) {
		this.borderType = borderType;
	}

	public void setBorderValue(String borderValue) {
		this.borderValue = borderValue;
	}
}
