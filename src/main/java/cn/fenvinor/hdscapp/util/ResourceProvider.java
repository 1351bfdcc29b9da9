/*
 * Builds the option lists that editing screens choose from: border image lists, text, border and
 * background effects, numeric ranges for speeds, stop times, font sizes and spacing, clock
 * formats, and time zones. It also provides lookups between values and list positions. Lists come
 * from Android string and int array resources read through the application object, from counting
 * loops, or from the border, color and typeface managers. Paired resource arrays are zipped by
 * position into maps keyed "name" and "value". Each index lookup rebuilds its list and searches it
 * linearly, returning a fixed fallback position when nothing matches.
 */
package cn.fenvinor.hdscapp.util;

import android.graphics.Typeface;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.BordersManager;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceProvider {
    /**
     * The instance getInstance returns is discarded; the call is kept ahead of the read of the
     * static borders_p field. The caller receives the list object held in that field, not a copy
     * made here.
     */
    public static List<Map<String, Object>> getSingleColorBorders() {
        BordersManager.getInstance(HDApplication.getApp());
        List<Map<String, Object>> borders = BordersManager.borders_p;
        return borders;
    }

    /**
     * Same pattern as getSingleColorBorders; getThirdColorBorders below follows it too, reading
     * borders_m and borders_t.
     */
    public static List<Map<String, Object>> getDoubleColorBorders() {
        BordersManager.getInstance(HDApplication.getApp());
        List<Map<String, Object>> borders = BordersManager.borders_m;
        return borders;
    }

    public static List<Map<String, Object>> getThirdColorBorders() {
        BordersManager.getInstance(HDApplication.getApp());
        List<Map<String, Object>> borders = BordersManager.borders_t;
        return borders;
    }

    /**
     * Levels 0, 1 and 2 pick the single, double and third border lists. Any other level, negatives
     * included, falls back to the single list.
     */
    public static List<Map<String, Object>> getBorderListsByCurrentColorLevel(int level) {
        switch (level) {
            case 0: {
                return getSingleColorBorders();
            }
            case 1: {
                return getDoubleColorBorders();
            }
            case 2: {
                return getThirdColorBorders();
            }
            default: {
                return getSingleColorBorders();
            }
        }
    }

    /**
     * Takes the text before the first underscore and parses only its last character, so a single
     * digit is read: "borders/m/M1_0.png" gives "borders/m/M1" and then 1. A path with no
     * underscore is read whole, so "ab3" gives 3. A null path, an empty first part or a non-digit
     * last character throws inside the try and yields -1.
     */
    public static int findBorderIndexByBorderPath(String path) {
        try {
            String[] arr = path.split("_");
            String fileName = arr[0];
            String index = fileName.substring(fileName.length() - 1, fileName.length());
            return Integer.parseInt(index);
        } catch (Exception e) {
            return -1;
        }
    }

    /***
     * find full border path by border index
     *
     * @param borderIndex
     * @return
     */
    public static String findBorderIndexByBorderPath(List<Map<String, Object>> layouts, int borderIndex) {
        // Scans in list order and returns the "fullPath" of the first map whose parsed digit
        // equals borderIndex. With no match, an empty list included, it returns the fixed M1_0
        // path, whose parsed index is 1. A map lacking "fullPath" parses to -1, so it matches only
        // when borderIndex is -1.
        for (int i = 0; i < layouts.size(); i++) {
            Map<String, Object> m = layouts.get(i);
            String fpath = (String) m.get("fullPath");
            if (findBorderIndexByBorderPath(fpath) == borderIndex) {
                return fpath;
            }
        }
        return "borders/m/M1_0.png";
    }

    /**
     * Zips the two resource arrays by position into maps with "name" and "value". The value array
     * must be at least as long as the name array or indexing it throws; any extra values are
     * ignored.
     */
    public static List<Map<String, Object>> getBorderEffects() {
        List<Map<String, Object>> borderEffects = new ArrayList<>();
        String[] borderNames = HDApplication.getApp().getResources().getStringArray(R.array.border_effects_name);
        int[] borderValues = HDApplication.getApp().getResources().getIntArray(R.array.border_effects_value);
        for (int i = 0; i < borderNames.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", borderNames[i]);
            m.put("value", borderValues[i]);
            borderEffects.add(m);
        }
        return borderEffects;
    }

    /**
     * Nine speeds, 1 to 9, so position i holds speed i + 1; the background list below holds
     * twenty, 1 to 20.
     */
    public static List<Integer> getBorderEffectSpeedValueList() {
        List<Integer> values = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            values.add(i);
        }
        return values;
    }

    public static List<Integer> getBackgroundEffectSpeedValueList() {
        List<Integer> values = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            values.add(i);
        }
        return values;
    }

    public static List<String> getBackgroundEffectList() {
        String[] names = HDApplication.getApp().getResources().getStringArray(R.array.background_effects_name);
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove entries.
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Appends the short label of each enabled day, Monday through Sunday, each followed by "、"
     * except Sunday. The separator left behind when Sunday is off is cut at its last occurrence.
     * With Monday and Wednesday on, the result is label1、label3. With no day on, or a null
     * program, the result is empty.
     */
    public static String getProgramWeekExtraInfo(Program program) {
        if (program == null) {
            return "";
        }
        StringBuilder weeksBuilder = new StringBuilder();
        if (program.playOnMonday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_1));
            weeksBuilder.append("、");
        }
        if (program.playOnTuesday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_2));
            weeksBuilder.append("、");
        }
        if (program.playOnWednesday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_3));
            weeksBuilder.append("、");
        }
        if (program.playOnThursday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_4));
            weeksBuilder.append("、");
        }
        if (program.playOnFriday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_5));
            weeksBuilder.append("、");
        }
        if (program.playOnSaturday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_6));
            weeksBuilder.append("、");
        }
        if (program.playOnSunday) {
            weeksBuilder.append(HDApplication.getApp().getString(R.string.week_simple_7));
        }
        String ret = weeksBuilder.toString();
        if (ret.endsWith("、")) {
            return ret.substring(0, ret.lastIndexOf("、"));
        }
        return ret;
    }


    public static List<FontTypefaceModel> getFontType() {
        List<FontTypefaceModel> fonts = TypefaceManager.getInstance(HDApplication.getApp()).getAllFonts();
        return fonts;
    }


    /**
     * Wraps each color map from the color manager in an unselected ColorModel. The color is taken
     * from the toString of the "colorValue" entry, and the whole map is kept as its data. A map
     * without "colorValue" throws a NullPointerException here.
     */
    public static List<ColorModel> getFilterColorList(int index, int level) {
        List<Map<String, Object>> colors = ColorManager.getInstance(HDApplication.getApp()).getContentColors(index, level);
        List<ColorModel> filterColorList = new ArrayList<>();
        for (int i = 0; i < colors.size(); i++) {
            Map<String, Object> map = colors.get(i);
            ColorModel m = new ColorModel();
            m.setSelectState(false);
            m.setColor(map.get("colorValue").toString());
            m.setDatas(map);
            filterColorList.add(m);
        }
        return filterColorList;
    }

    /**
     * Continue effects come first and single effects after them. A single effect's position here
     * is therefore its position in getSingleEffects plus the number of continue effects.
     */
    public static List<Map<String, Object>> getTextEffects() {
        List<Map<String, Object>> effects = new ArrayList<>();
        List<Map<String, Object>> continueEffect = getContinueEffects();
        List<Map<String, Object>> singleEffect = getSingleEffects();
        effects.addAll(continueEffect);
        effects.addAll(singleEffect);
        return effects;
    }

    /**
     * The first six passes raise i to 1 through 6 without adding it. Every size from 7 to 100 is
     * then added, followed by steps of 10 from 110 to 400. The last pass starts at 390, adds 400
     * and ends the loop, giving 94 + 30 = 124 sizes.
     */
    public static List<Integer> getTextFontSize() {
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < 400; ) {
            if (i < 100) {
                i++;
                if (i < 7)
                    continue;
            } else {
                i += 10;
            }
            sizes.add(i);
        }
        return sizes;
    }

    public static List<String> getTextRotationList() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.text_no_rotation));
        values.add(HDApplication.getApp().getString(R.string.text_90_degree));
        values.add(HDApplication.getApp().getString(R.string.text_180_degree));
        values.add(HDApplication.getApp().getString(R.string.text_270_degree));
        return values;
    }

    /**
     * 109 strings from -9 to 99, so value v sits at position v + 9; getTextLineSpaceList builds
     * the same range.
     */
    public static List<String> getTextLetterSpaceList() {
        List<String> values = new ArrayList<>();
        for (int i = -9; i <= 99; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    public static List<String> getTextLineSpaceList() {
        List<String> values = new ArrayList<>();
        for (int i = -9; i <= 99; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    /**
     * Same name/value zipping as getBorderEffects, over effects_name and effects_value;
     * getContinueEffects below uses the arrays ending in 2.
     */
    public static List<Map<String, Object>> getSingleEffects() {
        List<Map<String, Object>> effects = new ArrayList<>();
        String[] effectNames = HDApplication.getApp().getResources().getStringArray(R.array.effects_name);
        int[] effectValues = HDApplication.getApp().getResources().getIntArray(R.array.effects_value);
        for (int i = 0; i < effectNames.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", effectNames[i]);
            m.put("value", effectValues[i]);
            effects.add(m);
        }
        return effects;
    }

    public static List<Map<String, Object>> getContinueEffects() {
        List<Map<String, Object>> effects = new ArrayList<>();
        String[] effectNames = HDApplication.getApp().getResources().getStringArray(R.array.effects_name2);
        int[] effectValues = HDApplication.getApp().getResources().getIntArray(R.array.effects_value2);
        for (int i = 0; i < effectNames.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", effectNames[i]);
            m.put("value", effectValues[i]);
            effects.add(m);
        }
        return effects;
    }

    /***
     * get speeds for each effect
     *
     * @return
     */
    public static List<Integer> getEffectSpeedValueList() {
        // Adds steps of 1 up to 10, steps of 5 from 15 to 100 and steps of 20 from 120 to 180; 200
        // is excluded by i < 200. Six fixed larger values follow, 38 entries in all. Position 9
        // holds 10, the value getEffectSpeedIndex falls back to.
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 1; i < 200; i++) {
            if (i <= 10) {
                values.add(i);
            } else if (i > 10 && i <= 100) {
                if (i % 5 == 0) {
                    values.add(i);
                }
            } else if (i > 100 && i < 200) {
                if (i % 20 == 0) {
                    values.add(i);
                }
            }
        }
        values.add(300);
        values.add(500);
        values.add(800);
        values.add(1000);
        values.add(1500);
        values.add(2000);
        return values;
    }

    /**
     * Mirrors getEffectSpeedValueList entry for entry as strings. Keep both in step so an index
     * from getEffectSpeedIndex names the same speed here.
     */
    public static List<String> getEffectSpeedValueLists() {
        List<String> values = new ArrayList<>();
        for (int i = 1; i < 200; i++) {
            if (i <= 10) {
                values.add(String.valueOf(i));
            } else if (i > 10 && i <= 100) {
                if (i % 5 == 0) {
                    values.add(String.valueOf(i));
                }
            } else if (i > 100 && i < 200) {
                if (i % 20 == 0) {
                    values.add(String.valueOf(i));
                }
            }
        }
        values.add(String.valueOf(300));
        values.add(String.valueOf(500));
        values.add(String.valueOf(800));
        values.add(String.valueOf(1000));
        values.add(String.valueOf(1500));
        values.add(String.valueOf(2000));
        return values;
    }

    /***
     * get stop time values for each effect
     *
     * @return
     */
    public static List<Integer> getEffectStopTimeValueList() {
        // Holds 0 to 9, then nine fixed values up to 255, 19 entries in all. Position 3 holds 3,
        // the fallback of getEffectStopTimeIndex.
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            values.add(i);
        }
        values.add(15);
        values.add(20);
        values.add(30);
        values.add(50);
        values.add(80);
        values.add(100);
        values.add(150);
        values.add(200);
        values.add(255);
        return values;
    }

    /**
     * Mirrors getEffectStopTimeValueList as strings, so the two must keep the same order and
     * length.
     */
    public static List<String> getEffectStopTimeValueLists() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            values.add(String.valueOf(i));
        }
        values.add(String.valueOf(15));
        values.add(String.valueOf(20));
        values.add(String.valueOf(30));
        values.add(String.valueOf(50));
        values.add(String.valueOf(80));
        values.add(String.valueOf(100));
        values.add(String.valueOf(150));
        values.add(String.valueOf(200));
        values.add(String.valueOf(255));
        return values;
    }

    public static List<String> getGifPlayCountValueLists() {
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    public static List<Map<String, Object>> getTimeZoneList() {
        List<Map<String, Object>> timeZones = new ArrayList<>();
        String[] timeZoneNames = HDApplication.getApp().getResources().getStringArray(R.array.timezone_name);
        int[] timeZoneValues = HDApplication.getApp().getResources().getIntArray(R.array.timezone_value);
        for (int i = 0; i < timeZoneNames.length; i++) {
            Map<String, Object> m = new HashMap<>();
            // With exactly two parts, the second part becomes "name" and the first "subName".
            // Otherwise both keys get the first part.
            String[] temp = timeZoneNames[i].split(";");
            m.put("name", temp.length == 2 ? temp[1] : temp[0]);
            m.put("value", timeZoneValues[i]);
            // Entry 0 describes the device's zone. Its subName becomes "(UTC" plus
            // getCurrentTimeZone() plus ")", such as "(UTC+08:00)", and its value becomes the
            // DateHelper offset instead of the resource value.
            if (i == 0) {
                temp[0] = "(UTC" + TimeZoneUtils.getCurrentTimeZone() + ")";
                m.put("value", (int) DateHelper.getOffsetSeconds());
            }
            m.put("subName", temp[0]);
            // The id equals the position, so ids run 0, 1, 2 and so on; the id lookups below rely
            // on this.
            m.put("id", i);
            timeZones.add(m);
        }
        return timeZones;
    }

    /**
     * Sizes 9 to 36 inclusive, 28 models, so size s sits at position s - 9.
     */
    public static List<FontSizeModel> getClockFontSize() {
        List<FontSizeModel> clockFontSizes = new ArrayList<>();
        for (int i = 9; i <= 36; i++) {
            FontSizeModel m = new FontSizeModel();
            m.setItemType(ItemType.FONT_SIZE);
            m.setSelectState(false);
            m.setSize(i);
            clockFontSizes.add(m);
        }
        return clockFontSizes;
    }

    public static List<Map<String, Object>> getClassicClockStyle() {
        List<Map<String, Object>> clockStyles = new ArrayList<>();
        String[] clockStyleNames = HDApplication.getApp().getResources().getStringArray(R.array.classic_clock_style_name);
        int[] clockStyleValues = HDApplication.getApp().getResources().getIntArray(R.array.classic_clock_style_value);
        for (int i = 0; i < clockStyleNames.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", clockStyleNames[i]);
            m.put("value", clockStyleValues[i]);
            clockStyles.add(m);
        }
        return clockStyles;
    }

    /**
     * Position 0 is the localized not-showing label and the rest are fixed strings. The length and
     * order of this list and of the date and week lists below therefore do not depend on the
     * locale.
     */
    public static List<String> getClockTimeType() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.not_showing));
        values.add("HH:mm:ss");
        values.add("HH:mm");
        values.add("HH时mm分ss秒");
        values.add("HH时mm分");
        values.add("HH時mm分ss秒");
        values.add("HH時mm分");
        values.add("08:59 AM");
        values.add("AM 08:59");
        return values;
    }

    public static List<String> getClockDateType() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.not_showing));
        values.add("YYYY/MM/DD");
        values.add("MM/DD/YYYY");
        values.add("DD/MM/YYYY");
        values.add("Jan DD,YYYY");
        values.add("DD January,YYYY");
        values.add("YYYY年MM月DD日");
        values.add("MM月DD日");
        return values;
    }

    public static List<String> getClockWeekType() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.not_showing));
        values.add("星期一");
        values.add("Mon");
        values.add("Monday");
        return values;
    }

    public static List<String> getClockSingleLineType() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.single_line));
        values.add(HDApplication.getApp().getString(R.string.multi_line_show));
        values.add(HDApplication.getApp().getString(R.string.double_line_show));
        return values;
    }

    public static List<String> getClockAmPmType() {
        List<String> values = new ArrayList<>();
        values.add(HDApplication.getApp().getString(R.string.not_showing));
        values.add("AM PM");
        return values;
    }

    /**
     * Holds 0 to 10 inclusive, 11 entries; getClockSpaceValueLists holds the same values as
     * strings.
     */
    public static List<Integer> getClockSpaceValueList() {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            values.add(i);
        }
        return values;
    }

    public static List<String> getClockSpaceValueLists() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    /**
     * The Integer from the list is unboxed, so values are compared rather than object identity.
     * The first matching position wins, and an unknown speed maps to 9, which holds speed 10.
     */
    public static int getEffectSpeedIndex(int speed) {
        List<Integer> effectSpeedValues = getEffectSpeedValueList();
        for (int i = 0; i < effectSpeedValues.size(); i++) {
            if (effectSpeedValues.get(i) == speed) {
                return i;
            }
        }
        return 9;
    }

    /**
     * Same search over the stop-time list; an unknown stop time maps to position 3, which holds 3.
     */
    public static int getEffectStopTimeIndex(int stopTime) {
        List<Integer> stopTimeValues = getEffectStopTimeValueList();
        for (int i = 0; i < stopTimeValues.size(); i++) {
            if (stopTimeValues.get(i) == stopTime) {
                return i;
            }
        }
        return 3;
    }

    /**
     * Ids equal positions, so this returns timeZone itself when it lies between 0 and the list
     * size minus one, and 0 otherwise. The comparison is made on the string forms of the two
     * numbers.
     */
    public static int getTimeZoneIndex(int timeZone) {
        List<Map<String, Object>> timeZoneList = getTimeZoneList();
        for (int i = 0; i < timeZoneList.size(); i++) {
            Map<String, Object> map = timeZoneList.get(i);
            String value = map.get("id").toString();
            if (String.valueOf(timeZone).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unknown sizes, for example 8 or 40, map to position 0, which is size 9.
     */
    public static int getClockFontSizeIndex(int fontSize) {
        List<FontSizeModel> clockFontSize = getClockFontSize();
        for (int i = 0; i < clockFontSize.size(); i++) {
            int realSize = clockFontSize.get(i).getSize();
            if (fontSize == realSize) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each "value" Integer is unboxed for the comparison; an unmatched style maps to position 0.
     */
    public static int getClassicClockIndex(int clockStyle) {
        List<Map<String, Object>> classicClocks = getClassicClockStyle();
        for (int i = 0; i < classicClocks.size(); i++) {
            if (clockStyle == (int) (classicClocks.get(i).get("value"))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The result is subName followed by name. For ids other than 0 the loop starts at position 1
     * and keeps the last match. Since ids equal positions there is at most one match, and an id
     * outside the list, negatives included, gives an empty string.
     */
    public static String getTimeZoneInfoByTimeZoneId(int id) {
        List<Map<String, Object>> timezoneList = getTimeZoneList();
        if (id == 0) {
            Map<String, Object> map = timezoneList.get(0);
            return "" + map.get("subName").toString() + map.get("name").toString();
        } else {
            String info = "";
            for (int i = 1; i < timezoneList.size(); i++) {
                Map<String, Object> map = timezoneList.get(i);
                int timeZoneId = (int) map.get("id");
                if (timeZoneId == id) {
                    info = "" + map.get("subName").toString() + map.get("name").toString();
                }
            }
            return info;
        }
    }

    /**
     * Returns the "value" of the entry with a matching id, widened to long, or 0 when none
     * matches. For id 0 this is the DateHelper offset set in getTimeZoneList.
     */
    public static long getTimeZoneValueByTimeZoneId(int id) {
        long selectedTimeZone = 0;
        List<Map<String, Object>> timeZoneList = getTimeZoneList();
        for (int i = 0; i < timeZoneList.size(); i++) {
            Map<String, Object> map = timeZoneList.get(i);
            int timeZoneId = (int) map.get("id");
            if (timeZoneId == id) {
                selectedTimeZone = (int) map.get("value");
            }
        }
        return selectedTimeZone;
    }

    public static Typeface getTypefaceByFontName(String name) {
        return TypefaceManager.getInstance(HDApplication.getApp()).getTypeface(name);
    }

    /**
     * index must lie inside the style list, or List.get throws IndexOutOfBoundsException. The same
     * holds for the by-index getters below.
     */
    public static String getClassicClockStyleByIndex(int index) {
        List<Map<String, Object>> classicClocks = getClassicClockStyle();
        Map<String, Object> map = classicClocks.get(index);
        return map.get("name").toString();
    }

    public static String getTimeTypeByIndex(int index) {
        List<String> values = getClockTimeType();
        return values.get(index);
    }

    public static String getDataTypeByIndex(int index) {
        List<String> values = getClockDateType();
        return values.get(index);
    }

    public static String getWeekTypeByIndex(int index) {
        List<String> values = getClockWeekType();
        return values.get(index);
    }

    public static String getSingleLineTypeByIndex(int index) {
        List<String> values = getClockSingleLineType();
        return values.get(index);
    }

    public static String getAmPmTypeByIndex(int index) {
        List<String> values = getClockAmPmType();
        return values.get(index);
    }

    public static boolean checkInstanceOfContinueEffect(int effect) {
        return effect == 202 || effect == 203 || effect == 204;
    }

    /**
     * Unchecked gives 0, and checked shifts selectedIndex up by one. For example, checked with 2
     * gives 3, which in getClockDateType is "DD/MM/YYYY", leaving 0 for that list's not-showing
     * entry. The time and week variants below compute the same.
     */
    public static int getClockDateIndex(boolean isChecked, int selectedIndex) {
        int index = isChecked ? selectedIndex + 1 : 0;
        return index;
    }

    public static int getClockTimeIndex(boolean isChecked, int selectedIndex) {
        int index = isChecked ? selectedIndex + 1 : 0;
        return index;
    }

    public static int getClockWeekIndex(boolean isChecked, int selectedIndex) {
        int index = isChecked ? selectedIndex + 1 : 0;
        return index;
    }
}
