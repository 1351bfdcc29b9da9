/*
 * Models one text item: its content, its display and effect settings, and its styling, which is
 * held as child TextStyle nodes that each record one Android span. setSpannable breaks a styled
 * Spannable into plain content plus one TextStyle child per span. getSpannable rebuilds the spans
 * from those children. onElementStart reads the settings from XML attributes, with content
 * Base64-decoded, and onSave writes them back. The fields playType, byCount, byTime, html,
 * textImageList, textWidth, textHeight, fileList and webFontName are not touched by onElementStart
 * or onSave, so they live only in memory here.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;

import com.fenvinor.applibs.entity.model.HDFileInfo;

import app.border.Alignment;
import app.border.ContinuousScrollEffect;
import app.border.StatMode;

import app.font.FontPreferences;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Convenience class for accessing information in a Text node.
 */
public class Text extends EffectNode {
	public final static String TAG = Text.class.getSimpleName();
	
	// 单行显示,默认为不启用
	private boolean singleLine = false;

	// 多行显示行数
	private int lineCount = 1;

	// 切换播放方式
	private StatMode playType = StatMode.COUNT;

	// 切换播放方式为次数时, 播放次数
	private int byCount = 1;

	// 切换播放方式为时间时, 播放时长
	private int byTime = 300;

	// 页面布局垂直对齐方式
	private Alignment verticalAlignStyle = Alignment.ALIGN_CENTER;

	// 字体族
	private String fontFamily = "Arial";

	// 字体中心校正
	private int centerCorrection = 0;

	// 首尾衔接
	private boolean headTail = true;

	// 特效
	private ContinuousScrollEffect textEffectType = ContinuousScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL;

	// 是否启用文字霓虹边
	private boolean enableNeonBG = false;

	// 文字霓虹边参数
	private int neonBG;

	// 是否启用炫彩
	private boolean enableDazzling = false;

	// 炫彩参数
	private int dazzling;

	// 背景颜色
	private int backgroundColor;

	// 文本内容
	private String content;

	// HTML 文本
	private String html;

	// 文本图片集合
	private List<String> textImageList;

	// 文本图片的宽度
	private int textWidth;
	// 文本图片的高度
	private int textHeight;

	// 文件的集合
	private List<HDFileInfo> fileList;

	// 网络字体名称
	private String webFontName;

	public Text() {
		// The node's element name is TAG, which is the simple class name "Text".
		super(TAG);
	}

	/**
	 * Create a new instance of this class using the default font.
	 * 
	 * @param context
	 *        Any context
	 */
	public static Text newInstance(Context context) {
		Text t = new Text();
		// Replaces the "Arial" field default with the font stored in FontPreferences, passing
		// "Arial" as the argument to getDefaultFont.
		FontPreferences preferences = new FontPreferences(context);
		t.setFontFamily(preferences.getDefaultFont("Arial"));
		return t;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getByCount() {
		return byCount;
	}

	public int getByTime() {
		return byTime;
	}

	public int getCenterCorrection() {
		return centerCorrection;
	}

	public String getContent() {
		return content;
	}

	public int getDazzling() {
		return dazzling;
	}

	public List<HDFileInfo> getFileList() {
		return fileList;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public String getHtml() {
		return html;
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getNeonBG() {
		return neonBG;
	}

	public StatMode getPlayType() {
		return playType;
	}

	/**
	 * 获取设置了样式的文字
	 * 
	 * @return 带样式的文字, 内容为空时返回 null
	 */
	public Spannable getSpannable() {
		// Only null content gives null; empty content still yields an empty Spannable.
		if (content == null) {
			return null;
		}

		Spannable spannable = new SpannableStringBuilder(content);

		// The cast assumes every child is a TextStyle, which newChildNode and setSpannable both
		// produce.
		for (int i = 0; i < getChildCount(); ++i) {
			TextStyle s = (TextStyle) getChildAt(i);
			String spanName = s.getStyle();
			// TextStyle starts with style "", so a style whose type was never set adds nothing.
			if (spanName == null || "".equals(spanName)) {
				continue;
			}
			// Alignment ignores the stored start and end and always covers the whole text.
			// INCLUSIVE_INCLUSIVE keeps text typed at either edge inside the span.
			if (AlignmentSpan.Standard.class.getSimpleName().equals(spanName)) {
				spannable.setSpan(new AlignmentSpan.Standard(s.getAlignment()), 0, spannable.length(),
				        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			// EXCLUSIVE_INCLUSIVE means text inserted right after the range takes the style, but
			// text inserted before it does not. For example, a color on 2..5 of "abcdef" also
			// covers a character typed at 5. setSpan throws if the stored range lies beyond the
			// current content.
			if (ForegroundColorSpan.class.getSimpleName().equals(spanName)) {
				spannable.setSpan(new ForegroundColorSpan(s.getColor()), s.getStart(), s.getEnd(),
				        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (BackgroundColorSpan.class.getSimpleName().equals(spanName)) {
				spannable.setSpan(new BackgroundColorSpan(s.getColor()), s.getStart(), s.getEnd(),
				        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (AbsoluteSizeSpan.class.getSimpleName().equals(spanName)) {
				// The stored size is read as density-independent pixels (dip = true).
				spannable.setSpan(new AbsoluteSizeSpan(s.getFontSize(), true), s.getStart(), s.getEnd(),
				        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (StyleSpan.class.getSimpleName().equals(spanName)) {
				spannable.setSpan(new StyleSpan(s.getFontStyle()), s.getStart(), s.getEnd(),
				        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (UnderlineSpan.class.getSimpleName().equals(spanName)) {
				spannable.setSpan(new UnderlineSpan(), s.getStart(), s.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		return spannable;
	}

	public ContinuousScrollEffect getTextEffectType() {
		return textEffectType;
	}

	public int getTextHeight() {
		return textHeight;
	}

	public List<String> getTextImageList() {
		return textImageList;
	}

	public int getTextWidth() {
		return textWidth;
	}

	public Alignment getVerticalAlignStyle() {
		return verticalAlignStyle;
	}

	public String getWebFontName() {
		return webFontName;
	}

	@Override
	protected boolean isChildNode(String name) {
		// Only elements named "TextStyle" become children of this node.
		return "TextStyle".equals(name);
	}

	public boolean isEnableDazzling() {
		return enableDazzling;
	}

	public boolean isEnableNeonBG() {
		return enableNeonBG;
	}

	public boolean isHeadTail() {
		return headTail;
	}

	public boolean isSingleLine() {
		return singleLine;
	}

	@Override
	protected Node newChildNode(String name) {
		// Returns a TextStyle whatever the name is.
		return new TextStyle();
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		String content = parser.getAttributeValue(null, "content");
		if (content != null) {
			// The decoded bytes are turned into a String with the platform default charset,
			// matching getBytes() in onSave.
			this.content = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
		}
		// When the attribute is absent, the previous backgroundColor value is kept.
		if (parser.getAttributeValue(null, "backgroundColor") != null) {
			backgroundColor = Integer.parseInt(parser.getAttributeValue(null, "backgroundColor"));
		}
		// These are read unconditionally. A missing singleLine or headTail parses as false, which
		// overrides headTail's true default. A missing lineCount makes parseInt throw
		// NumberFormatException and fails the load.
		singleLine = Boolean.parseBoolean(parser.getAttributeValue(null, "singleLine"));
		headTail = Boolean.parseBoolean(parser.getAttributeValue(null, "headTail"));
		lineCount = Integer.parseInt(parser.getAttributeValue(null, "lineCount"));
		String tmpVerticalAlignStyle = parser.getAttributeValue(null, "verticalAlignStyle");
		if (tmpVerticalAlignStyle != null) {
			// The value is the ordinal that onSave writes, turned back into an Alignment by
			// fromIndex.
			verticalAlignStyle = Alignment.fromIndex(Integer.parseInt(tmpVerticalAlignStyle));
		}
		// An absent fontFamily attribute sets the field to null and drops the "Arial" default.
		fontFamily = parser.getAttributeValue(null, "fontFamily");
		String tmpTextEffectType = parser.getAttributeValue(null, "textEffectType");
		if (tmpTextEffectType != null) {
			textEffectType = ContinuousScrollEffect.fromIndex(Integer.parseInt(tmpTextEffectType));
		}
		// The attributes from here on are optional; when one is absent its field keeps its current
		// value.
		String tmpCenterCorrection = parser.getAttributeValue(null, "centerCorrection");
		if (tmpCenterCorrection != null) {
			centerCorrection = Integer.parseInt(tmpCenterCorrection);
		}
		String tmpEnableNeonBG = parser.getAttributeValue(null, "enableNeonBG");
		if (tmpEnableNeonBG != null) {
			enableNeonBG = Boolean.parseBoolean(tmpEnableNeonBG);
		}
		String tmpNeonBG = parser.getAttributeValue(null, "neonBG");
		if (tmpNeonBG != null) {
			neonBG = Integer.parseInt(tmpNeonBG);
		}
		String tmpEnableDazzling = parser.getAttributeValue(null, "enableDazzling");
		if (tmpEnableDazzling != null) {
			enableDazzling = Boolean.parseBoolean(tmpEnableDazzling);
		}
		String tmpDazzling = parser.getAttributeValue(null, "dazzling");
		if (tmpDazzling != null) {
			dazzling = Integer.parseInt(tmpDazzling);
		}
	}

	@Override
	protected void onSave(XmlSerializer xs) throws IOException {
		// The base node's attributes are written first. Content is written only when it is
		// non-null, so a reload leaves content null when it was null.
		super.onSave(xs);
		if (content != null) {
			xs.attribute(null, "content", Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
		}
		xs.attribute(null, "singleLine", Boolean.toString(singleLine));
		xs.attribute(null, "headTail", Boolean.toString(headTail));
		xs.attribute(null, "lineCount", Integer.toString(lineCount));
		// Enums are stored by ordinal, so reordering the constants of Alignment or
		// ContinuousScrollEffect changes what files saved earlier mean.
		xs.attribute(null, "verticalAlignStyle", Integer.toString(verticalAlignStyle.ordinal()));
		xs.attribute(null, "fontFamily", fontFamily);
		xs.attribute(null, "textEffectType", Integer.toString(textEffectType.ordinal()));
		xs.attribute(null, "backgroundColor", Integer.toString(backgroundColor));
		xs.attribute(null, "centerCorrection", Integer.toString(centerCorrection));
		xs.attribute(null, "enableNeonBG", Boolean.toString(enableNeonBG));
		xs.attribute(null, "neonBG", Integer.toString(neonBG));
		xs.attribute(null, "enableDazzling", Boolean.toString(enableDazzling));
		xs.attribute(null, "dazzling", Integer.toString(dazzling));
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setByCount(int byCount) {
		this.byCount = byCount;
	}

	public void setByTime(int byTime) {
		this.byTime = byTime;
	}

	public void setCenterCorrection(int centerCorrection) {
		this.centerCorrection = centerCorrection;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDazzling(int dazzling) {
		this.dazzling = dazzling;
	}

	public void setEnableDazzling(boolean enableDazzling) {
		this.enableDazzling = enableDazzling;
	}

	public void setEnableNeonBG(boolean enableNeonBG) {
		this.enableNeonBG = enableNeonBG;
	}

	public void setFileList(List<HDFileInfo> fileList) {
		this.fileList = fileList;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setHeadTail(boolean headTail) {
		this.headTail = headTail;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setNeonBG(int neonBG) {
		this.neonBG = neonBG;
	}

	public void setPlayType(StatMode playType) {
		this.playType = playType;
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	public void setSpannable(Spannable spannable) {
		// Old styles are removed first so that repeated calls do not pile up children.
		if (this.getChildCount() > 0) {
			this.removeAllNode();
		}
		// A null or empty input leaves content as "" rather than null, so getSpannable then
		// returns an empty Spannable.
		if (spannable == null || spannable.length() <= 0) {
			content = "";
			return;
		}

		content = spannable.toString();

		TextStyle ts = null;
		// Each span type is gathered in its own pass, so children are ordered by type (alignment,
		// foreground, background, size, style, underline) and not by position. Span types not
		// listed here are not kept.
		AlignmentSpan.Standard[] acs = spannable.getSpans(0, spannable.length(), AlignmentSpan.Standard.class);
		for (AlignmentSpan.Standard ac : acs) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(ac));
			ts.setEnd(spannable.getSpanEnd(ac));
			// The name comes from the runtime class. A subclass of one of these spans records its
			// own name, which getSpannable does not match, so that style is lost when the spans
			// are rebuilt.
			ts.setStyle(ac.getClass().getSimpleName());
			// The span's own range is stored too, although getSpannable applies alignment to the
			// whole text.
			ts.setAlignment(ac.getAlignment());
			addChild(ts);
		}
		ForegroundColorSpan[] fcolors = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
		for (ForegroundColorSpan cspan : fcolors) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(cspan));
			ts.setEnd(spannable.getSpanEnd(cspan));
			ts.setStyle(cspan.getClass().getSimpleName());
			ts.setColor(cspan.getForegroundColor());
			addChild(ts);
		}
		BackgroundColorSpan[] bcolors = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan cspan : bcolors) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(cspan));
			ts.setEnd(spannable.getSpanEnd(cspan));
			ts.setStyle(cspan.getClass().getSimpleName());
			ts.setColor(cspan.getBackgroundColor());
			addChild(ts);
		}
		AbsoluteSizeSpan[] fontsizes = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
		for (AbsoluteSizeSpan fsize : fontsizes) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(fsize));
			ts.setEnd(spannable.getSpanEnd(fsize));
			ts.setStyle(fsize.getClass().getSimpleName());
			// Only the raw size is kept and not whether it was in dip. getSpannable always
			// rebuilds it with dip set to true.
			ts.setFontSize(fsize.getSize());
			addChild(ts);
		}
		StyleSpan[] fontstyles = spannable.getSpans(0, spannable.length(), StyleSpan.class);
		for (StyleSpan fas : fontstyles) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(fas));
			ts.setEnd(spannable.getSpanEnd(fas));
			ts.setStyle(fas.getClass().getSimpleName());
			// For example, bold on "ab" in "abcd" gives start 0, end 2, style "StyleSpan" and
			// fontStyle Typeface.BOLD, which is 1.
			ts.setFontStyle(fas.getStyle());
			addChild(ts);
		}
		UnderlineSpan[] underlines = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
		for (UnderlineSpan us : underlines) {
			ts = new TextStyle();
			ts.setStart(spannable.getSpanStart(us));
			ts.setEnd(spannable.getSpanEnd(us));
			ts.setStyle(us.getClass().getSimpleName());
			// An underline records only its range and span name.
			addChild(ts);
		}
	}

	public void setTextEffectType(ContinuousScrollEffect textEffectType) {
		this.textEffectType = textEffectType;
	}

	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}

	public void setTextImageList(List<String> textImageList) {
		this.textImageList = textImageList;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}

	public void setVerticalAlignStyle(Alignment verticalAlignStyle) {
		this.verticalAlignStyle = verticalAlignStyle;
	}

	public void setWebFontName(String webFontName) {
		this.webFontName = webFontName;
	}

}
