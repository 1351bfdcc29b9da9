/*
 * Converts a Screen model tree into a pretty-printed JSON document and returns it compressed as a
 * zip archive. toZippedJson puts a root object with platform and version tags around screenToJson,
 * which walks down screen to programs to areas to widgets, giving each level to its own builder.
 * Borders, backgrounds, extended backgrounds and effects become nested objects. Groups of booleans
 * are packed into integer bit flags, and colors become "#RRGGBB" strings with alpha dropped. Every
 * method is static and keeps no state; a JSONException from any builder propagates up to
 * toZippedJson, which then returns null.
 */
package animation.text;

import android.graphics.Color;
import android.util.Log;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.Widget;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadBackDataConverter {
    /**
     * Returns null for a null screen or when any builder or toString throws JSONException;
     * otherwise it returns the bytes produced by zipBytes. The whole tree is rebuilt on every
     * call.
     */
    public static byte[] toZippedJson(Screen screen){
        if (screen == null){
            return null;
        }
        /**
         * 1. 首先转换成JSON object
         */
        JSONObject root = new JSONObject();
        try {
            // The version is written as the string "1", not as a number.
            root.put("platform", "Android");
            root.put("version", "1");
            root.put("screen", screenToJson(screen));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        String jsonString = null;
        try {
            // toString(4) indents with four spaces, and this pretty-printed text is both logged in
            // full and zipped, so the indentation is part of the compressed payload.
            jsonString = root.toString(4);
            Log.d("ReadBackDataConverter", "convert: \n" + jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // getBytes() with no argument uses the platform default charset, which is UTF-8 on
        // Android, so any non-ASCII titles or text are encoded in that charset.
        byte[] originBytes = jsonString.getBytes();
        byte[] zippedBytes = zipBytes(originBytes);

        return zippedBytes;
    }

    private static JSONObject animationWordToJson(AnimationWord animationWord) throws JSONException {
        JSONObject widget = new JSONObject();
        widget.put("text", animationWord.content);
        widget.put("fontName", animationWord.fontName);
        widget.put("fontSize", animationWord.fontSize);
        widget.put("fontColor", colorToHex(animationWord.fontColor));
        // Style bits are bold 1, italic 2, underline 4 and hollow 8; for example, bold plus
        // underline gives 5.
        int style = 0;
        if (animationWord.bold){
            style|=1;
        }
        if (animationWord.italic){
            style|=2;
        }
        if (animationWord.underline){
            style|=4;
        }
        if (animationWord.hollow){
            style|=8;
        }
        widget.put("fontStyle", style);
        widget.put("letterSpacing", animationWord.letterSpacing);
        widget.put("align", animationWord.align);
        widget.put("effectType", animationWord.effectType);
        widget.put("effectSpeed", animationWord.effectSpeed);
        widget.put("playCount", animationWord.playCount);
        widget.put("holdTime", animationWord.holdTime);
        widget.put("frameCount", animationWord.frameCount);
        widget.put("centerCorrection", animationWord.centerCorrection);
        return widget;
    }

    private static JSONObject areaToJson(Area area) throws JSONException {
        JSONObject object = new JSONObject();
        // The type code comes from areaTypeCode and uses the same 1 to 7 numbering as
        // widgetToJson, with 0 for an area subclass it does not recognize.
        object.put("type", areaTypeCode(area));
        object.put("x", area.x);
        object.put("y", area.y);
        object.put("w", area.width);
        object.put("h", area.height);
        object.put("uniformEffect", area.isUnifiedAnimEffect);
        // The border, bg and extbg keys are left out entirely when the matching model object is
        // null, rather than being written as empty objects.
        if (area.border != null){
            object.put("border", borderToJson(area.border));
        }
        if (area.background != null){
            object.put("bg", backgroundToJson(area.background));
        }
        if (area.extBackground != null){
            object.put("extbg", extBackgroundToJson(area.extBackground));
        }
        JSONArray jsonArray = new JSONArray();
        for (int i=0;i<area.childCount();i++){
            // Every child of an area must be a Widget, because the cast throws ClassCastException
            // otherwise. Widgets are emitted in child index order.
            jsonArray.put(widgetToJson((Widget) area.getChild(i)));
        }
        object.put("widgets", jsonArray);
        return object;
    }

    private static JSONObject backgroundToJson(Background background) throws JSONException {
        JSONObject object = new JSONObject();
        // The enable state is sent as the integer 1 or 0, not as a JSON boolean.
        object.put("enable", background.enable?1:0);
        object.put("effect", background.effects);
        object.put("speed", background.speed);
        object.put("image", background.image);
        object.put("imageCount", background.imageCount);
        // A color of 0 counts as unset and the imageColor key is omitted. Because alpha is
        // ignored, any color with zero RGB would still be written, as "#000000", unless its alpha
        // is also zero.
        if(background.imageColor != 0){
            object.put("imageColor", colorToHex(background.imageColor));
        }
        return object;
    }

    private static JSONObject borderToJson(Border border) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("enable", border.enable?1:0);
        object.put("effect", border.effects);
        object.put("speed", border.speed);
        object.put("size", border.size);
        object.put("length", border.length);
        // Only the file name is sent for the border image; for example, "frames/border3.png"
        // becomes "border3.png".
        object.put("image", stripPathPrefix(border.path));
        return object;
    }

    private static JSONObject clockToJson(Clock clock) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", clock.type);
        if (clock.title != null){
            jo.put("title", clock.title);
        }
        jo.put("spacing", clock.space);
        jo.put("fontSize", clock.fontSize);
        jo.put("lineCount", clock.lineCount);
        // A timeZoneId of 0 is sent as 1000, and every other id passes through unchanged.
        jo.put("tzIndex", clock.timeZoneId==0?1000:clock.timeZoneId);
        jo.put("tzOffset", clock.timeZoneOffset);
        // Item bits are title 1, date 2, week 4, time 8 and AM/PM 16; showing only date and time
        // gives 10.
        int itemBits = 0;
        if (clock.showTitle){
            itemBits |= 1;
        }
        if (clock.showDate){
            itemBits |= 2;
        }
        if (clock.showWeek){
            itemBits |= 4;
        }
        if (clock.showTime){
            itemBits |= 8;
        }
        if (clock.showAmPm){
            itemBits |= 16;
        }
        jo.put("items", itemBits);
        jo.put("swapPosition", clock.changePosition);
        // Only dateStyle 7 is remapped, to 24; every other value is copied as is.
        jo.put("dateStyle", clock.dateStyle==7?24:clock.dateStyle);
        jo.put("timeStyle", clock.timeStyle);
        jo.put("weekStyle", clock.weekStyle);
        jo.put("clockStyle", clock.clockStyle);
        jo.put("titleColor", colorToHex(clock.titleColor));
        jo.put("dateColor", colorToHex(clock.dateColor));
        jo.put("timeColor", colorToHex(clock.timeColor));
        jo.put("weekColor", colorToHex(clock.weekColor));
        jo.put("ampmColor", colorToHex(clock.ampmColor));
        jo.put("hourWidth", clock.hourWidth);
        jo.put("minuteWidth", clock.minuteWidth);
        jo.put("secondWidth", clock.secondWidth);
        jo.put("hourColor", colorToHex(clock.hourColor));
        jo.put("minuteColor", colorToHex(clock.minuteColor));
        jo.put("secondColor", colorToHex(clock.secondColor));
        return jo;
    }

    /**
     * Color.red, green and blue each pull one byte, and alpha is discarded; for example,
     * 0x80FF8000 becomes "#FF8000" and 0xFF0000FF becomes "#0000FF".
     */
    private static String colorToHex(int color){
        String hex = String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
        return hex;
    }

    private static JSONObject countToJson(Count count) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", count.type);
        if (count.countTitle != null){
            object.put("title", count.countTitle);
        }
        object.put("titleColor", colorToHex(count.titleColor));
        // intPlaces is always written as 0, whatever the model holds.
        object.put("intPlaces", 0);
        object.put("decimalPlaces", count.decimalPlaces);
        object.put("color", colorToHex(count.countColor));
        object.put("fontSize", count.fontSize);
        object.put("step", count.stepping);
        object.put("start", count.countStart);
        object.put("end", count.countEnd);
        object.put("align", count.alignType);
        object.put("lastCount", count.lastCount);
        return object;
    }

    private static JSONObject effectsToJson(Effects effects) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", effects.type);
        object.put("effect", effects.effect);
        object.put("speed", effects.speed);
        object.put("holdTime", effects.holdTime);
        object.put("static", effects.displayStatic);
        object.put("clear", effects.clearImmediately);
        object.put("random", effects.random);
        object.put("headtail", effects.headtail);
        object.put("playCount", effects.playCount);
        return object;
    }

    private static JSONObject extBackgroundToJson(ExtBackground extBackground) throws JSONException {
        JSONObject object = new JSONObject();
        // Enable bits are colorful 1, background 2, foreground 4 and border 8; enabling background
        // and border gives 10.
        int enableFlags = 0;
        if (extBackground.enableColorful){
            enableFlags |= 1;
        }
        if (extBackground.enableBackground){
            enableFlags |= 2;
        }
        if (extBackground.enableForeground){
            enableFlags |= 4;
        }
        if (extBackground.enableBorder){
            enableFlags |= 8;
        }
        object.put("enable", enableFlags);
        object.put("xcImage", stripPathPrefix(extBackground.colorfulImagePath));
        object.put("xcSpeed", extBackground.colorfulSpeed);
        // An assets background is sent as a bare file name with bgImageType 0, and any other
        // background keeps its full path with bgImageType 1, so the receiver can tell how to
        // resolve it.
        if (extBackground.isAssetsBackground){
            object.put("bgImage", stripPathPrefix(extBackground.bgGifImagePath));
            object.put("bgImageType", 0);
        } else {
            object.put("bgImage", extBackground.bgGifImagePath);
            object.put("bgImageType", 1);
        }
        object.put("bgSpeed", extBackground.bgSpeed);
        return object;
    }

    private static JSONObject imageToJson(Image image) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("src", image.path);
        object.put("gif", image.isGif);
        // image.effects must be non-null, because effectsToJson reads its fields directly.
        object.put("effect", effectsToJson(image.effects));
        return object;
    }

    private static JSONObject programToJson(Program program) throws JSONException {
        JSONObject object = new JSONObject();
        if (program.name != null){
            object.put("name", program.name);
        }
        if (program.uuid != null){
            object.put("uuid", program.uuid);
        }
        object.put("splitMode", program.splitMode);
        object.put("diySplitType", program.diySplitType);
        // playControl bits are by date 1, by time 2, by weekday 4 and by duration 8.
        int playControlFlags = 0;
        if (program.playByDate){
            playControlFlags |= 1;
        }
        if (program.playByTime){
            playControlFlags |= 2;
        }
        // The weekday bit is set whenever at least one day is switched off, so having all seven
        // days on means no weekday restriction. For example, every day except Sunday sets bit 4
        // and gives a dayOfWeek of 63.
        if (!(program.playOnMonday
                && program.playOnTuesday
                && program.playOnWednesday
                && program.playOnThursday
                && program.playOnFriday
                && program.playOnSaturday
                && program.playOnSunday
        )){
            playControlFlags |= 4;
        }
        if (program.playByDuration){
            playControlFlags |= 8;
        }
        object.put("playControl", playControlFlags);
        // The dates and times are sent as decimal strings built with String.valueOf, not as JSON
        // numbers.
        object.put("startDate", String.valueOf(program.startDate));
        object.put("endDate", String.valueOf(program.endDate));
        object.put("startTime", String.valueOf(program.startTime));
        object.put("endTime", String.valueOf(program.endTime));
        object.put("duration", program.duration);
        // Monday is bit 1 and each following day doubles, up to Sunday at 64, so all seven days
        // give 127 and weekends alone give 96.
        int dayOfWeek = 0;
        if (program.playOnMonday){
            dayOfWeek |= 1;
        }
        if (program.playOnTuesday){
            dayOfWeek |= 2;
        }
        if (program.playOnWednesday){
            dayOfWeek |= 4;
        }
        if (program.playOnThursday){
            dayOfWeek |= 8;
        }
        if (program.playOnFriday){
            dayOfWeek |= 16;
        }
        if (program.playOnSaturday){
            dayOfWeek |= 32;
        }
        if (program.playOnSunday){
            dayOfWeek |= 64;
        }
        object.put("dayOfWeek", dayOfWeek);
        if (program.border != null){
            object.put("border", borderToJson(program.border));
        }
        JSONArray jsonArray = new JSONArray();
        // Every child of a program must be an Area.
        for (int i=0;i<program.childCount();i++){
            jsonArray.put(areaToJson(program.getChild(i)));
        }
        object.put("areas", jsonArray);
        return object;
    }

    private static JSONObject screenToJson(Screen screen) throws JSONException {
        JSONObject object = new JSONObject();
        if (screen.name != null){
            object.put("name", screen.name);
        }
        if (screen.uuid != null){
            object.put("uuid", screen.uuid);
        }
        object.put("width", screen.width);
        object.put("height", screen.height);
        object.put("color", screen.colorLevel);
        object.put("gray", screen.grayLevel);
        object.put("isDoubleScreen", screen.isDoubleScreen);
        JSONArray jsonArray = new JSONArray();
        // Programs keep the screen's child order. Each child goes to programToJson, which throws
        // on the first bad nested value and aborts the whole conversion.
        for (int i=0;i<screen.childCount();i++){
            jsonArray.put(programToJson(screen.getChild(i)));
        }
        object.put("programs", jsonArray);
        return object;
    }

    private static JSONObject temperatureHumidityToJson(TemperatureHumidity temperatureHumidity) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("hardware", temperatureHumidity.hardwareType);
        object.put("type", temperatureHumidity.type);
        if (temperatureHumidity.temperatureTitle != null){
            object.put("tempTitle", temperatureHumidity.temperatureTitle);
        }
        object.put("tempTitleColor", colorToHex(temperatureHumidity.temperatureTitleColor));
        object.put("tempUnit", temperatureHumidity.temperatureUnit);
        object.put("tempColor", colorToHex(temperatureHumidity.temperatureValueColor));
        object.put("tempCorrection", temperatureHumidity.temperatureCorrection);
        if (temperatureHumidity.humidityTitle != null){
            object.put("humiTitle", temperatureHumidity.humidityTitle);
        }
        object.put("humiTitleColor", colorToHex(temperatureHumidity.humidityTitleColor));
        object.put("humiColor", colorToHex(temperatureHumidity.humidityValueColor));
        object.put("humiCorrection", temperatureHumidity.humidityCorrection);
        object.put("fontSize", temperatureHumidity.fontSize);
        object.put("align", temperatureHumidity.alignType);
        object.put("lineCount", temperatureHumidity.lineCount);
        object.put("swapPosition", temperatureHumidity.changePosition);
        return object;
    }

    private static JSONObject textToJson(Text text) throws JSONException {
        JSONObject object = new JSONObject();
        // A null content becomes an empty string, so the text key is always present.
        object.put("text", text.content==null?"":text.content);
        // attributes appears only when fontColors is non-empty, because textFontColorRanges
        // returns null otherwise.
        JSONArray attributeArray = textFontColorRanges(text);
        if (attributeArray != null){
            object.put("attributes", attributeArray);
        }
        object.put("fontName", text.fontName);
        object.put("fontSize", text.fontSize);
        object.put("autoFit", text.lineCount);
        object.put("fontColor", colorToHex(text.fontColor));
        object.put("bgColor", colorToHex(text.bgColor));
        // Only bold 1, italic 2 and underline 4 are packed here. The hollow bit 8 used for
        // animation words has no counterpart in this method.
        int style = 0;
        if (text.bold){
            style|=1;
        }
        if (text.italic){
            style|=2;
        }
        if (text.underline){
            style|=4;
        }
        object.put("fontStyle", style);
        object.put("wordR", text.rotate);
        object.put("canvasR", text.canvasRotate);
        object.put("letterSpacing", text.letterSpacing);
        object.put("lineSpacing", text.lineSpacing);
        object.put("xStretch", text.xElongate);
        object.put("yStretch", text.yElongate);
        object.put("centerCorrection", text.centerCorrection);
        // reverseOrder and mirror are sent as the integers 1 or 0, unlike the booleans this method
        // writes directly.
        object.put("reverseOrder", text.reverseOrder?1:0);
        object.put("mirror", text.mirror?1:0);
        object.put("align", text.align);
        object.put("effect", effectsToJson(text.effects));
        return object;
    }

    /**
     * Run-length encodes the per-character colors into ranges written as "begin-end", where end is
     * exclusive. For example, [R,R,G,G,G,R] gives "0-2" R, "2-5" G and "5-6" R. A single color
     * across n characters gives one range "0-n". Returns null for a null or empty array.
     */
    private static JSONArray textFontColorRanges(Text text) throws JSONException {
        int[] colors = text.fontColors;
        if (colors == null || colors.length == 0){
            return null;
        }
        JSONArray result = new JSONArray();
        int currentColor = colors[0];
        int begin = 0;
        // The loop runs one past the last index so the final run is written when i equals the
        // length. The guard below keeps that extra pass from reading past the array.
        for (int i=0;i<=colors.length;i++){
            if (i == colors.length || colors[i] != currentColor){
                JSONObject tuple = new JSONObject();
                tuple.put("range", begin+"-"+i);
                tuple.put("fontColor", colorToHex(currentColor));
                result.put(tuple);
                begin = i;
                // After a run is written, begin moves to i and the new run's color is taken from
                // colors[i]. This is skipped only on the extra pass at the end.
                if (i < colors.length){
                    currentColor = colors[i];
                }
            }
        }
        return result;
    }

    private static JSONObject timeToJson(Time time) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", time.type);
        int style;
        // timeStyle 0 stays 0, 1 becomes 2, and any other value, negative ones included, becomes
        // 13.
        switch (time.timeStyle){
            case 0:
                style = 0;
                break;
            case 1:
                style = 2;
                break;
            default:
                style = 13;
                break;
        }
        object.put("style", style);
        if (time.timeTitle != null){
            object.put("title", time.timeTitle);
        }
        object.put("titleColor", colorToHex(time.timeTitleColor));
        long dstDate = 0L;
        int dstTime = 0;
        // Types 0 and 1 take the raw date and time stamps, and every other type takes the
        // effective stamps instead. Both are sent as decimal strings.
        if (time.type == 0 || time.type == 1){
            dstDate = time.dateStamp;
            dstTime = time.timeStamp;
        } else {
            dstDate = time.effectiveDateStamp;
            dstTime = time.effectiveTimeStamp;
        }
        object.put("dstDate", String.valueOf(dstDate));
        object.put("dstTime", String.valueOf(dstTime));
        // Item bits are second 1, minute 2, hour 4, day 8 and milliseconds 16; hours, minutes and
        // seconds together give 7.
        int itemFlags = 0;
        if (time.showSecond){
            itemFlags |= 1;
        }
        if (time.showMinute){
            itemFlags |= 2;
        }
        if (time.showHour){
            itemFlags |= 4;
        }
        if (time.showDay){
            itemFlags |= 8;
        }
        if (time.showMs){
            itemFlags |= 16;
        }
        object.put("items", itemFlags);
        object.put("cumulative", time.timeAccumulation);
        object.put("cycle", time.cycleTime);
        object.put("color", colorToHex(time.timeColor));
        object.put("fontSize", time.fontSize);
        object.put("align", time.alignType);
        return object;
    }

    private static JSONObject widgetToJson(Widget widget) throws JSONException {
        JSONObject object = new JSONObject();
        // A widget that matches none of the seven classes keeps type 0 and a null content. In
        // org.json, putting null removes the key, so such an entry has only "type".
        int type = 0;
        JSONObject content = null;
        if(widget instanceof Text){
            type = 1;
            content = textToJson((Text) widget);
        } else if (widget instanceof Image){
            type = 2;
            content = imageToJson((Image) widget);
        } else if (widget instanceof Clock){
            type = 3;
            content = clockToJson((Clock) widget);
        } else if (widget instanceof AnimationWord){
            type = 4;
            content = animationWordToJson((AnimationWord) widget);
        } else if (widget instanceof Time){
            type = 5;
            content = timeToJson((Time) widget);
        } else if (widget instanceof Count){
            type = 6;
            content = countToJson((Count) widget);
        } else if (widget instanceof TemperatureHumidity){
            type = 7;
            content = temperatureHumidityToJson((TemperatureHumidity) widget);
        }
        object.put("type", type);
        object.put("content", content);
        return object;
    }

    /**
     * These codes line up with the widget codes in widgetToJson, with 1 for text through 7 for
     * temperature and humidity, so an area and its widgets normally share a number.
     */
    private static int areaTypeCode(Area area) {
        if (area instanceof TextArea){
            return 1;
        } else if (area instanceof ImageArea){
            return 2;
        } else if (area instanceof ClockArea){
            return 3;
        } else if (area instanceof AnimationWordArea){
            return 4;
        } else if (area instanceof TimeArea){
            return 5;
        } else if (area instanceof CountArea){
            return 6;
        } else if (area instanceof TemperatureHumidityArea){
            return 7;
        }
        return 0;
    }

    /**
     * Returns the part after the last '/', so "a/b/c.png" becomes "c.png". A null path, a path
     * with no '/', or a path ending in '/' is returned unchanged; for example, "dir/" stays
     * "dir/".
     */
    private static String stripPathPrefix(String path){
        if (path != null){
            int idx = path.lastIndexOf("/");
            if (idx >= 0 && (idx+1)<path.length()){
                return path.substring(idx+1);
            }
        }
        return path;
    }

    /**
     * Writes the given bytes as a single deflated entry named "screen.json" in an in-memory
     * archive, logging the sizes before and after.
     */
    private static byte[] zipBytes(byte[] bytes){
        Log.d("ReadBackDataConverter", "zip: origin size: "+bytes.length);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
            ZipEntry zipEntry = new ZipEntry("screen.json");
            zipOutputStream.putNextEntry(zipEntry);
            zipOutputStream.write(bytes);
            zipOutputStream.closeEntry();
            // close() writes the archive's central directory into the buffer, so it must come
            // before toByteArray below, or the archive would be incomplete.
            zipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The buffer is read after the try block, so the bytes returned are whatever had been
        // written by that point.
        byte[] zippedBytes = byteArrayOutputStream.toByteArray();
        Log.d("ReadBackDataConverter", "zip: compress size: " + zippedBytes.length);
        return zippedBytes;
    }
}
