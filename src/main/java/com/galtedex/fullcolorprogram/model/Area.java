/*
 * Models one rectangular area: its position, size, type code, background value, shared-effect flag
 * and child content nodes. isChildNode and newChildNode resolve element tags through the childTags
 * map into instances of the registered content classes. onElementStart and onSave convert the
 * area's own attributes. syncAllImageEffect copies one still image's transition settings onto the
 * other still images in the area.
 */
package com.galtedex.fullcolorprogram.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Area extends BorderNode {

    public static final String TAG = "Area";
    /**
     * Type codes are stored in areaType; 0 (CUSTOM_AREA) is also the value used when the XML has
     * no areaType attribute.
     */
    public static final int CUSTOM_AREA = 0;
    public static final int IMAGE_AREA = 1;
    public static final int VIDEO_AREA = 2;
    public static final int CLOCK_AREA = 3;
    public static final int TEXT_AREA = 4;
    public static final int TEMPERATURE_AREA = 5;
    public static final int HUMIDITY_AREA = 6;
    public static final int TIME_AREA = 7;
    public static final int ANIMATION_TEXT_AREA = 8;
    public static final int SENSOR_AREA = 9;
    public static final int WEATHER_AREA = 10;

    private int x;
    private int y;
    private int width;
    private int height;

    private int areaType;
    private int background = 0;
    private boolean useSameEffect;

    /**
     * Maps XML element tags to the Node classes created for them; each instance fills its own map
     * in the constructor.
     */
    private Map<String, Class<? extends Node>> childTags = new HashMap<String, Class<? extends Node>>();

    public Area(int areaType) {
        super(TAG);
        this.areaType = areaType;
        childTags.put(Image.class.getSimpleName(), Image.class);
        childTags.put(Clock.class.getSimpleName(), Clock.class);
        childTags.put(Text.class.getSimpleName(), Text.class);
        childTags.put(Video.class.getSimpleName(), Video.class);
        childTags.put(Temperature.class.getSimpleName(), Temperature.class);
        // A second key, "Temprature", also maps to Temperature, so elements with either tag parse
        // into the same class.
        childTags.put("Temprature", Temperature.class);
        childTags.put(Humidity.class.getSimpleName(), Humidity.class);
        childTags.put(Time.class.getSimpleName(), Time.class);
        childTags.put(AnimationText.class.getSimpleName(), AnimationText.class);
        childTags.put(Sensor.class.getSimpleName(), Sensor.class);
        childTags.put(Weather.class.getSimpleName(), Weather.class);
    }

    public int getAreaType() {
        return areaType;
    }

    public int getBackground() {
        return background;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    protected boolean isChildNode(String tag) {
        // Only tags registered in childTags are treated as child nodes.
        return childTags.containsKey(tag);
    }

    public boolean isUseSameEffect() {
        return useSameEffect;
    }

    @Override
    protected Node newChildNode(String tag) {
        // Instances come from each class's no-argument constructor; if instantiation fails, the
        // stack trace is printed and null is returned.
        Class<? extends Node> clazz = childTags.get(tag);
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);

        String sx = parser.getAttributeValue(null, "x");
        String sy = parser.getAttributeValue(null, "y");
        String swidth = parser.getAttributeValue(null, "width");
        String sheight = parser.getAttributeValue(null, "height");
        String sareaType = parser.getAttributeValue(null, "areaType");
        String sbackground = parser.getAttributeValue(null, "background");
        String sUseSameEffect = parser.getAttributeValue(null, "useSameEffect");

        // x, y, width and height are required: Integer.parseInt throws NumberFormatException when
        // any of them is missing or not a decimal integer, while the remaining three attributes
        // are optional.
        this.x = Integer.parseInt(sx);
        this.y = Integer.parseInt(sy);
        this.width = Integer.parseInt(swidth);
        this.height = Integer.parseInt(sheight);
        this.areaType = sareaType != null ? Integer.parseInt(sareaType) : 0;
        this.background = sbackground != null ? Integer.parseInt(sbackground) : 0;
        // True only when the attribute is present and equals "true" ignoring case; for example,
        // "TRUE" gives true and "1" gives false.
        this.useSameEffect = sUseSameEffect != null && Boolean.parseBoolean(sUseSameEffect) ? true : false;
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        // All seven attributes are always written, so a reloaded area never falls back to the
        // defaults in onElementStart.
        serializer.attribute(null, "x", Integer.toString(this.x));
        serializer.attribute(null, "y", Integer.toString(this.y));
        serializer.attribute(null, "width", Integer.toString(this.width));
        serializer.attribute(null, "height", Integer.toString(this.height));
        serializer.attribute(null, "areaType", Integer.toString(this.areaType));
        serializer.attribute(null, "background", Integer.toString(this.background));
        serializer.attribute(null, "useSameEffect", Boolean.toString(this.useSameEffect));
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
    }

    public void setUseSameEffect(boolean useSameEffect) {
        this.useSameEffect = useSameEffect;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void syncAllImageEffect(Image sourceImage) {
        // A null or GIF source leaves every child untouched.
        if (sourceImage == null || sourceImage.isGif()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            Node node = getChildAt(i);
            if (node instanceof Image) {
                Image image = (Image) node;
                // GIF children are skipped; every other Image child, including the source itself
                // if it is a child, receives the source's in/out effect types, hold time, speeds
                // and aspect flag.
                if (!image.isGif()) {
                    image.setInEffectType(sourceImage.getInEffectType());
                    image.setOutEffectType(sourceImage.getOutEffectType());
                    image.setHoldTime(sourceImage.getHoldTime());
                    image.setEffectSpeed(sourceImage.getEffectSpeed());
                    image.setInSpeed(sourceImage.getInSpeed());
                    image.setOutSpeed(sourceImage.getOutSpeed());
                    image.setKeepAspectRadio(sourceImage.isKeepAspectRadio());
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the geometry and the tag map are printed; the area type, background and
        // shared-effect flag are left out.
        return "Area{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", childTags=" + childTags +
                '}';
    }
}
