/*
 * Models one display screen that holds Program children, with its pixel size, card model and video
 * support type, plus bookkeeping such as the last edited program's index and the last modify time.
 * onElementStart and onSave move these values to and from XML attributes, and isChildNode and
 * newChildNode turn "Program" child elements into Program objects. setScreenSize pushes a new size
 * to every program so their areas rescale. setCardModel derives the video support type from the
 * model name, and getNewProgramName picks the lowest free number for a name prefix.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.text.TextUtils;

import com.galtedex.fullcolorprogram.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Screen extends Node{
	public static final String TAG = "Screen";

	/**
	 * Values for videoSupportType. The field starts at 0, which matches none of them, until
	 * setCardModel, its setter or the XML sets it.
	 */
	public static final int TYPE_SUPPORT = 1;
	public static final int TYPE_NOT_SUPPORT = 2;
	public static final int TYPE_SINGLE_VIDEO = 3;
	public static final int TYPE_DOUBLE_VIDEO = 4;

	private int width = 0;
	private int height = 0;
	private int lastEditIndex;
	/**
	 * getNewProgramName overwrites this with the number it just chose, which is not always the
	 * largest number in use.
	 */
	private int maxIndex;// max index of program in this screen.
	private int videoSupportType;
	private long lastModifyTime;
	/**
	 * Kept only in memory; onSave does not write it.
	 */
	private boolean isModified;
	private String cardModel;

	public Screen() {
		super(TAG);
	}

	public Screen(String id, String name, int width, int height) {
		super(TAG);
		this.id = id;
		this.name = name;
		this.width = width;
		this.height = height;
		maxIndex = 1;
	}

	/**
	 * Collects, in ascending order, the numbers in child names that are the prefix followed only
	 * by digits. With prefix "Program", the names "Program1", "Program3", "Program2a" and "Other"
	 * give [1, 3]. A digit run beyond the int range makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private List<Integer> listProgramNumber(String prefix) {
		List<Integer> numberList = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); i++) {
			String name = getChildAt(i).getName();
			if (name.startsWith(prefix)) {
				String numberStr = name.substring(prefix.length());
				if (numberStr != null && numberStr.matches("\\d+")) {
					numberList.add(Integer.valueOf(numberStr));
				}
			}
		}
		Collections.sort(numberList);
		return numberList;
	}

	/**
	 * Builds a new screen with the same id, name, size and card model; the card model setter also
	 * derives videoSupportType. Each Program found is passed to addChild in argument order.
	 * Unknown ids are skipped, and no arguments give a screen with no programs.
	 */
	public Screen copyWithPrograms(String... programs) {
		Screen result = new Screen(id, name, width, height);
		result.setCardModel(cardModel);
		if (programs != null && programs.length > 0) {
			for (String programId : programs) {
				Program program = getProgramWithId(programId);
				if (program != null) {
					result.addChild(program);
				}
			}
		}
		return result;
	}
	
	/**
	 * The program gets a random UUID id, a name from getNewProgramName, and the screen's size. The
	 * name uses the resource prefix, or "New Program" when no context is given. The program is not
	 * added as a child here, and getNewProgramName updates maxIndex as a side effect.
	 */
	public Program createDefaultProgram(Context context) {
		Program program = new Program();
		program.setId(UUID.randomUUID().toString());
		program.setName(getNewProgramName(context == null ? "New Program" : context.getString(R.string.program_name_prefix)));
		program.setWidth(getWidth());
		program.setHeight(getHeight());
		return program;
	}
	
	public void cleanUp() {
		
	}

	public String getCardModel() {
		return cardModel;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * lastEditIndex is a position, so adding, removing or reordering children changes which
	 * program this returns.
	 */
	public Program getLastEditProgram() {
		return (Program) getChildAt(lastEditIndex);
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	/**
	 * Walks the sorted numbers and bumps the candidate each time it equals the current one, which
	 * yields the smallest positive number not in use; duplicates do no harm. Example: [1, 2, 4]
	 * gives 3, and [2, 3] gives 1.
	 */
	public String getNewProgramName(String prefix) {
		int index = 1;
		List<Integer> numberList = listProgramNumber(prefix);
		for (int i = 0; i < numberList.size(); i++) {
			if (index == numberList.get(i)) {
				index++;
			}
		}
		maxIndex = index;
		return prefix + maxIndex;
	}

	/**
	 * A null or empty id returns null. Otherwise a linear scan casts each child to Program and
	 * returns the first one whose id matches.
	 */
	public Program getProgramWithId(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		
		for (int i = 0; i < getChildCount(); i++) {
			Program program = (Program) getChildAt(i);
			if (id.equals(program.getId())) {
				return program;
			}
		}
		
		return null;
	}

	public int getVideoSupportType() {
		return videoSupportType;
	}

	public int getWidth() {
		return width;
	}

	@Override
	protected boolean isChildNode(String childTag) {
		return childTag != null && childTag.equals(Program.TAG);
	}

	public boolean isModified() {
		return isModified;
	}

	@Override
	protected Node newChildNode(String tag) {
		if (Program.TAG.equals(tag)) {
			return new Program();
		}
		return null;
	}

	/**
	 * width and height are required, because Integer.parseInt throws NumberFormatException when
	 * either is absent. The other numbers are optional and keep their values when missing.
	 * cardModel is assigned directly rather than through setCardModel, so videoSupportType comes
	 * from its own attribute, and a missing attribute leaves cardModel null.
	 */
	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		width = Integer.parseInt(parser.getAttributeValue(null, "width"));
		height = Integer.parseInt(parser.getAttributeValue(null, "height"));
		String editIndex = parser.getAttributeValue(null, "lastEditIndex");
		if (editIndex != null) {
			lastEditIndex = Integer.parseInt(editIndex);
		}
		
		String maxIndexStr = parser.getAttributeValue(null, "maxIndex");
		if (maxIndexStr != null) {
			maxIndex = Integer.parseInt(maxIndexStr);
		}
		
		String supportType = parser.getAttributeValue(null, "videoSupportType");
		if (supportType != null) {
			videoSupportType = Integer.parseInt(supportType);
		}
		
		String modifyTime = parser.getAttributeValue(null, "lastModifyTime");
		if (modifyTime != null) {
			lastModifyTime = Long.parseLong(modifyTime);
		}
		
		cardModel = parser.getAttributeValue(null, "cardModel");
		
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "width", Integer.toString(width));
		serializer.attribute(null, "height", Integer.toString(height));
		serializer.attribute(null, "lastEditIndex", Integer.toString(lastEditIndex));
		serializer.attribute(null, "maxIndex", Integer.toString(maxIndex));
		serializer.attribute(null, "videoSupportType", Integer.toString(videoSupportType));
		serializer.attribute(null, "lastModifyTime", Long.toString(lastModifyTime));
		// A null card model is saved as an empty string and reads back as empty, not null.
		serializer.attribute(null, "cardModel", cardModel != null ? cardModel : "");
	}

	/**
	 * A null model leaves videoSupportType unchanged. Matching is case-sensitive. A3, A4 and A6
	 * give double video, and other A models give support. C15, C15C and C35 give double video, D05
	 * and D06 give no support, and other C or D models give single video. Every other prefix gives
	 * no support; for example, "C20" gives TYPE_SINGLE_VIDEO.
	 */
	public void setCardModel(String cardModel) {
		this.cardModel = cardModel;
		
		if (cardModel != null) {
			if (cardModel.startsWith("A")) {
				if (cardModel.equals("A3") || cardModel.equals("A4") || cardModel.equals("A6")) {
					videoSupportType = TYPE_DOUBLE_VIDEO;
				} else {
					videoSupportType = TYPE_SUPPORT;
				}
			} else if (cardModel.startsWith("C") || cardModel.startsWith("D")) {
				if (cardModel.equals("C15") || cardModel.equals("C15C") || cardModel.equals("C35")) {
					videoSupportType = TYPE_DOUBLE_VIDEO;
				} else if (cardModel.equals("D05") || cardModel.equals("D06")) {
					videoSupportType = TYPE_NOT_SUPPORT;
				} else {
					videoSupportType = TYPE_SINGLE_VIDEO;
				}
			} else {
				videoSupportType = TYPE_NOT_SUPPORT;
			}
		}
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Stores the position returned by indexOfChild, not the program object itself.
	 */
	public void setLastEditProgram(Program lastEditProgram) {
		lastEditIndex = indexOfChild(lastEditProgram);
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	/**
	 * Each program rescales its areas from its own stored width and height to the new size, so
	 * that stored size must still be the old one when this runs.
	 */
	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
		for (int i = 0; i < getChildCount(); i++) {
			Program program = (Program) getChildAt(i);
			program.onScreenSizeChanged(width, height);
		}
	}

	public void setVideoSupportType(int videoSupportType) {
		this.videoSupportType = videoSupportType;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
