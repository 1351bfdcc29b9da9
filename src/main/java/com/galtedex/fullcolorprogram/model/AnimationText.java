/*
 * Holds the settings of one animated text caption and converts them to and from the attributes of
 * an XML element. The settings cover content, font, styling, neon and colorful background options,
 * effect type, speed and hold time. onElementStart reads every field from the parser and onSave
 * writes the same attribute names back, so the two methods must be changed together when a field
 * is added. newInstance builds a caption with the field defaults, except that the font comes from
 * saved preferences when that font is installed.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import app.border.BackgroundEffect;
import app.border.PlaySpeed;

import app.font.FontPreferences;

import app.card.FontManager;
import app.util.XmlPullHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AnimationText extends Node {
    /**
     * This tag is passed to the Node constructor; Area registers this class under its simple name,
     * which is the same string.
     */
    public static final String TAG = "AnimationText";
    private String content = "";; // 字幕文本内容
    private String fontName = "仿宋"; // 字体名称
    private int fontSize = 23; // 字体大小
    private int textColor = Color.RED; // 字体颜色
    private boolean bold = false; // 是否加粗
    private boolean italic = false; // 是否倾斜
    private boolean underline = false; // 是否下划线
    private int letterSpacing = 0; // 字间距
    private boolean hollow = false; // 是否空心字
    private boolean neonBackground = false; // 是否霓虹背景
    private boolean colorfulStyle = true; // 炫彩样式的文本
    /**
     * Persisted under the XML attribute name "backgroundType" and exposed through
     * getBackgroundType and setBackgroundType.
     */
    private BackgroundEffect neonBackgroundType = BackgroundEffect.CLOSE_LEFT_RIGHT; // 霓虹背景类型
    private int colorfulType = 0; // 炫彩类型
    private String imagePath; // 图片路径
    private int effectType = 0; // 特效类型
    /**
     * Saved as its enum ordinal and read back through PlaySpeed.fromIndex.
     */
    private PlaySpeed effectSpeed = PlaySpeed.SPEED_1; // 特效播放速度
    private int holdTime = 5; // 停留时间
    /**
     * Read and written as the "centerCorrection" attribute, with no other logic in this class.
     */
    private int centerCorrection = 0;

    public AnimationText() {
        super(TAG);
    }

    /**
     * Returns the neon background type, the same value that is saved as "backgroundType".
     */
    public BackgroundEffect getBackgroundType()
    {
        return neonBackgroundType;
    }

    public int getCenterCorrection()
    {
        return centerCorrection;
    }

    public int getColorfulType()
    {
        return colorfulType;
    }

    public String getContent()
    {
        return content;
    }

    public PlaySpeed getEffectSpeed()
    {
        return effectSpeed;
    }

    public int getEffectType()
    {
        return effectType;
    }

    public String getFontName()
    {
        return fontName;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getHoldTime()
    {
        return holdTime;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public int getLetterSpacing()
    {
        return letterSpacing;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isColorfulStyle()
    {
        return colorfulStyle;
    }

    public boolean isHollow()
    {
        return hollow;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public boolean isNeonBackground()
    {
        return neonBackground;
    }

    public boolean isUnderline() {
        return underline;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // Every field is overwritten with whatever the helper returns for its attribute, so the
        // initializer defaults apply only to instances that are never parsed. The content is
        // stored base64-encoded in the XML and decoded here.
        content = XmlPullHelper.getBase64Attribute(parser, "content");
        fontName = XmlPullHelper.getStringAttribute(parser, "fontName");
        fontSize = XmlPullHelper.getIntAttribute(parser, "fontSize");
        textColor = XmlPullHelper.getIntAttribute(parser, "textColor");
        bold = XmlPullHelper.getBooleanAttribute(parser, "bold");
        italic = XmlPullHelper.getBooleanAttribute(parser, "italic");
        underline = XmlPullHelper.getBooleanAttribute(parser, "underline");
        letterSpacing = XmlPullHelper.getIntAttribute(parser, "letterSpacing");
        hollow = XmlPullHelper.getBooleanAttribute(parser, "hollow");
        neonBackground = XmlPullHelper.getBooleanAttribute(parser, "neonBackground");

        colorfulStyle = XmlPullHelper.getBooleanAttribute(parser, "colorfulStyle");
        // The stored number is turned back into a constant with BackgroundEffect.fromValue, the
        // counterpart of the getValue call in onSave.
        neonBackgroundType = BackgroundEffect.fromValue(XmlPullHelper.getIntAttribute(parser, "backgroundType"));

        colorfulType = XmlPullHelper.getIntAttribute(parser, "colorfulType");
        imagePath = XmlPullHelper.getStringAttribute(parser, "imagePath");
        effectType = XmlPullHelper.getIntAttribute(parser, "effectType");
        // onSave writes effectSpeed.ordinal(), so a save followed by a load keeps the speed only
        // while fromIndex maps each ordinal back to the same constant.
        effectSpeed = PlaySpeed.fromIndex(XmlPullHelper.getIntAttribute(parser, "effectSpeed"));
        holdTime = XmlPullHelper.getIntAttribute(parser, "holdTime");
        centerCorrection = XmlPullHelper.getIntAttribute(parser, "centerCorrection");
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // The attribute names match those read in onElementStart one for one, so a saved element
        // loads back into the same fields.
        super.onSave(serializer);
        // Content is base64-encoded, matching getBase64Attribute on load.
        XmlPullHelper.setBase64Attribute(serializer, "content", content);
        XmlPullHelper.setStringAttribute(serializer, "fontName", fontName);
        XmlPullHelper.setIntAttribute(serializer, "fontSize", fontSize);
        XmlPullHelper.setIntAttribute(serializer, "textColor", textColor);
        XmlPullHelper.setBooleanAttribute(serializer, "bold", bold);
        XmlPullHelper.setBooleanAttribute(serializer, "italic", italic);
        XmlPullHelper.setBooleanAttribute(serializer, "underline", underline);
        XmlPullHelper.setIntAttribute(serializer, "letterSpacing", letterSpacing);
        XmlPullHelper.setBooleanAttribute(serializer, "hollow", hollow);
        XmlPullHelper.setBooleanAttribute(serializer, "neonBackground", neonBackground);
        XmlPullHelper.setBooleanAttribute(serializer, "colorfulStyle", colorfulStyle);
        // getValue is called on the field, so the background type must be non-null when saving.
        XmlPullHelper.setIntAttribute(serializer, "backgroundType", neonBackgroundType.getValue());
        XmlPullHelper.setIntAttribute(serializer, "colorfulType", colorfulType);
        XmlPullHelper.setStringAttribute(serializer, "imagePath", imagePath);
        XmlPullHelper.setIntAttribute(serializer, "effectType", effectType);
        // effectSpeed must likewise be non-null here, since ordinal() is called on it.
        XmlPullHelper.setIntAttribute(serializer, "effectSpeed", effectSpeed.ordinal());
        XmlPullHelper.setIntAttribute(serializer, "holdTime", holdTime);
        XmlPullHelper.setIntAttribute(serializer, "centerCorrection", centerCorrection);
    }

    public void setBackgroundType(BackgroundEffect neonBackgroundType)
    {
        this.neonBackgroundType = neonBackgroundType;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setCenterCorrection(int centerCorrection)
    {
        this.centerCorrection = centerCorrection;
    }

    public void setColorfulStyle(boolean colorfulStyle)
    {
        this.colorfulStyle = colorfulStyle;
    }

    public void setColorfulType(int colorfulType)
    {
        this.colorfulType = colorfulType;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setEffectSpeed(PlaySpeed effectSpeed)
    {
        this.effectSpeed = effectSpeed;
    }

    public void setEffectType(int effectType)
    {
        this.effectType = effectType;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setHoldTime(int holdTime)
    {
        this.holdTime = holdTime;
    }

    public void setHollow(boolean hollow)
    {
        this.hollow = hollow;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    public void setLetterSpacing(int letterSpacing)
    {
        this.letterSpacing = letterSpacing;
    }

    public void setNeonBackground(boolean neonBackground)
    {
        this.neonBackground = neonBackground;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    /**
     * Builds a caption from the field defaults and replaces only the font.
     */
    public static AnimationText newInstance(Context context) {
        AnimationText animationText = new AnimationText();

        final FontPreferences fontPreferences = new FontPreferences(context);
        // Looks up the saved default font, passing "仿宋" as the argument.
        String savedFont = fontPreferences.getDefaultFont("仿宋");
        // The saved name is kept only if FontManager reports it installed; otherwise the caption
        // falls back to "仿宋", the same value as the field default.
        savedFont = FontManager.getInstance(context).hasFont(savedFont) ? savedFont : "仿宋";
        animationText.setFontName(savedFont);

        return animationText;
    }
}
