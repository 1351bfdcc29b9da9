/*
 * Builds the option lists that settings pickers show. These cover fixed numeric ranges, labels
 * localized through the caller's Context, font sizes, colors and typefaces from the color and font
 * managers, and time-zone entries parsed from a string-array resource. Each list-building method
 * other than the typeface getter creates a new list on every call. The lookup methods rebuild the
 * matching list and then search or index into it, so the positions they use line up with what the
 * pickers display.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import app.card.FontManager;
import app.util.ColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FcOptionLists {

    /**
     * Searches getFontSizes linearly for an exact size. Because that list starts at 9, size 12
     * gives index 3. Sizes outside 9..72 fall back to index 0, which is size 9.
     */
    public static int getFontSizeIndex(int size) {
        List<FontSizeModel> fontSizes = getFontSizes();
        for (int i = 0; i < fontSizes.size(); i++) {
            if (size == fontSizes.get(i).getSize()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index 1 and every value other than 2 to 5, including 0 and negatives, give a factor of 1.
     * For example, index 3 doubles and index 5 gives 2.8.
     */
    public static double getScaleFactor(int index) {
        switch (index) {
            case 1:
            default:
                return 1;
            case 2:
                return 1.5;
            case 3:
                return 2;
            case 4:
                return 2.5;
            case 5:
                return 2.8;
        }
    }

    /**
     * Values 1 to 7 give an ordinal label, and anything else gives the not-limited label. In
     * getFirstSixOptions, positions 1 to 5 hold the same labels that this method returns for 1 to
     * 5.
     */
    public static String getOrdinalLabel(int num, Context ctx) {
        switch (num) {
            case 1:
                return ctx.getString(R.string.option_label_length_first);
            case 2:
                return ctx.getString(R.string.option_label_length_second);
            case 3:
                return ctx.getString(R.string.option_label_length_third);
            case 4:
                return ctx.getString(R.string.option_label_length_fourth);
            case 5:
                return ctx.getString(R.string.option_label_length_fifth);
            case 6:
                return ctx.getString(R.string.option_label_length_sixth);
            case 7:
                return ctx.getString(R.string.option_label_length_seventh);
            default:
                return ctx.getString(R.string.option_label_length_not_limited);
        }
    }

    /**
     * Holds 100 entries, "0" to "99", so each position equals its value.
     */
    public static List<String> getNumberStrings(){
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * The bound is inclusive, giving 101 entries from "0" to "100".
     */
    public static List<String> getPercentages() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Holds 199 entries from "-99" to "99". Position p holds p - 99, so "0" sits at position 99.
     */
    public static List<String> getSignedNumbers(){
        List<String> list = new ArrayList<>();
        for (int i = -99; i < 100; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Holds nine entries, "1" to "9"; position p holds p + 1.
     */
    public static List<String> getDigitsOneToNine() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            list.add(String.valueOf(i + 1));
        }
        return list;
    }

    /**
     * Position 0 is the not-limited label, followed by the first to fifth ordinals at positions 1
     * to 5.
     */
    public static List<String> getFirstSixOptions(Context ctx) {
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.option_label_length_not_limited));
        list.add(ctx.getString(R.string.option_label_length_first));
        list.add(ctx.getString(R.string.option_label_length_second));
        list.add(ctx.getString(R.string.option_label_length_third));
        list.add(ctx.getString(R.string.option_label_length_fourth));
        list.add(ctx.getString(R.string.option_label_length_fifth));
        return list;
    }

    public static List<String> getBinaryOptions(Context ctx) {
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.option_shown));
        list.add(ctx.getString(R.string.option_hidden));
        return list;
    }

    /**
     * Holds three labels in the fixed order off, on, true, so callers rely on position 0, 1 and 2.
     */
    public static List<String> getTripleOptions(Context ctx){
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.option_off));
        list.add(ctx.getString(R.string.option_on));
        list.add(ctx.getString(R.string.option_true));
        return list;
    }

    public static List<String> getTwoStateOptions(Context ctx){
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.label_option_title_follow_global));
        list.add(ctx.getString(R.string.option_label_custom));
        return list;
    }

    /**
     * Returns the same two labels, in the same order, as getTwoStateOptions.
     */
    public static List<String> getDisplayModes(Context ctx){
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.label_option_title_follow_global));
        list.add(ctx.getString(R.string.option_label_custom));
        return list;
    }

    public static List<String> getPlayModes(Context ctx){
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.option_label_play_in_sequence));
        list.add(ctx.getString(R.string.option_label_play_randomly));
        return list;
    }

    /**
     * Holds 64 entries for sizes 9 to 72, all unselected. Position equals size minus 9, which
     * getFontSizeIndex relies on.
     */
    public static List<FontSizeModel> getFontSizes() {
        List<FontSizeModel> list = new ArrayList<>();
        for (int i = 9; i <= 72; i++) {
            FontSizeModel option = new FontSizeModel();
            option.setItemType(ItemType.FONT_SIZE);
            option.setSelectState(false);
            option.setSize(i);
            list.add(option);
        }
        return list;
    }

    /**
     * Wraps each color map from ColorManager in an unselected ColorModel and keeps the whole map
     * through setDatas. A map without a "colorValue" entry makes toString throw a
     * NullPointerException.
     */
    public static List<ColorModel> getColors() {
        List<Map<String, Object>> list = ColorManager.getInstance(HDApplication.getAppContext()).getColorList();
        List<ColorModel> modelList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            ColorModel model = new ColorModel();
            model.setSelectState(false);
            model.setColor(map.get("colorValue").toString());
            model.setDatas(map);
            modelList.add(model);
        }
        return modelList;
    }

    public static List<FontTypefaceModel> getFontTypefaces() {
        return FontManager.getInstance(HDApplication.getAppContext()).getFontTypefaces();
    }

    /**
     * Steps by 1 from 9 to 99 (91 values), then by 10 from 100 to 400 (31 values), giving 122
     * entries. After 400 is added, num becomes 410 and the loop ends.
     */
    public static List<Integer> getSizeValues() {
        List<Integer> list = new ArrayList<>();
        int num = 9;
        while (num <= 400) {
            list.add(num);
            if (num < 100) {
                num += 1;
            } else {
                num += 10;
            }
        }
        return list;
    }

    /**
     * Each array entry is split on ';': the part before the first ';' becomes "subName" and the
     * part after it becomes "name". An entry with no ';' makes subNames[1] throw. The first
     * entry's prefix is replaced with the device's current offset, wrapped as "(UTC...)". Each id
     * equals its position.
     */
    public static List<Map<String, Object>> getTimeZoneList(Context ctx) {
        List<Map<String, Object>> modelList = new ArrayList<>();
        String[] timeZoneGroups = ctx.getResources().getStringArray(R.array.global_timezones);
        for (int i = 0; i < timeZoneGroups.length; i++) {
            Map<String, Object> map = new HashMap<>();
            String[] subNames = timeZoneGroups[i].split(";");
            map.put("name", subNames[1]);
            if (i == 0) {
                subNames[0] = "(UTC" + TimeZoneFormatter.getCurrentTimeZoneOffset() + ")";
            }
            map.put("subName", subNames[0]);
            map.put("id", i);
            modelList.add(map);
        }
        return modelList;
    }

    /**
     * Id 0 always reads the first entry, so it carries the live offset. Other ids are found by
     * scanning the rest of the list. Since ids equal positions, id 5 matches the entry at position
     * 5. An id with no match, including a negative one, returns an empty string. The result joins
     * subName and name with no separator.
     */
    public static String getTimeZoneName(int id, Context ctx) {
        List<Map<String, Object>> modelList = getTimeZoneList(ctx);
        String name = "";
        if (id == 0) {
            Map<String, Object> map = modelList.get(0);
            name = map.get("subName").toString() + map.get("name").toString();
        } else {
            for (int i = 1; i < modelList.size(); i++) {
                Map<String, Object> map = modelList.get(i);
                if ((int) map.get("id") == id) {
                    name = map.get("subName").toString() + map.get("name").toString();
                }
            }
        }
        return name;
    }

    /**
     * Without oversampling the list has 16 entries, starting at 31.25Mhz. With oversampling the
     * top six are dropped and the list starts at 12.5Mhz, so the same position means a different
     * frequency in the two modes.
     */
    public static List<String> getClockFrequencies(Context ctx, boolean isOversampled){
        List<String> list = new ArrayList<>();
        if (!isOversampled) {
            list.add("31.25Mhz");
            list.add("25Mhz");
            list.add("20.8Mhz");
            list.add("17.86Mhz");
            list.add("15.625Mhz");
            list.add("13.9Mhz");
        }
        list.add("12.5Mhz");
        list.add("11.36Mhz");
        list.add("10.4Mhz");
        list.add("9.6Mhz");
        list.add("8.3Mhz");
        list.add("7.8125Mhz");
        list.add("6.25Mhz");
        list.add("5Mhz");
        list.add("4Mhz");
        list.add("3.125Mhz");
        return list;
    }

    /**
     * Position 0 is the follow-global label, so the fixed patterns begin at position 1.
     */
    public static List<String> getDateFormatOptions(Context ctx) {
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.label_option_title_follow_global));
        list.add("YYYY/MM/DD");
        list.add("MM/DD/YYYY");
        list.add("DD/MM/YYYY");
        list.add("Jan DD,YYYY");
        list.add("DD Jan,YYYY");
        list.add("YYYY年MM月DD日");
        list.add("MM月DD日");
        return list;
    }

    /**
     * Position 0 is follow-global; positions 1 to 3 give the weekday in Chinese, full English and
     * abbreviated English.
     */
    public static List<String> getWeekFormatOptions(Context ctx) {
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.label_option_title_follow_global));
        list.add("星期一");
        list.add("Monday");
        list.add("Mon.");
        return list;
    }

    /**
     * Position 0 is follow-global, and positions 1 to 4 hold the clock patterns.
     */
    public static List<String> getTimeFormatOptions(Context ctx) {
        List<String> list = new ArrayList<>();
        list.add(ctx.getString(R.string.label_option_title_follow_global));
        list.add("HH:MM:SS");
        list.add("HH:MM");
        list.add("HH时MM分SS秒");
        list.add("HH时MM分");
        return list;
    }

    /**
     * The index counts only the patterns and skips the follow-global entry, so index 0 gives
     * "YYYY/MM/DD". Index -1 returns the follow-global label, and an index past the end throws
     * IndexOutOfBoundsException.
     */
    public static String getDateFormatAt(int index, Context ctx) {
        return getDateFormatOptions(ctx).get(index + 1);
    }

    /**
     * Uses the same plus-one shift, so index 1 gives "Monday".
     */
    public static String getWeekFormatAt(int index, Context ctx) {
        return getWeekFormatOptions(ctx).get(index + 1);
    }

    /**
     * Uses the same plus-one shift, so index 0 gives "HH:MM:SS" and index 3 gives "HH时MM分".
     */
    public static String getTimeFormatAt(int index, Context ctx) {
        return getTimeFormatOptions(ctx).get(index + 1);
    }

}
