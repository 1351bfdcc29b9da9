/*
 * Holds the settings of one weather display item and reads them from, and writes them to, the XML
 * attributes of its element as a Node. onElementStart and onSave use the same attribute name for
 * each field, so a saved element loads back into the same values. The style, city, visibility and
 * color groups are saved, while the live readings such as tmpMax, cond and date are kept only in
 * memory. newInstance gives a ready object with a preset city and message on top of the field
 * defaults, while the plain constructor leaves the city strings null.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Weather extends Node {
    public static final String TAG = "Weather";

    /**
     * Builds a Weather with the field defaults and then fills the city id, the three city texts
     * and the error message with fixed preset strings, so a new item has a city and a message to
     * show before any XML is loaded.
     */
    public static Weather newInstance(Context context){
        Weather newOne = new Weather();
        newOne.cityId = "CN101010100";
        newOne.cityName = "北京";
        newOne.cityText = "北京";
        newOne.cityFullText = "中国 北京 北京";
        newOne.errorMessage = "等待数据";
        return newOne;
    }

    public String getCityFullText() {
        return cityFullText;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityText() {
        return cityText;
    }

    public int getCityTextColor() {
        return cityTextColor;
    }

    /**
     * This getter and the other reading getters (tmpMax, tmpMin, cond, windSc, windDir, hum, pm25)
     * return Integer and may return null, since those fields start null and are filled only
     * through their setters.
     */
    public Integer getCond() {
        return cond;
    }

    public String getDate() {
        return date;
    }

    public int getDateColor() {
        return dateColor;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHoldTime() {
        return holdTime;
    }

    public Integer getHum() {
        return hum;
    }

    public Integer getPm25() {
        return pm25;
    }

    public int getPm2_5Color() {
        return pm2_5Color;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getTemperatureColor() {
        return temperatureColor;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public Integer getTmpMax() {
        return tmpMax;
    }

    public Integer getTmpMin() {
        return tmpMin;
    }

    public int getWeatherColor() {
        return weatherColor;
    }

    public Integer getWindDir() {
        return windDir;
    }

    public int getWindDirectionColor() {
        return windDirectionColor;
    }

    public Integer getWindSc() {
        return windSc;
    }

    public int getWindSpeedColor() {
        return windSpeedColor;
    }

    public boolean isShowCity() {
        return showCity;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowPM2_5() {
        return showPM2_5;
    }

    public boolean isShowTemperature() {
        return showTemperature;
    }

    public boolean isShowWeather() {
        return showWeather;
    }

    public boolean isShowWindDirection() {
        return showWindDirection;
    }

    public boolean isShowWindSpeed() {
        return showWindSpeed;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        // Node's own attributes are read first. The lines below then replace every saved field
        // with the element's values, so the field defaults matter only for objects that are never
        // loaded.
        super.onElementStart(parser);
        // getAttributeValue gives null for an absent attribute, and Integer.parseInt then throws
        // NumberFormatException, so an element that lacks any of the numeric attributes here fails
        // to load.
        displayStyle = Integer.parseInt(parser.getAttributeValue(null, "displayStyle"));
        fontName = parser.getAttributeValue(null, "fontName");
        fontSize = Integer.parseInt(parser.getAttributeValue(null, "fontSize"));
        holdTime = Integer.parseInt(parser.getAttributeValue(null, "holdTime"));
        spacing = Integer.parseInt(parser.getAttributeValue(null, "spacing"));

        // Absent string attributes leave these fields null.
        cityId = parser.getAttributeValue(null, "cityId");
        cityName = parser.getAttributeValue(null, "cityName");
        cityText = parser.getAttributeValue(null, "cityText");
        cityFullText = parser.getAttributeValue(null, "cityFullText");
        errorMessage = parser.getAttributeValue(null, "errorMessage");

        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or
        // misspelled flag turns that part off rather than keeping its default of true.
        showCity = Boolean.parseBoolean(parser.getAttributeValue(null, "showCity"));
        showDate = Boolean.parseBoolean(parser.getAttributeValue(null, "showDate"));
        showTemperature = Boolean.parseBoolean(parser.getAttributeValue(null, "showTemperature"));
        temperatureUnit = Integer.parseInt(parser.getAttributeValue(null, "temperatureUnit"));
        showWeather = Boolean.parseBoolean(parser.getAttributeValue(null, "showWeather"));
        showWindSpeed = Boolean.parseBoolean(parser.getAttributeValue(null, "showWindSpeed"));
        showWindDirection = Boolean.parseBoolean(parser.getAttributeValue(null, "showWindDirection"));
        showPM2_5 = Boolean.parseBoolean(parser.getAttributeValue(null, "showPM2_5"));

        // The XML name is cityColor while the field is cityTextColor, and onSave writes the same
        // cityColor name, so both sides must change together. Colors are stored as signed ints:
        // the default 0xFFFF0000 is written as "-65536", and parseInt reads it back unchanged.
        cityTextColor = Integer.parseInt(parser.getAttributeValue(null, "cityColor"));
        dateColor = Integer.parseInt(parser.getAttributeValue(null, "dateColor"));
        temperatureColor = Integer.parseInt(parser.getAttributeValue(null, "temperatureColor"));
        weatherColor = Integer.parseInt(parser.getAttributeValue(null, "weatherColor"));
        windSpeedColor = Integer.parseInt(parser.getAttributeValue(null, "windSpeedColor"));
        windDirectionColor = Integer.parseInt(parser.getAttributeValue(null, "windDirectionColor"));
        pm2_5Color = Integer.parseInt(parser.getAttributeValue(null, "pm2_5Color"));
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // Node's attributes are written before these. The order here need not match the reading
        // side, because attributes are read by name.
        super.onSave(serializer);
        serializer.attribute(null, "displayStyle", String.valueOf(displayStyle));
        // String.valueOf on a null String writes the text "null", which onElementStart later reads
        // back as that four-letter string, not as null. The same holds for the city strings below.
        serializer.attribute(null, "fontName", String.valueOf(fontName));
        serializer.attribute(null, "fontSize", String.valueOf(fontSize));
        serializer.attribute(null, "holdTime", String.valueOf(holdTime));
        serializer.attribute(null, "spacing", String.valueOf(spacing));

        serializer.attribute(null, "cityId", String.valueOf(cityId));
        serializer.attribute(null, "cityName", String.valueOf(cityName));
        serializer.attribute(null, "cityText", String.valueOf(cityText));
        serializer.attribute(null, "cityFullText", String.valueOf(cityFullText));
        serializer.attribute(null, "errorMessage", String.valueOf(errorMessage));

        serializer.attribute(null, "showCity", String.valueOf(showCity));
        serializer.attribute(null, "showDate", String.valueOf(showDate));
        serializer.attribute(null, "showTemperature", String.valueOf(showTemperature));
        serializer.attribute(null, "temperatureUnit", String.valueOf(temperatureUnit));
        serializer.attribute(null, "showWeather", String.valueOf(showWeather));
        serializer.attribute(null, "showWindSpeed", String.valueOf(showWindSpeed));
        serializer.attribute(null, "showWindDirection", String.valueOf(showWindDirection));
        serializer.attribute(null, "showPM2_5", String.valueOf(showPM2_5));

        serializer.attribute(null, "cityColor", String.valueOf(cityTextColor));
        serializer.attribute(null, "dateColor", String.valueOf(dateColor));
        serializer.attribute(null, "temperatureColor", String.valueOf(temperatureColor));
        serializer.attribute(null, "weatherColor", String.valueOf(weatherColor));
        serializer.attribute(null, "windSpeedColor", String.valueOf(windSpeedColor));
        serializer.attribute(null, "windDirectionColor", String.valueOf(windDirectionColor));
        serializer.attribute(null, "pm2_5Color", String.valueOf(pm2_5Color));
    }

    public Weather() {
        super(TAG);
    }

    /**
     * Field initializers are the defaults for a new object. Numeric codes such as displayStyle and
     * temperatureUnit are only stored and passed through; nothing here interprets them.
     */
    private int displayStyle = 0;

    private String fontName = "宋体";
    private int fontSize = 16;
    private int holdTime = 5;
    private int spacing = 2;

    /**
     * These have no initializer, so a Weather made by the constructor keeps them null until they
     * are set or loaded, while newInstance presets them.
     */
    private String cityId;
    private String cityName;
    private String cityText;
    private String cityFullText;
    private String errorMessage;

    private boolean showCity = true;
    private boolean showDate = true;
    private boolean showTemperature = true;
    private int temperatureUnit = 0;
    private boolean showWeather = true;
    private boolean showWindSpeed = true;
    private boolean showWindDirection = true;
    private boolean showPM2_5 = true;

    private int cityTextColor = 0xFFFF0000;
    private int dateColor = 0xFFFF0000;
    private int temperatureColor = 0xFFFF0000;
    private int weatherColor = 0xFFFF0000;
    private int windSpeedColor = 0xFFFF0000;
    private int windDirectionColor = 0xFFFF0000;
    private int pm2_5Color = 0xFFFF0000;

    /**
     * Current readings: none of these appear in onSave or onElementStart, so they are lost across
     * a save and reload and stay null until a setter fills them.
     */
    private Integer tmpMax;
    private Integer tmpMin;
    private Integer cond;
    private Integer windSc;
    private Integer windDir;
    private Integer hum;
    private Integer pm25;
    private String date;

    public void setCityFullText(String cityFullText) {
        this.cityFullText = cityFullText;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }

    public void setCityTextColor(int cityTextColor) {
        this.cityTextColor = cityTextColor;
    }

    public void setCond(Integer cond) {
        this.cond = cond;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateColor(int dateColor) {
        this.dateColor = dateColor;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public void setHum(Integer hum) {
        this.hum = hum;
    }

    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }

    public void setPm2_5Color(int pm2_5Color) {
        this.pm2_5Color = pm2_5Color;
    }

    public void setShowCity(boolean showCity) {
        this.showCity = showCity;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setShowPM2_5(boolean showPM2_5) {
        this.showPM2_5 = showPM2_5;
    }

    public void setShowTemperature(boolean showTemperature) {
        this.showTemperature = showTemperature;
    }

    public void setShowWeather(boolean showWeather) {
        this.showWeather = showWeather;
    }

    public void setShowWindDirection(boolean showWindDirection) {
        this.showWindDirection = showWindDirection;
    }

    public void setShowWindSpeed(boolean showWindSpeed) {
        this.showWindSpeed = showWindSpeed;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setTemperatureColor(int temperatureColor) {
        this.temperatureColor = temperatureColor;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * The reading setters accept null, which clears that reading.
     */
    public void setTmpMax(Integer tmpMax) {
        this.tmpMax = tmpMax;
    }

    public void setTmpMin(Integer tmpMin) {
        this.tmpMin = tmpMin;
    }

    public void setWeatherColor(int weatherColor) {
        this.weatherColor = weatherColor;

    }

    public void setWindDir(Integer windDir) {
        this.windDir = windDir;
    }

    public void setWindDirectionColor(int windDirectionColor) {
        this.windDirectionColor = windDirectionColor;
    }

    public void setWindSc(Integer windSc) {
        this.windSc = windSc;
    }

    public void setWindSpeedColor(int windSpeedColor) {
        this.windSpeedColor = windSpeedColor;
    }
}
