/*
 * Abstract node base that adds transition settings to a tree node: an enable flag, an entry
 * effect, an exit effect, three playback speeds and a hold time. The speeds are an overall speed
 * plus separate entry and exit speeds. onElementStart reads them from the start tag's attributes
 * after the base class has read id and name. onSave writes them back after the base attributes,
 * under the same attribute names. The overall effectSpeed is the fallback for the entry and exit
 * speeds, both when an attribute is missing and when setEffectSpeed is called.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.TextUtils;

import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class EffectNode extends Node {

	private boolean effectEnable = false;
	private TransitionEffect outEffectType = TransitionEffect.CLEAN_NOW;
	private ExtendedTransitionEffect inEffectType = ExtendedTransitionEffect.DISPLAY;
	private PlaySpeed effectSpeed = PlaySpeed.SPEED_1;
	private PlaySpeed inSpeed = PlaySpeed.SPEED_1;
	private PlaySpeed outSpeed = PlaySpeed.SPEED_1;
	private int holdTime = 5;

	public EffectNode(String tag) {
		super(tag);
	}

	public PlaySpeed getEffectSpeed() {
		return effectSpeed;
	}

	public int getHoldTime() {
		return holdTime;
	}

	public ExtendedTransitionEffect getInEffectType() {
		return inEffectType;
	}

	public PlaySpeed getInSpeed() {
		return inSpeed;
	}

	public TransitionEffect getOutEffectType() {
		return outEffectType;
	}

	public PlaySpeed getOutSpeed() {
		return outSpeed;
	}

	public boolean isEffectEnable() {
		return effectEnable;
	}

	@Override
	protected void onElementStart(XmlPullParser pull) {
		super.onElementStart(pull);
		String effectEnableStr = pull.getAttributeValue(null, "effectEnable");
		String outEffectTypeStr = pull.getAttributeValue(null, "outEffectType");
		String inEffectTypeStr = pull.getAttributeValue(null, "inEffectType");
		String effectSpeedStr = pull.getAttributeValue(null, "effectSpeed");
		String inSpeedStr = pull.getAttributeValue(null, "inSpeed");
		String outSpeedStr = pull.getAttributeValue(null, "outSpeed");
		String holdTimeStr = pull.getAttributeValue(null, "holdTime");

		// Boolean.parseBoolean gives false for a missing attribute, but each Integer.parseInt
		// below throws NumberFormatException on null or non-numeric text, so outEffectType,
		// inEffectType, effectSpeed and holdTime must be present.
		effectEnable = Boolean.parseBoolean(effectEnableStr);
		outEffectType = TransitionEffect.fromIndex(Integer.parseInt(outEffectTypeStr));
		inEffectType = ExtendedTransitionEffect.fromValue(Integer.parseInt(inEffectTypeStr));
		effectSpeed = PlaySpeed.fromIndex(Integer.parseInt(effectSpeedStr));
		// inSpeed and outSpeed are optional; when absent or empty they copy effectSpeed, e.g.
		// effectSpeed="2" with no inSpeed gives inSpeed = PlaySpeed.fromIndex(2).
		if (!TextUtils.isEmpty(inSpeedStr)) {
			inSpeed = PlaySpeed.fromIndex(Integer.parseInt(inSpeedStr));
		} else {
			inSpeed = effectSpeed;
		}
		if (!TextUtils.isEmpty(outSpeedStr)) {
			outSpeed = PlaySpeed.fromIndex(Integer.parseInt(outSpeedStr));
		} else {
			outSpeed = effectSpeed;
		}
		holdTime = Integer.parseInt(holdTimeStr);
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "effectEnable", Boolean.toString(effectEnable));
		// Exit effect and all speeds are stored as enum ordinals and read back through fromIndex,
		// so the two mappings must agree for a saved file to load unchanged.
		serializer.attribute(null, "outEffectType", Integer.toString(outEffectType.ordinal()));
		// The entry effect round-trips through getValue/fromValue rather than its ordinal.
		serializer.attribute(null, "inEffectType", Integer.toString(inEffectType.getValue()));
		serializer.attribute(null, "effectSpeed", Integer.toString(effectSpeed.ordinal()));
		serializer.attribute(null, "inSpeed", Integer.toString(inSpeed.ordinal()));
		serializer.attribute(null, "outSpeed", Integer.toString(outSpeed.ordinal()));
		serializer.attribute(null, "holdTime", Integer.toString(holdTime));
	}

	/**
	 * Updates the overall and entry speed only; outSpeed keeps its previous value, unlike
	 * setEffectSpeed.
	 */
	public void setCloudEffectSpeed(PlaySpeed effectSpeed) {
		this.effectSpeed = effectSpeed;
		this.inSpeed = effectSpeed;
	}

	public void setEffectEnable(boolean effectEnable) {
		this.effectEnable = effectEnable;
	}

	/**
	 * Sets all three speeds at once, matching what loading does when inSpeed and outSpeed are
	 * absent.
	 */
	public void setEffectSpeed(PlaySpeed effectSpeed) {
		this.effectSpeed = effectSpeed;
		this.inSpeed = effectSpeed;
		this.outSpeed = effectSpeed;
	}

	public void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
	}

	public void setInEffectType(ExtendedTransitionEffect inEffectType) {
		this.inEffectType = inEffectType;
	}

	public void setInSpeed(PlaySpeed inSpeed) {
		this.inSpeed = inSpeed;
	}

	public void setOutEffectType(TransitionEffect outEffectType) {
		this.outEffectType = outEffectType;
	}

	public void setOutSpeed(PlaySpeed outSpeed) {
		this.outSpeed = outSpeed;
	}

}
