/*
 * Builds the option lists that the app's pickers show, and converts between a picked position and
 * the value stored for it. Most lists are built fresh on each call in one of three ways: from
 * fixed number ranges, from localized strings in a set order, or from a string resource array
 * paired by position with an integer resource array into maps keyed "name" and "value". Border
 * lists are read from static fields of BorderRepository after its getInstance call, and fonts and
 * colors come from the FontManager and ColorManager singletons. The lookup helpers, such as
 * getDateFormat, indexOfValue and getTimezoneName, rebuild the matching list and then index or
 * search it, so their positions only hold while the list order here stays the same.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.widget.Time;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.card.FontManager;
import app.util.BorderRepository;
import app.util.ColorManager;
import app.util.DateTimeUtils;

/**
 * 选项列表提供器
 */

public class OptionLists {
    /**
     * 将带名称和整数值的资源文件加载为列表
     */
    public static List<Map<String, Object>> loadContinuousEffects(Context ctx) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        String[] names = ctx.getResources().getStringArray(R.array.style_modes);
        int[] values = ctx.getResources().getIntArray(R.array.decoration_style_values);

        // Names and values are paired by position, so the integer array must be at least as long
        // as the name array or the loop throws ArrayIndexOutOfBoundsException; extra values are
        // ignored. Each map holds a String under "name" and a boxed Integer under "value".
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", names[i]);
            item.put("value", values[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * -10 到 +10 的带符号数字列表
     */
    public static List<String> getSignedOffsets() {
        List<String> list = new ArrayList<>();
        // Yields 21 entries, from -10 to +10. Only positive numbers get a "+" prefix, while
        // String.valueOf already gives negatives their "-", so index 0 is "-10", index 10 is "0"
        // and index 20 is "+10".
        for (int i = -10; i < 11; i++) {
            String entry = String.valueOf(i);
            if (i > 0) {
                entry = "+" + entry;
            }
            list.add(entry);
        }
        return list;
    }

    /**
     * 提供“左”和“右”这类配对标签
     */
    public static List<String> getPairLabels(Context ctx) {
        // The order is fixed: left is at position 0 and right at position 1.
        List<String> labels = new ArrayList<>();
        labels.add(ctx.getString(R.string.str_beyond_left));
        labels.add(ctx.getString(R.string.str_beyond_right));
        return labels;
    }

    /**
     * 根据索引获取日期格式
     */
    public static String getDateFormat(int index, Context ctx) {
        List<String> formats = getDateFormats(ctx);
        // The list is rebuilt from getDateFormats on every call. Position 0 is the localized
        // no-selection label, and an index outside 0 to 8 throws IndexOutOfBoundsException.
        return formats.get(index);
    }

    /**
     * 0 到 3 的单数字列表
     */
    public static List<String> getDigitsZeroToThree() {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            digits.add(String.valueOf(i));
        }
        return digits;
    }

    /**
     * 返回缓存的 main 边框选项
     */
    public static List<Map<String, Object>> getMainBorders() {
        // getInstance is called before the static field is read, and its return value is not used.
        // The list returned is the static field itself, so a caller that changes it changes what
        // every other caller sees.
        Context ctx = HDApplication.getAppContext();
        // 先获取仓库实例
        BorderRepository.getInstance(ctx);
        // 然后直接访问静态字段
        return BorderRepository.mainBorders;
    }

    /**
     * 生成一系列用于 UI 上选择字号的取值
     */
    public static List<String> getFontSizeValues() {
        List<String> sizes = new ArrayList<>();
        // Sizes 1 to 10 are kept in steps of 1, then 15 to 100 in steps of 5, then 120, 140, 160
        // and 180 from the multiples of 20 below 200. The six larger sizes are appended after the
        // loop, which gives 38 strings in rising order.
        for (int i = 1; i < 200; i++) {
            if (i <= 10) {
                sizes.add(String.valueOf(i));
            } else if (i > 10 && i <= 100) {
                if (i % 5 == 0) {
                    sizes.add(String.valueOf(i));
                }
            } else if (i > 100 && i < 200) {
                if (i % 20 == 0) {
                    sizes.add(String.valueOf(i));
                }
            }
        }
        sizes.add(String.valueOf(300));
        sizes.add(String.valueOf(500));
        sizes.add(String.valueOf(800));
        sizes.add(String.valueOf(1000));
        sizes.add(String.valueOf(1500));
        sizes.add(String.valueOf(2000));

        return sizes;
    }

    public static List<String> getLineWidthOptions() {
        // The list holds 0 to 9 in single steps and then nine larger widths up to 255, for 19
        // strings in rising order.
        List<String> lineWidths = new ArrayList<>();
        // 0 到 9 步长为 1
        for (int j = 0; j < 10; j++) {
            lineWidths.add(String.valueOf(j));
        }
        // 后面用更大的跳动
        lineWidths.add(String.valueOf(15));
        lineWidths.add(String.valueOf(20));
        lineWidths.add(String.valueOf(30));
        lineWidths.add(String.valueOf(50));
        lineWidths.add(String.valueOf(80));
        lineWidths.add(String.valueOf(100));
        lineWidths.add(String.valueOf(150));
        lineWidths.add(String.valueOf(200));
        lineWidths.add(String.valueOf(255));

        return lineWidths;
    }

    /**
     * 将颜色数据转换为 ColorModel 集合
     */
    public static List<ColorModel> getColorModels(int colorLevel, int grayLevel) {
        Context ctx = HDApplication.getAppContext();
        ColorManager colorManager = ColorManager.getInstance(ctx);
        // The color maps come from ColorManager for the given levels. The loop below reads each
        // map's "colorValue" with toString, so a map without that key throws NullPointerException.
        List<Map<String, Object>> sourceColors = colorManager.getColors(colorLevel, grayLevel);

        List<ColorModel> clrModels = new ArrayList<>();
        for (int k = 0; k < sourceColors.size(); k++) {
            Map<String, Object> srcColor = sourceColors.get(k);
            ColorModel colorObj = new ColorModel();
            // Every model starts unselected. setDatas keeps the source map, so the model can still
            // reach the color's other fields.
            colorObj.setSelectState(false);
            colorObj.setColor(srcColor.get("colorValue").toString());
            colorObj.setDatas(srcColor);
            clrModels.add(colorObj);
        }
        return clrModels;
    }

    /**
     * 返回全部可选字体
     */
    public static List<FontTypefaceModel> getFontTypefaces() {
        // The list is returned exactly as FontManager gives it, with no filtering.
        return FontManager.getInstance(HDApplication.getAppContext()).getFontTypefaces();
    }

    /**
     * 1 到 10 的数字列表
     */
    public static List<String> getNumbers1To10() {
        List<String> numbers = new ArrayList<>();
        // Holds ten strings, "1" to "10".
        for (int i = 1; i <= 10; i++) {
            numbers.add(String.valueOf(i));
        }
        return numbers;
    }

    /**
     * 提供启用与禁用的文字描述
     */
    public static List<String> getStatusLabels(Context ctx) {
        List<String> labels = new ArrayList<>();
        // Enable is at position 0 and disable at position 1.
        labels.add(ctx.getString(R.string.str_enable));
        labels.add(ctx.getString(R.string.str_disable));
        return labels;
    }

    /**
     * 仅读取集合中的本地字体
     */
    public static List<FontTypefaceModel> getLocalFontTypefaces() {
        List<FontTypefaceModel> allFonts = FontManager.getInstance(HDApplication.getAppContext()).getFontTypefaces();
        List<FontTypefaceModel> localFonts = new ArrayList<>();
        // Keeps only the fonts whose isLocalFont is true, in FontManager's order, and collects
        // them into a new list.
        for (int m = 0; m < allFonts.size(); m++) {
            FontTypefaceModel fontItem = allFonts.get(m);
            if (fontItem.isLocalFont()) {
                localFonts.add(fontItem);
            }
        }
        return localFonts;
    }

    /**
     * 格式化节目播出星期的文字
     */
    public static String getPlayDaysText(Program pgm, Context ctx) {
        // A null program gives an empty string rather than throwing.
        if (pgm == null) {
            return "";
        }
        StringBuilder daysBuilder = new StringBuilder();
        // Days are appended Monday to Sunday, each followed by "、" except Sunday. For example,
        // Monday and Friday give the Monday label, "、" and the Friday label, and no days at all
        // give "".
        if (pgm.playOnMonday) {
            daysBuilder.append(ctx.getString(R.string.str_mon));
            daysBuilder.append("、");
        }
        if (pgm.playOnTuesday) {
            daysBuilder.append(ctx.getString(R.string.str_tues));
            daysBuilder.append("、");
        }
        if (pgm.playOnWednesday) {
            daysBuilder.append(ctx.getString(R.string.str_wed));
            daysBuilder.append("、");
        }
        if (pgm.playOnThursday) {
            daysBuilder.append(ctx.getString(R.string.str_thur));
            daysBuilder.append("、");
        }
        if (pgm.playOnFriday) {
            daysBuilder.append(ctx.getString(R.string.str_fri));
            daysBuilder.append("、");
        }
        if (pgm.playOnSaturday) {
            daysBuilder.append(ctx.getString(R.string.str_sat));
            daysBuilder.append("、");
        }
        if (pgm.playOnSunday) {
            daysBuilder.append(ctx.getString(R.string.str_sun));
        }
        String result = daysBuilder.toString();
        // The trim is needed whenever Sunday is not set, because the last day appended then leaves
        // a trailing "、". With Sunday set the string already ends on its label.
        if (result.endsWith("、")) {
            result = result.substring(0, result.lastIndexOf("、"));
        }
        return result;
    }

    /**
     * 1 到 10 的整数
     */
    public static List<Integer> getIntegers1To10() {
        // Holds boxed Integers 1 to 10, not strings.
        List<Integer> ints = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ints.add(Integer.valueOf(i));
        }
        return ints;
    }

    /**
     * 返回缓存的 plain 边框数据
     */
    public static List<Map<String, Object>> getPlainBorders() {
        Context ctx = HDApplication.getAppContext();
        // 先获取仓库实例
        BorderRepository.getInstance(ctx);
        // 然后直接访问静态字段
        return BorderRepository.plainBorders;
    }

    /**
     * 从资源阵列再次加载选项（单个文字与图片特效）
     */
    public static List<Map<String, Object>> loadSingleEffects(Context ctx) {
        // Pairs the StyleModeC names with the strongRepeat values by position, with the same
        // length rule as loadContinuousEffects.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // 获取单个特效资源
        String[] names = ctx.getResources().getStringArray(R.array.StyleModeC);
        int[] values = ctx.getResources().getIntArray(R.array.strongRepeat);

        // 组装列表
        for (int j = 0; j < names.length; j++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", names[j]);
            item.put("value", values[j]);
            items.add(item);
        }
        return items;
    }

    /**
     * 按索引取 getTextLabels 中的标签
     */
    public static String getLabelAt(int idx, Context ctx) {
        List<String> labels = getTextLabels(ctx);
        // Positions follow getTextLabels: 0 is enable, 1 is leave blank and 2 is disable. Any
        // other index throws.
        return labels.get(idx);
    }

    /**
     * “逐” “从上” “从下” 等通用选项
     */
    public static List<String> getThreeLabels(Context ctx) {
        List<String> options = new ArrayList<>();
        // The order is fixed as crawl, scroll from top, then scroll from bottom, and callers index
        // by that order.
        options.add(ctx.getString(R.string.str_crawl));
        options.add(ctx.getString(R.string.str_scroll_from_top));
        options.add(ctx.getString(R.string.str_scroll_from_bottom));
        return options;
    }

    /**
     * 允许选择特定数字（9 到 64）
     */
    public static List<String> getNumbers9To64() {
        List<String> nums = new ArrayList<>();
        // Holds 56 strings, where position i holds 9 + i. This matches the size order of
        // getFontSizeModels.
        for (int n = 9; n <= 64; n++) {
            nums.add(String.valueOf(n));
        }
        return nums;
    }

    // 另一组三个文字选项
    public static List<String> getTemperatureHumidityTypes(Context ctx) {
        List<String> options = new ArrayList<>();
        // Three strings looked up by numeric resource id, in this fixed order.
        options.add(ctx.getString(2131690343));
        options.add(ctx.getString(2131689838));
        options.add(ctx.getString(2131690339));
        return options;
    }

    // -99 到 99 的数字列表
    public static List<String> getSignedNumbers99() {
        List<String> numbers = new ArrayList<>();
        // Holds 199 strings, where value v sits at position v + 99, so "0" is at position 99.
        for (int q = -99; q <= 99; q++) {
            numbers.add(String.valueOf(q));
        }
        return numbers;
    }

    /**
     * 合并连续特效与单个特效两组命名整型选项
     */
    public static List<Map<String, Object>> getCombinedOptions(Context ctx) {
        // Continuous effects come first, so a single effect sits at its own index plus their count.
        List<Map<String, Object>> combinedOptions = new ArrayList<>();

        // 分别从两组资源读取
        List<Map<String, Object>> first = loadContinuousEffects(ctx);
        List<Map<String, Object>> second = loadSingleEffects(ctx);

        // Both source lists are built fresh above, so the combined list is the only holder of
        // their maps.
        combinedOptions.addAll(first);
        combinedOptions.addAll(second);

        return combinedOptions;
    }

    // 字号分步列表
    public static List<Integer> getSizeSteps() {
        List<Integer> sizes = new ArrayList<>();
        // 从9开始，100以内步长1，往后步长10
        for (int i = 9; i <= 400; ) {
            sizes.add(i);
            if (i < 100) {
                i++;
            } else {
                i += 10;
            }
        }
        return sizes;
    }

    // -9 到 99 的数字列表
    public static List<String> getSignedNumbers9To99() {
        List<String> nums = new ArrayList<>();
        // Holds 109 strings, where value v sits at position v + 9.
        for (int j = -9; j <= 99; j++) {
            nums.add(String.valueOf(j));
        }
        return nums;
    }

    // 与 getSignedNumbers9To99 相同：-9 到 99
    public static List<String> getSignedNumbers9To99Copy() {
        List<String> nums = new ArrayList<>();
        for (int j = -9; j <= 99; j++) {
            nums.add(String.valueOf(j));
        }
        return nums;
    }

    /**
     * 读取路径中的编号
     * 取第一个下划线之前部分的最后一个字符解析为数字，例如 borders/m/M1_0.png 得到 1
     */
    public static int parseTrailingDigit(String assetPath) {
        int result = -1;
        try {
            // Splits on underscores. When the path has no underscore, parts[0] is the whole path.
            String[] parts = assetPath.split("_");
            String name = parts[0];
            // Only one character is read, so "M12_0" gives 2. An underscore earlier in the path
            // moves the cut: in "a_b/M1_0" parts[0] is "a", which does not parse and gives -1.
            String pos = name.substring(name.length() - 1, name.length());
            result = Integer.parseInt(pos);
        } catch (Exception ex) {
            // Any exception leads here, including NumberFormatException for a non-digit last
            // character and NullPointerException for a null path.
            result = -1; // 出现任何解析错误时，退回默认
        }
        return result;
    }

    /**
     * 允许选择四个预设样式的标签
     */
    public static List<String> getLineStyleNames(Context ctx) {
        List<String> options = new ArrayList<>();
        // Solid, dashed, long dash and point lines are at positions 0 to 3.
        options.add(ctx.getString(R.string.str_solid_line));
        options.add(ctx.getString(R.string.str_dashed_line));
        options.add(ctx.getString(R.string.str_longdash_line));
        options.add(ctx.getString(R.string.str_point_line));
        return options;
    }

    /**
     * 获取带编号的样式默认对应的文件名
     */
    public static String findBorderPath(List<Map<String, Object>> presetList, int presetIdx) {
        // The first entry whose path yields presetIdx wins. Only digits 0 to 9 can match, and an
        // entry whose path cannot be parsed yields -1, so it matches only when presetIdx is -1.
        for (int i = 0; i < presetList.size(); i++) {
            Map<String, Object> item = presetList.get(i);
            // The cast requires "fullPath" to be a String, or it throws ClassCastException.
            String pathBase = (String) item.get("fullPath");
            int fileIndex = parseTrailingDigit(pathBase);
            if (fileIndex == presetIdx) {
                return pathBase;
            }
        }
        // Both an empty list and a list with no match return this fixed asset path.
        return "borders/m/M1_0.png"; // 无匹配，给个保险
    }

    /**
     * 数字列表从 -9 到 50
     */
    public static List<String> getNumbersMinus9To50() {
        List<String> list = new ArrayList<>();
        // Holds 60 strings, where value v sits at position v + 9.
        for (int i = -9; i <= 50; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    // 从资源读取第三批命名整型选项
    public static List<Map<String, Object>> loadAnimatedWordEffects(Context ctx) {
        List<Map<String, Object>> items = new ArrayList<>();
        // 注：和 loadContinuousEffects 一样逻辑，只是资源 id 不同
        String[] names = ctx.getResources().getStringArray(R.array.style_modes_c);
        // Pairs the style_modes_c names with the strongRepeatItemC values by position.
        int[] values = ctx.getResources().getIntArray(R.array.strongRepeatItemC);

        for (int i = 0; i < names.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", names[i]);
            item.put("value", values[i]);
            items.add(item);
        }
        return items;
    }

    // 方法重复：重复实现 -9~50
    public static List<String> getNumbersMinus9To50Copy() {
        List<String> list = new ArrayList<>();
        for (int i = -9; i <= 50; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * 整十数列表（20、30、40...）
     */
    public static List<String> getTensOptions() {
        List<String> tens = new ArrayList<>();
        // 注：其实就是 10*i，只不过 i 从 2 开始
        for (int t = 2; t < 7; t++) {
            // t runs from 2 to 6, so the list is exactly "20", "30", "40", "50" and "60".
            tens.add(String.valueOf(t * 10));
        }
        return tens;
    }

    // 返回缓存的 theme 边框数据
    public static List<Map<String, Object>> getThemeBorders() {
        // Like getMainBorders, this returns the shared static list itself.
        Context appCtx = HDApplication.getAppContext();
        // 先获取仓库实例
        BorderRepository.getInstance(appCtx);
        // 然后直接访问静态字段
        return BorderRepository.themeBorders;
    }

    /**
     * 0 到 10 的数字列表（包含 0 和 10）
     */
    public static List<String> getNumbersZeroTo10() {
        List<String> seq = new ArrayList<>();
        // 注意范围到 10
        for (int z = 0; z <= 10; z++) {
            // Holds 11 strings, "0" to "10".
            seq.add(String.valueOf(z));
        }
        return seq;
    }

    /**
     * 语言名称列表
     */
    public static List<String> getLanguageNames() {
        List<String> langs = new ArrayList<>();
        // The entries are literal text rather than resources, so they read the same in every
        // locale.
        langs.add("简体中文");
        langs.add("English");
        langs.add(":");
        return langs;
    }

    /**
     * 返回一组固定文案列表
     */
    public static List<String> getManyLabels(Context ctx) {
        List<String> labels = new ArrayList<>();
        // The 22 labels are in a fixed order: weather labels, two more labels, the seven weekdays
        // from Monday, then four holidays. Callers index by position, so inserting an entry shifts
        // every later index.
        labels.add(ctx.getString(R.string.str_snow));
        labels.add(ctx.getString(R.string.str_rain));
        labels.add(ctx.getString(R.string.str_sleety_rain));
        labels.add(ctx.getString(R.string.str_shower));
        labels.add(ctx.getString(R.string.str_sunny));
        labels.add(ctx.getString(R.string.str_haze));
        labels.add(ctx.getString(R.string.str_snow_shower));
        labels.add(ctx.getString(R.string.str_cloudy));
        labels.add(ctx.getString(R.string.str_thunder));
        labels.add(ctx.getString(R.string.str_beijing_pm_new));
        labels.add(ctx.getString(R.string.str_beijing_eight));
        labels.add(ctx.getString(R.string.str_monday));
        labels.add(ctx.getString(R.string.str_tuesday));
        labels.add(ctx.getString(R.string.str_wednesday));
        labels.add(ctx.getString(R.string.str_thursday));
        labels.add(ctx.getString(R.string.str_friday));
        labels.add(ctx.getString(R.string.str_saturday));
        labels.add(ctx.getString(R.string.str_sunday));
        labels.add(ctx.getString(R.string.str_spring_festival2));
        labels.add(ctx.getString(R.string.str_new_year_day));
        labels.add(ctx.getString(R.string.str_labour));
        labels.add(ctx.getString(R.string.str_national));
        return labels;
    }

    /**
     * 按索引返回时间格式选项
     */
    public static String getTimeFormatAt(int idx, Context ctx) {
        List<String> fmts = getTimeFormats(ctx);
        // Position 0 is the no-selection label. The format list is rebuilt on every call, and an
        // index outside 0 to 8 throws.
        return fmts.get(idx);
    }

    /**
     * 获取 1 到 20 的整数列表
     */
    public static List<Integer> getNumbers1To20() {
        List<Integer> numbers = new ArrayList<>();
        // Holds boxed Integers 1 to 20.
        for (int n = 1; n <= 20; n++) {
            numbers.add(Integer.valueOf(n));
        }
        return numbers;
    }

    /**
     * 将 Time 配置组合成可读字符串
     */
    public static String getTimeUnitsText(Time timeCfg, Context ctx) {
        // A null config gives an empty string.
        if (timeCfg == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Units are appended as day, hour, minute, second, then ms, each followed by ",". "ms" is
        // literal text and is not localized. For example, showHour and showMinute give the hour
        // label, ",", then the minute label.
        if (timeCfg.showDay) {
            sb.append(ctx.getString(R.string.str_day));
            sb.append(",");
        }
        if (timeCfg.showHour) {
            sb.append(ctx.getString(R.string.str_hour));
            sb.append(",");
        }
        if (timeCfg.showMinute) {
            sb.append(ctx.getString(R.string.str_minute));
            sb.append(",");
        }
        if (timeCfg.showSecond) {
            sb.append(ctx.getString(R.string.str_second));
            sb.append(",");
        }
        if (timeCfg.showMs) {
            sb.append("ms");
            sb.append(",");
        }
        String result = sb.toString();
        // Every unit adds a trailing comma, so one is always cut when any unit is shown. When none
        // is shown the result is "".
        if (result.endsWith(",")) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        return result;
    }

    /**
     * 按编号返回可用的样式资源 id 列表
     */
    public static List<Integer> getBorderDrawableIds(int currentUnit) {
        List<Integer> drawableIds = new ArrayList<>();
        // Units 0 to 8, 14 and 15 get seven drawables, units 9 to 11 get five, and units 12, 13
        // and 16 to 21 get only the double-dashed one. Any other unit gets an empty list. In the
        // seven-item group, position i holds getDrawableForIndex(i). In the five-item group it
        // does not, so mapDrawableToIndex is needed to get the stored number.
        switch (currentUnit) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
                drawableIds.add(R.drawable.sample_group_ddashed);
                drawableIds.add(R.drawable.time_border_normal);
                drawableIds.add(R.drawable.sample_group_e22);
                drawableIds.add(R.drawable.sample_group_dashed);
                drawableIds.add(R.drawable.sample_group_point);
                drawableIds.add(R.drawable.sample_group_e11);
                drawableIds.add(R.drawable.sample_group_e33);
                break;
            case 9:
            case 10:
            case 11:
                drawableIds.add(R.drawable.sample_group_ddashed);
                drawableIds.add(R.drawable.sample_group_dashed);
                drawableIds.add(R.drawable.sample_group_point);
                drawableIds.add(R.drawable.sample_group_e11);
                drawableIds.add(R.drawable.sample_group_e33);
                break;
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                drawableIds.add(R.drawable.sample_group_ddashed);
                break;
        }
        return drawableIds;
    }

    /**
     * 在给定列表里找到某个时区 id 的位置
     */
    public static int indexOfTimezoneId(int targetZone, Context ctx) {
        List<Map<String, Object>> zones = getTimezoneOptions(ctx);
        // Because each zone's "id" is its position, a target inside the list returns itself. A
        // negative or too-large target falls through to 0, the device-zone entry.
        for (int zid = 0; zid < zones.size(); zid++) {
            Map<String, Object> rec = zones.get(zid);
            if (String.valueOf(targetZone).equals(rec.get("id").toString())) {
                return zid;
            }
        }
        return 0;
    }

    /**
     * 按 id 查时区全名（包含偏移和别名）
     */
    public static String getTimezoneName(int zoneId, Context ctx) {
        List<Map<String, Object>> zones = getTimezoneOptions(ctx);
        String nameText = "";
        // Id 0 reads the first entry, whose subName carries the device's current offset. An empty
        // zone array makes get(0) throw.
        if (zoneId == 0) {
            Map<String, Object> first = zones.get(0);
            nameText = first.get("subName").toString() + first.get("name").toString();
        } else {
            // 从第 1 项开始按 id 查找，取最后一个匹配项
            for (int z1 = 1; z1 < zones.size(); z1++) {
                Map<String, Object> config = zones.get(z1);
                // The cast unboxes the Integer stored under "id". Since each id equals its
                // position, at most one entry can match. No match leaves the name as "".
                if (((int) config.get("id")) == zoneId) {
                    nameText = config.get("subName").toString() + config.get("name").toString();
                }
            }
        }
        return nameText;
    }

    /**
     * 获取 1～9 的整数列表
     */
    public static List<Integer> getNumbers1To9() {
        List<Integer> numbers = new ArrayList<>();
        // Holds boxed Integers 1 to 9.
        for (int n = 1; n <= 9; n++) {
            numbers.add(Integer.valueOf(n));
        }
        return numbers;
    }

    /**
     * 读取时区选项（带偏移和地区名）
     */
    public static List<Map<String, Object>> getTimezoneOptions(Context ctx) {
        List<Map<String, Object>> times = new ArrayList<>();
        String[] timezones = ctx.getResources().getStringArray(R.array.timezones_list);
        int[] tzOffsets = ctx.getResources().getIntArray(R.array.timezones_value);
        for (int p = 0; p < timezones.length; p++) {
            Map<String, Object> zone = new HashMap<>();
            String whole = timezones[p];
            // For an entry "A;B", the name is "B" and the subName is "A". An entry with no ";", or
            // with more than one, uses parts[0] as the name.
            String[] parts = whole.split(";");
            String title = parts.length == 2 ? parts[1] : parts[0];
            zone.put("name", title);
            // The integer array is paired by position and must be at least as long as the string
            // array.
            zone.put("value", tzOffsets[p]);
            // Only entry 0 is rewritten: its subName becomes "(UTC" plus the device's current
            // offset plus ")", and its value becomes the DST-adjusted offset cast to int. This way
            // position 0 follows the device zone.
            if (p == 0) {
                String sysZoneName = "(UTC" + TimeZoneFormatter.getCurrentTimeZoneOffset() + ")";
                parts[0] = sysZoneName;
                long dstadjusted = DateTimeUtils.getDstAdjustedOffset();
                zone.put("value", (int)dstadjusted);
            }
            zone.put("subName", parts[0]);
            // The id is the position, and the lookup methods here rely on that.
            zone.put("id", p);
            times.add(zone);
        }
        return times;
    }

    // 读取第四批命名整型选项
    public static List<Map<String, Object>> loadBorderEffects(Context ctx) {
        List<Map<String, Object>> items = new ArrayList<>();
        // 重用相同的处理思路
        String[] names = ctx.getResources().getStringArray(R.array.StyleModeA);
        // Pairs the StyleModeA names with the dynamicSpeedMode values by position.
        int[] values = ctx.getResources().getIntArray(R.array.dynamicSpeedMode);
        for (int l = 0; l < names.length; l++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", names[l]);
            item.put("value", values[l]);
            items.add(item);
        }
        return items;
    }

    /**
     * 根据时区 id 拿到偏移量
     */
    public static long getTimezoneOffset(int zoneId, Context ctx) {
        List<Map<String, Object>> zoneOpts = getTimezoneOptions(ctx);
        long offRes = 0;
        // The int value is widened to long. Entry 0 gives the device's DST-adjusted offset. An
        // unknown id returns 0, which cannot be told apart from a zone whose offset is 0.
        for (int l = 0; l < zoneOpts.size(); l++) {
            Map<String, Object> zi = zoneOpts.get(l);
            if ((int)zi.get("id") == zoneId) {
                offRes = (int)zi.get("value");
            }
        }
        return offRes;
    }

    /**
     * 根据样式索引返回对应的边框列表入口
     */
    public static List<Map<String, Object>> getBordersByType(int mode) {
        // Mode 0 and every unknown mode give the plain set, 1 gives the main set, 2 the theme set.
        switch (mode) {
            case 0:
                return getPlainBorders();
            case 1:
                return getMainBorders();
            case 2:
                return getThemeBorders();
            default:
                return getPlainBorders();
        }
    }

    /**
     * 返回四个选项（跑动类文案变体）
     */
    public static List<String> getFourLabelsB(Context ctx) {
        List<String> options = new ArrayList<>();
        // The four labels, in order, are scroll continuously, word by word, enter straight and
        // leave straight.
        options.add(ctx.getString(R.string.str_scroll_continuously));
        options.add(ctx.getString(R.string.str_scroll_word_by_word));
        options.add(ctx.getString(R.string.str_enter_straight));
        options.add(ctx.getString(R.string.str_leave_straight));
        return options;
    }

    /**
     * 根据值返回列表索引，找不到时返回 0
     */
    public static int indexOfValue(int welVal, Context ctx) {
        List<Map<String, Object>> dataList = loadDialClockStyles(ctx);
        for (int x = 0; x < dataList.size(); x++) {
            // First matching value wins, and no match gives 0. Each "value" must be a boxed
            // Integer, as stored by loadDialClockStyles, or the cast throws.
            if (welVal == (int)dataList.get(x).get("value")) {
                return x;
            }
        }
        return 0;
    }

    /**
     * 返回星期文案（星期一 Monday 等）
     */
    public static String getWeekdayAt(int idx, Context ctx) {
        List<String> weekArr = getWeekdayNames(ctx);
        // Position 0 is no selection, then the Chinese, short English and long English forms. Any
        // index above 3 throws.
        return weekArr.get(idx);
    }

    // 读取第五批命名整型选项
    public static List<Map<String, Object>> loadDialClockStyles(Context ctx) {
        List<Map<String, Object>> items = new ArrayList<>();
        String[] names = ctx.getResources().getStringArray(R.array.strongRepeatItem);
        // indexOfValue and getOptionNameAt both index this list, so the order of the two resource
        // arrays sets their results.
        int[] values = ctx.getResources().getIntArray(R.array.strongRepeatItemValue);
        for (int m = 0; m < names.length; m++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", names[m]);
            item.put("value", values[m]);
            items.add(item);
        }
        return items;
    }

    /**
     * 通过索引拿到选项名称
     */
    public static String getOptionNameAt(int index, Context ctx) {
        List<Map<String, Object>> optionMaps = loadDialClockStyles(ctx);
        // An index outside the list throws IndexOutOfBoundsException.
        Map<String, Object> target = optionMaps.get(index);
        return target.get("name").toString();
    }

    /**
     * 读取日期格式集合（包含数字和文字描述）
     */
    public static List<String> getDateFormats(Context ctx) {
        List<String> fmts = new ArrayList<>();
        // The nine entries are fixed. Position 0 is the localized no-selection label, and
        // positions 1 to 8 are display patterns as literal text.
        fmts.add(ctx.getString(R.string.str_no_selection));
        fmts.add("YYYY/MM/DD");
        fmts.add("MM/DD/YYYY");
        fmts.add("DD/MM/YYYY");
        fmts.add("Jan DD,YYYY");
        fmts.add("DD January,YYYY");
        fmts.add("YYYY年MM月DD日");
        fmts.add("MM月DD日");
        fmts.add("DD.MM");
        return fmts;
    }

    /**
     * 生成可用字号对象列表（9 到 64）
     */
    public static List<FontSizeModel> getFontSizeModels() {
        List<FontSizeModel> sizeModels = new ArrayList<>();

        // Builds 56 unselected FONT_SIZE models for sizes 9 to 64, so size s sits at position s -
        // 9.
        for (int idx = 9; idx <= 64; idx++) {
            FontSizeModel fs = new FontSizeModel();
            fs.setItemType(ItemType.FONT_SIZE);
            fs.setSelectState(false);
            fs.setSize(idx);
            sizeModels.add(fs);
        }
        return sizeModels;
    }

    /**
     * 根据字号数值返回列表里的索引
     */
    public static int indexOfFontSize(int curSize) {
        List<FontSizeModel> sizeItems = getFontSizeModels();
        // The search is linear. For example, size 12 gives 3. A size outside 9 to 64 returns 0,
        // which is also the position of size 9.
        for (int base = 0; base < sizeItems.size(); base++) {
            FontSizeModel model = sizeItems.get(base);
            if (curSize == model.getSize()) {
                return base;
            }
        }
        return 0;
    }

    /**
     * 三个状态标签
     */
    public static List<String> getTextLabels(Context ctx) {
        List<String> labels = new ArrayList<>();
        // Enable, leave blank and disable are at positions 0 to 2.
        labels.add(ctx.getString(R.string.str_enable));
        labels.add(ctx.getString(R.string.str_leaveBlank));
        labels.add(ctx.getString(R.string.str_disable));
        return labels;
    }

    /**
     * 0 到 10 的纯数字字符串列表
     */
    public static List<String> getZeroToTenList() {
        List<String> zeros = new ArrayList<>();
        for (int idx = 0; idx <= 10; idx++) {
            // Holds 11 strings, "0" to "10".
            zeros.add(String.valueOf(idx));
        }
        return zeros;
    }

    /**
     * 预置时间格式字符串
     */
    public static List<String> getTimeFormats(Context ctx) {
        List<String> fmts = new ArrayList<String>();
        // Position 0 is the localized no-selection label. The last two entries show a sample time
        // rather than pattern letters.
        fmts.add(ctx.getString(R.string.str_no_selection));
        fmts.add("HH:mm:ss");
        fmts.add("HH:mm");
        fmts.add("HH时mm分ss秒");
        fmts.add("HH时mm分");
        fmts.add("HH時mm分ss秒");
        fmts.add("HH時mm分");
        fmts.add("08:59 AM");
        fmts.add("AM 08:59");
        return fmts;
    }

    /**
     * 返回星期的多语言文本（无选择/星期一/Mon/Monday）
     */
    public static List<String> getWeekdayNames(Context ctx) {
        List<String> weekNames = new ArrayList<String>();
        // Four entries: no selection, then the same weekday in Chinese, short English and long
        // English.
        weekNames.add(ctx.getString(R.string.str_no_selection));
        weekNames.add("星期一");
        weekNames.add("Mon");
        weekNames.add("Monday");
        return weekNames;
    }
    /* ----------- 以下是绘图方面的工具 ----------- */

    /**
     * 针对编号返回对应的默认 Drawable 资源
     */
    public static int getDrawableForIndex(int drawIndex) {
        // Numbers 1 to 6 pick a specific drawable, and 0 or any other number falls to the
        // double-dashed one. This makes mapDrawableToIndex(getDrawableForIndex(i)) equal i for
        // each i from 0 to 6.
        switch (drawIndex) {
            case 1:
                return R.drawable.time_border_normal;
            case 2:
                return R.drawable.sample_group_e22;
            case 3:
                return R.drawable.sample_group_dashed;
            case 4:
                return R.drawable.sample_group_point;
            case 5:
                return R.drawable.sample_group_e11;
            case 6:
                return R.drawable.sample_group_e33;
            default:
                return R.drawable.sample_group_ddashed;
        }
    }

    /**
     * 判断代码是否为 202、203 或 204
     */
    public static boolean isSpecialCode(int code) {
        // True only for these three codes.
        return code == 202 || code == 203 || code == 204;
    }

    /**
     * 反向取编号：根据资源 id 返回编号
     */
    public static int mapDrawableToIndex(int resId) {
        // The double-dashed drawable and any unknown id both return 0.
        switch (resId) {
            case R.drawable.time_border_normal:
                return 1;
            case R.drawable.sample_group_e22:
                return 2;
            case R.drawable.sample_group_dashed:
                return 3;
            case R.drawable.sample_group_point:
                return 4;
            case R.drawable.sample_group_e11:
                return 5;
            case R.drawable.sample_group_e33:
                return 6;
            default:
                return 0;
        }
    }

    // 以下三个方法逻辑相同：选中时返回 val + 1，否则返回 0
    public static int toOneBasedIfChecked(boolean checked, int val) {
        // A result of 0 means unchecked, and n + 1 stores position n. For example, checked with
        // val 0 gives 1. Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        if (checked) {
            return val + 1;
        }
        return 0;
    }
    public static int toOneBasedIfSelected(boolean selected, int value) {
        if (selected) {
            return value + 1;
        }
        return 0;
    }
    public static int toOneBasedIfEnabled(boolean enabled, int num) {
        if (enabled) {
            return num + 1;
        }
        return 0;
    }
    /**
     * 对齐方式名称：左、中、右，位置即 alignType
     */
    public static List<String> getAlignNames(Context ctx) {
        // Arrays.asList gives a fixed-size list, so copying it into an ArrayList lets callers add
        // or remove items.
        return new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.align_type_names)));
    }

    /**
     * 计数类型名称：加计数、减计数，位置即 Count.type
     */
    public static List<String> getCountTypes(Context ctx) {
        // This is a copy into an ArrayList, so the result can grow and shrink.
        return new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.count_type_names)));
    }

    /**
     * 行数显示名称：单行、多行、双行，位置即 lineCount
     */
    public static List<String> getLineCountNames(Context ctx) {
        List<String> names = new ArrayList<>();
        // Single, multi and double line are at positions 0 to 2, and each position is the stored
        // lineCount.
        names.add(ctx.getString(R.string.single_line));
        names.add(ctx.getString(R.string.multi_line_show));
        names.add(ctx.getString(R.string.double_line_show));
        return names;
    }

    public static String getLineCountName(int lineCount, Context ctx) {
        // The name list is rebuilt on each call, and a lineCount outside 0 to 2 throws
        // IndexOutOfBoundsException.
        return getLineCountNames(ctx).get(lineCount);
    }

    /**
     * 背景效果名称，位置即 Background.effects
     */
    public static List<String> getBackgroundEffectNames(Context ctx) {
        // The names come from a resource array and are copied so the result can be modified.
        return new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.background_effects_name)));
    }
}
