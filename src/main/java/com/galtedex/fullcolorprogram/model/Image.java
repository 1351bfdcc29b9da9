/*
 * Transition-capable node describing a picture: its file path, aspect-ratio flag, GIF flag,
 * preview string and a web resource id. The transition attributes handled by EffectNode are read
 * and written first, then the picture attributes follow. webHoldTime lives only in memory.
 */
package com.galtedex.fullcolorprogram.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.XmlPullHelper;

public class Image extends EffectNode {
	private String filePath = "";
	private boolean keepAspectRadio = false;
	private boolean isGif = false;
	private String preview = "";
	private int webResId;
	/**
	 * Not read in onElementStart or written in onSave, so it is lost after a save and reload.
	 */
	private float webHoldTime;
	
	public static final String TAG = "Image";
	
	public Image(){
		super(TAG);
	}
	
	/**
	 * Lets another element name reuse the picture attributes and their parsing.
	 */
	public Image(String tag) {
		super(tag);
	}


	public String getFilePath() {
		return filePath;
	}
	
	public String getPreview() {
		return preview;
	}
	public float getWebHoldTime() {
		return webHoldTime;
	}

	public int getWebResId() {
		return webResId;
	}

	public boolean isGif() {
		return isGif;
	}

	public boolean isKeepAspectRadio() {
		return keepAspectRadio;
	}

	@Override
	protected void onElementStart(XmlPullParser pull) {
		super.onElementStart(pull);
		// A missing filePath or preview attribute leaves the field null rather than the
		// empty-string default.
		filePath = pull.getAttributeValue(null, "filePath");
		keepAspectRadio = Boolean.parseBoolean(pull.getAttributeValue(null,
				"keepAspectRadio"));
		isGif = Boolean
				.parseBoolean(pull.getAttributeValue(null, "isGif"));
		preview = pull.getAttributeValue(null, "preview");
		String webResIdString = pull.getAttributeValue(null, "webResId");
		// webResId is optional and defaults to 0 when the attribute is absent.
		webResId = (webResIdString != null) ? Integer.parseInt(webResIdString) : 0;
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		XmlPullHelper.setStringAttribute(serializer, "filePath", filePath);
		serializer.attribute(null, "keepAspectRadio",
				Boolean.toString(keepAspectRadio));
		serializer.attribute(null, "isGif",
				Boolean.toString(isGif));
		// preview is skipped when null, which happens after loading a file without it; loading
		// then keeps it null again.
		if(preview != null){
			serializer.attribute(null, "preview",
				preview);
		}
		// webResId is always written, even when 0.
		serializer.attribute(null, "webResId", String.valueOf(webResId));
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
	}

	public void setKeepAspectRadio(boolean keepAspectRadio) {
		this.keepAspectRadio = keepAspectRadio;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setWebHoldTime(float webHoldTime) {
		this.webHoldTime = webHoldTime;
	}

	public void setWebResId(int webResId) {
		this.webResId = webResId;
	}


}
