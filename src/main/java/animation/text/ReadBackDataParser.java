/*
 * Rebuilds a Screen model from a zip archive read back from a device. parse saves the bytes as
 * screen.zip, extracts the archive's first entry into the unzip directory, and reads the first
 * file listed there as JSON. It then walks screen, programs, areas and widgets, with one method
 * per level; a level that cannot be used returns null and is skipped, or throws and fails the
 * whole parse. Border, background and colorful image names are resolved to asset paths, and a
 * feature whose file is absent is dropped or disabled. Fields platform and version keep the values
 * from the last parse, and the newIds flag must be set before parse to take effect.
 */
package animation.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.neon.NeonColors;
import app.util.FileUtils;
import app.util.LanguageUtil;

import cn.fenvinor.singlecolor.R;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.Widget;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析回读数据
 */
public class ReadBackDataParser {

    private static final String TAG = "ReadBackDataParser";

    /**
     * Used for the zip and unzip directories, asset lookups, string and array resources and the
     * language check; parseProgram and parseScreen fall back to English default names when it is
     * null.
     */
    private Context context;

    /**
     * Set from the top-level platform value on each parse and only logged by parseScreen.
     */
    private String platform;

    /**
     * Set from the top-level version value on each parse and, like platform, only logged.
     */
    private int version;

    /**
     * When true, parseScreen and parseProgram ignore any name and uuid in the JSON and generate
     * fresh ones.
     */
    private boolean newIds;

    public ReadBackDataParser(Context context) {
        this.context = context;
    }

    /**
     * Returns null for null or empty input, when the bytes cannot be saved or extracted, when no
     * JSON is found, or when any exception is thrown while parsing; otherwise the built screen.
     */
    public Screen parse(byte[] data) {
        if (data == null || data.length == 0) {
            Log.w(TAG, "parse: empty data!");
            return null;
        }
        // 保存原始数据
        String zipFilePath = saveZipData(data);
        // A null path means saving failed, so extraction is only attempted on a written file.
        if (zipFilePath == null ? true : !unzipToDir(zipFilePath)) {
            Log.w(TAG, "parse: unzip data failed!");
            return null;
        }
        Screen screen = null;
        try {
            // 取zip中的json文件
            String json = null;
            // Only the first listed file is read, and its content must be the screen JSON.
            List<String> filePaths = FileUtils.listFilePaths(FileUtils.getUnzipDirPath(context));
            if (filePaths.size() > 0) {
                json = FileUtils.readFileAsString(filePaths.get(0));
            }
            if (!TextUtils.isEmpty(json)) {
                Log.d(TAG, "parse: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // platform and version are stored before parseScreen runs because it logs them; a
                // missing key throws and parse returns null.
                platform = jsonObject.getString("platform");
                version = jsonObject.getInt("version");
                JSONObject screenObject = jsonObject.getJSONObject("screen");
                screen = parseScreen(screenObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screen == null) {
            return null;
        }
        return screen;
    }

    /**
     * Extracts only the archive's first entry, locating it with the ZipInputStream and copying its
     * bytes through the ZipFile view of that entry. Returns false when the file is missing, the
     * first entry sits under __MACOSX/, its path leaves the target directory, or any exception
     * occurs; an archive with no entries counts as success without writing anything.
     */
    private boolean unzipToDir(String zipFile) {
        boolean success = false;
        ZipFile archive = null;
        ZipInputStream zis = null;
        try {
            File file = new File(zipFile);
            if (!file.exists()) {
                return false;
            }
            archive = new ZipFile(file);
            zis = new ZipInputStream(new FileInputStream(file));

            ZipEntry entry = zis.getNextEntry();
            if (entry != null) {
                String fileName = entry.getName();
                // 过滤mac文件夹下的隐藏文件
                if (fileName == null ? false : fileName.contains("__MACOSX/")) {
                    return false;
                }

                // 确保保存的文件夹有效
                FileUtils.createDir(FileUtils.getUnzipDirPath(context));

                File fileItem = new File(FileUtils.getUnzipDirPath(context) + File.separator + fileName);
                // An entry name such as ../x resolves outside the unzip directory, so it is
                // refused before any file is written.
                if (!isInsideDir(new File(FileUtils.getUnzipDirPath(context)), fileItem)) {
                    Log.w(TAG, "unzipToDir: entry outside target dir: " + fileName);
                    return false;
                }
                // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                byte[] buffer = new byte[1024];
                // try-with-resources closes both streams even when copying throws; the outer catch
                // then turns the failure into false.
                try (OutputStream os = new FileOutputStream(fileItem);
                     InputStream is = archive.getInputStream(entry)) {
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try block, so a failure closing one stream still lets the
            // other close.
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (archive != null) {
                    archive.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
     * appended so a sibling sharing only a prefix fails: with dir /data/unzip, the file
     * /data/unzip2/a lacks the /data/unzip/ prefix and is rejected, while /data/unzip/a passes.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Returns folder + name when that asset opens and one byte can be read, otherwise null; the
     * two are joined directly, so folder must end with a slash. For example ("background/",
     * "b1.gif") yields background/b1.gif only if that asset exists.
     */
    private String findAsset(String folder, String name) {
        String file = null;
        if (folder == null || name == null) {
            return null;
        }
        InputStream stream = null;
        try {
            file = folder + name;
            stream = context.getAssets().open(file);
            // The single read only confirms the asset is readable; its value is discarded.
            stream.read();
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Names NeonColors recognises as a neon effect or color pass through unchanged; any other name
     * must exist under background/ in the assets, otherwise null.
     */
    private String resolveBackgroundPath(String bgImage) {
        if (NeonColors.isNeonEffectOrColor(bgImage)) {
            return bgImage;
        }
        return findAsset("background/", bgImage);
    }

    /**
     * The first letter picks the asset subfolder: a name starting with M is looked up under
     * borders/m/, P under borders/p/, T under borders/t/; any other name gives null.
     */
    private String resolveBorderPath(String image) {
        if (null == image) return null;
        String assetFolder = null;
        if (image.startsWith("M")) {
            assetFolder = "borders/m/";
        } else if (image.startsWith("P")) {
            assetFolder = "borders/p/";
        } else if (image.startsWith("T")) {
            assetFolder = "borders/t/";
        } else {
            return null;
        }
        return findAsset(assetFolder, image);
    }

    /**
     * Linear scan for the entry closest to timezone, starting at index 1; ties keep the earlier
     * index because the comparison is strict. Example: with {0, -300, 60, 480} and 90 the
     * distances from index 1 are 390, 30 and 390, so 2 is returned. An array with fewer than two
     * entries gives 0.
     */
    private int nearestIndex(int[] timezones, int timezone) {
        int index = 0;
        int absValue = Integer.MAX_VALUE;
        for (int i = 1; i < timezones.length; i++) {
            int distance = Math.abs(timezones[i] - timezone);
            if (distance < absValue) {
                absValue = distance;
                index = i;
            }
        }
        return index;
    }

    /**
     * Colorful images are a plain asset lookup under colorful/, with no neon pass-through.
     */
    private String resolveColorfulPath(String xcImage) {
        return findAsset("colorful/", xcImage);
    }

    /**
     * True only when timeZoneId is a valid index and the array holds exactly timeZoneOffset there;
     * a negative or too large id gives false rather than an exception.
     */
    private boolean matchesTimezone(int[] timezones, int timeZoneId, int timeZoneOffset) {
        return (timeZoneId >= 0 && timeZoneId < timezones.length) &&
                (timezones[timeZoneId] == timeZoneOffset);
    }

    /**
     * text, fontSize, fontColor, align, effectType, effectSpeed, playCount, holdTime and
     * frameCount are required and throw when missing; fontStyle and letterSpacing default to 0,
     * and fontName and centerCorrection are set only when present.
     */
    private AnimationWord parseAnimationWord(JSONObject jsonObject) throws JSONException {
        AnimationWord animationWord = new AnimationWord();
        animationWord.content = jsonObject.getString("text");
        if (jsonObject.has("fontName")) {
            animationWord.fontName = jsonObject.getString("fontName");
        }
        animationWord.fontSize = jsonObject.getInt("fontSize");
        animationWord.fontColor = parseColor(jsonObject.getString("fontColor"));
        // fontStyle is a bit mask: bit 0 bold, bit 1 italic, bit 2 underline, bit 3 hollow; for
        // example 9 (binary 1001) sets bold and hollow only.
        int value = jsonObject.optInt("fontStyle");
        animationWord.bold = (value & 0x01) != 0;
        animationWord.italic = (value >> 1 & 0x01) != 0;
        animationWord.underline = (value >> 2 & 0x01) != 0;
        animationWord.hollow = (value >> 3 & 0x01) != 0;
        animationWord.letterSpacing = jsonObject.optInt("letterSpacing");
        animationWord.align = jsonObject.getInt("align");
        // 只接受有效范围内的效果类型
        int effectType = jsonObject.getInt("effectType");
        // Values outside 0-7 and 202-204 are ignored, leaving whatever effect type the new
        // AnimationWord starts with.
        if ((effectType >= 0 && effectType < 8) || (effectType >= 202 && effectType < 205)) {
            animationWord.effectType = effectType;
        }
        animationWord.effectSpeed = jsonObject.getInt("effectSpeed");
        animationWord.playCount = jsonObject.getInt("playCount");
        animationWord.holdTime = jsonObject.getInt("holdTime");
        animationWord.frameCount = jsonObject.getInt("frameCount");
        if (jsonObject.has("centerCorrection")) {
            animationWord.centerCorrection = jsonObject.getInt("centerCorrection");
        }
        return animationWord;
    }

    /**
     * Maps type 1 to 4 onto text, image, clock and animation-word areas and returns null for
     * anything else, which parseProgram skips. x, y, w, h and widgets are required; border, bg and
     * extbg are optional and replace the area's own values only when they parse to non-null.
     */
    private Area parseArea(JSONObject jsonObject) throws JSONException {
        int type = jsonObject.getInt("type");
        Area area = null;
        if (type == 1) {
            area = new TextArea();
        } else if (type == 2) {
            area = new ImageArea();
        } else if (type == 3) {
            area = new ClockArea();
        } else if (type == 4) {
            area = new AnimationWordArea();
        } else {
            Log.d(TAG, "parseArea: illegal area type: " + type);
            return null;
        }
        area.x = jsonObject.getInt("x");
        area.y = jsonObject.getInt("y");
        area.width = jsonObject.getInt("w");
        area.height = jsonObject.getInt("h");
        area.isUnifiedAnimEffect = jsonObject.optBoolean("uniformEffect");

        Border border = parseBorder(jsonObject.optJSONObject("border"));
        if (border != null) {
            area.border = border;
        }

        Background background = parseBackground(jsonObject.optJSONObject("bg"));
        if (background != null) {
            area.background = background;
        }

        ExtBackground extBackground = parseExtBackground(jsonObject.optJSONObject("extbg"));
        if (extBackground != null) {
            area.extBackground = extBackground;
        }

        // Widgets are parsed in order and added only when isChildType accepts them, so a widget of
        // another kind inside this area is dropped.
        JSONArray widgetsArray = jsonObject.getJSONArray("widgets");
        for (int i = 0; i < widgetsArray.length(); i++) {
            Widget widget = parseWidget(widgetsArray.getJSONObject(i));
            if (area.isChildType(widget)) {
                area.addChild(widget);
            }
        }

        return area;
    }

    /**
     * Returns null when no bg object exists. Any non-zero enable counts as true, and every key
     * except imageColor is required.
     */
    private Background parseBackground(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Background background = new Background();
        background.enable = jsonObject.getInt("enable") == 0 ? false : true;
        background.effects = jsonObject.getInt("effect");
        background.speed = jsonObject.getInt("speed");
        background.image = jsonObject.getInt("image");
        background.imageCount = jsonObject.getInt("imageCount");
        if (jsonObject.has("imageColor")) {
            background.imageColor = parseColor(jsonObject.getString("imageColor"));
        }
        return background;
    }

    /**
     * Returns null, leaving the owner's border unchanged, when the object is absent or its image
     * name does not resolve to an existing asset; the resolved asset path, not the raw name, is
     * stored.
     */
    private Border parseBorder(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        String image = jsonObject.optString("image");
        image = resolveBorderPath(image);
        if (image == null) {
            Log.d(TAG, "parseBorder: image not found!");
            return null;
        }
        Border border = new Border();
        border.enable = jsonObject.getInt("enable") == 0 ? false : true;
        border.effects = jsonObject.getInt("effect");
        border.speed = jsonObject.getInt("speed");
        border.size = jsonObject.getInt("size");
        border.length = jsonObject.getInt("length");
        border.path = image;
        return border;
    }

    /**
     * Out-of-range type and style values are ignored so the Clock keeps its starting values, while
     * a missing type, fontSize, lineCount or items throws.
     */
    private Clock parseClock(JSONObject jsonObject) throws JSONException {
        Clock clock = new Clock();
        int type = jsonObject.getInt("type");
        if (type >= 0 && type < 2) {
            clock.type = type;
        }
        if (jsonObject.has("title")) {
            clock.title = jsonObject.getString("title");
        }
        if (jsonObject.has("spacing")) {
            clock.space = jsonObject.getInt("spacing");
        }
        clock.fontSize = jsonObject.getInt("fontSize");
        clock.lineCount = jsonObject.getInt("lineCount");
        // optInt gives 0 for a missing tzIndex or tzOffset, so such a clock is checked against
        // entry 0 of the resource array.
        int timeZoneId = jsonObject.optInt("tzIndex");
        int timeZoneOffset = jsonObject.optInt("tzOffset");

        // Index 1000 becomes 0 with the sent offset kept as is. Any other index must agree with
        // timezone_value; otherwise the index is replaced by the entry nearest the offset and the
        // offset by that entry's exact value, so index and offset always match the array
        // afterwards.
        if (timeZoneId == 1000) {
            timeZoneId = 0;
        } else {
            int[] timezones = context.getResources().getIntArray(R.array.timezone_value);
            if (!matchesTimezone(timezones, timeZoneId, timeZoneOffset)) {
                timeZoneId = nearestIndex(timezones, timeZoneOffset);
                timeZoneOffset = timezones[timeZoneId];
            }
        }

        clock.timeZoneId = timeZoneId;
        clock.timeZoneOffset = timeZoneOffset;

        // items is a bit mask read from bit 1 up: bit 1 date, bit 2 week, bit 3 time; bit 0 is not
        // read and title and AM/PM are always off. For example 10 (binary 1010) shows date and
        // time but not week.
        int items = jsonObject.getInt("items");
        clock.showTitle = false;
        clock.showDate = (items >> 1 & 0x01) != 0;
        clock.showWeek = (items >> 2 & 0x01) != 0;
        clock.showTime = (items >> 3 & 0x01) != 0;
        clock.showAmPm = false;

        clock.changePosition = jsonObject.optBoolean("swapPosition");

        // Date styles 0-6 are kept as sent and the value 24 maps to style 7; anything else leaves
        // the default.
        int dateStyle = jsonObject.optInt("dateStyle");
        if ((dateStyle >= 0 && dateStyle < 7)) {
            clock.dateStyle = dateStyle;
        } else if (dateStyle == 24) { // 0x18
            clock.dateStyle = 7;
        }

        int timeStyle = jsonObject.optInt("timeStyle");
        if ((timeStyle >= 0 && timeStyle < 8)) {
            clock.timeStyle = timeStyle;
        }

        int weekStyle = jsonObject.optInt("weekStyle");
        if ((weekStyle >= 0 && weekStyle < 3)) {
            clock.weekStyle = weekStyle;
        }

        int clockStyle = jsonObject.optInt("clockStyle");
        if ((clockStyle >= 0 && clockStyle < 7)) {
            clock.clockStyle = clockStyle;
        }

        // Each color and hand width below is set only when its key is present, so absent keys keep
        // the Clock's defaults.
        if (jsonObject.has("titleColor")) {
            clock.titleColor = parseColor(jsonObject.getString("titleColor"));
        }

        if (jsonObject.has("dateColor")) {
            clock.dateColor = parseColor(jsonObject.getString("dateColor"));
        }

        if (jsonObject.has("timeColor")) {
            clock.timeColor = parseColor(jsonObject.getString("timeColor"));
        }

        if (jsonObject.has("weekColor")) {
            clock.weekColor = parseColor(jsonObject.getString("weekColor"));
        }

        if (jsonObject.has("ampmColor")) {
            clock.ampmColor = parseColor(jsonObject.getString("ampmColor"));
        }

        if (jsonObject.has("hourWidth")) {
            clock.hourWidth = jsonObject.getInt("hourWidth");
        }
        if (jsonObject.has("minuteWidth")) {
            clock.minuteWidth = jsonObject.getInt("minuteWidth");
        }
        if (jsonObject.has("secondWidth")) {
            clock.secondWidth = jsonObject.getInt("secondWidth");
        }
        if (jsonObject.has("hourColor")) {
            clock.hourColor = parseColor(jsonObject.getString("hourColor"));
        }
        if (jsonObject.has("minuteColor")) {
            clock.minuteColor = parseColor(jsonObject.getString("minuteColor"));
        }
        if (jsonObject.has("secondColor")) {
            clock.secondColor = parseColor(jsonObject.getString("secondColor"));
        }
        return clock;
    }

    /**
     * Accepts #RRGGBB and returns an opaque ARGB int by setting the top byte to 255: "#FF8000"
     * becomes 0xFFFF8000. null and strings without a leading # give 0; a remainder that is not hex
     * throws NumberFormatException.
     */
    private int parseColor(String color) {
        if (null == color) return 0;
        int c = 0;
        // 格式：#000000
        if (color.startsWith("#")) {
            c = (255 << 24) | Integer.parseInt(color.replace("#", ""), 16);
        }
        return c;
    }

    /**
     * type, effect, speed and holdTime are required; static, clear, random and headtail default to
     * false and playCount to 1.
     */
    private Effects parseEffects(JSONObject jsonObject) throws JSONException {
        Effects effects = new Effects();
        effects.type = jsonObject.getInt("type");
        effects.effect = jsonObject.getInt("effect");
        // Effect 0x28 is stored as 0, then any effect above 200 forces type 0; so effect 205 with
        // type 2 ends as type 0 and effect 205.
        if (effects.effect == 0x28) {
            effects.effect = 0;
        }
        if (effects.effect > 200 && effects.type != 0) {
            effects.type = 0;
        }
        effects.speed = jsonObject.getInt("speed");
        effects.holdTime = jsonObject.getInt("holdTime");
        effects.displayStatic = jsonObject.optBoolean("static");
        effects.clearImmediately = jsonObject.optBoolean("clear");
        effects.random = jsonObject.optBoolean("random");
        effects.headtail = jsonObject.optBoolean("headtail");
        effects.playCount = jsonObject.optInt("playCount", 1);
        return effects;
    }

    /**
     * Returns null when extbg is absent. Both features start from the enable bits and are switched
     * off again when their image cannot be found.
     */
    private ExtBackground parseExtBackground(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        int enable;
        ExtBackground extBackground = new ExtBackground();
        enable = jsonObject.getInt("enable");
        // Bit 0 enables the colorful layer and bit 1 the background; enable 2 turns on only the
        // background.
        extBackground.enableColorful = (enable & 0x01) != 0;
        extBackground.enableBackground = ((enable >> 1) & 0x01) != 0;
        extBackground.colorfulSpeed = jsonObject.optInt("xcSpeed");
        if (jsonObject.has("xcImage")) {
            String colorImage = jsonObject.optString("xcImage");
            String colorfulImagePath = resolveColorfulPath(colorImage);
            if (colorfulImagePath != null) {
                extBackground.colorfulImagePath = colorfulImagePath;
            } else {
                Log.d(TAG, "parseExtBackground: color image not found!");
                extBackground.enableColorful = false;
            }
        }

        extBackground.bgSpeed = jsonObject.optInt("bgSpeed");
        if (jsonObject.has("bgImage")) {
            String bgGifImage = jsonObject.getString("bgImage");
            // Type 0, also the default, means an asset or neon name resolved by
            // resolveBackgroundPath; any other type treats bgImage as a file path that
            // FileUtils.fileExists must confirm.
            int type = jsonObject.optInt("bgImageType");
            if (type == 0) { // 内置GIF背景
                String bgGifImagePath = resolveBackgroundPath(bgGifImage);
                if (bgGifImagePath != null) {
                    extBackground.bgGifImagePath = bgGifImagePath;
                    extBackground.isAssetsBackground = true;
                } else {
                    Log.d(TAG, "parseExtBackground: bgGifImage not found!");
                    extBackground.enableBackground = false;
                }
            } else { // 自定义GIF背景
                if (FileUtils.fileExists(bgGifImage)) {
                    extBackground.bgGifImagePath = bgGifImage;
                    extBackground.isAssetsBackground = false;
                } else {
                    Log.d(TAG, "parseExtBackground: bgGifImage not found!");
                    extBackground.enableBackground = false;
                }
            }
        }

        return extBackground;
    }

    /**
     * Builds one color per character of text, filled with defaultColor and overwritten by the
     * half-open ranges in attributes. Example: text "Hello", white default and an attribute with
     * range "1-3" and fontColor "#FF0000" gives white, red, red, white, white. Returns null when
     * text or attributes is empty.
     */
    private int[] parseTextColors(JSONObject jsonObject, int defaultColor) throws JSONException {
        String text = jsonObject.optString("text");
        if (text == null || text.length() == 0) {
            return null;
        }
        JSONArray attributes = jsonObject.optJSONArray("attributes");
        if (attributes == null || attributes.length() == 0) {
            return null;
        }
        int[] colors = new int[text.length()];
        Arrays.fill(colors, defaultColor);
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            String range = attribute.optString("range");
            String fontColor = attribute.optString("fontColor");
            if (range == null || fontColor == null) {
                continue;
            }
            // A range without a dash or with non-numeric parts throws inside this block, and only
            // that attribute is skipped.
            try {
                String[] numbers = range.split("-");
                int start = Integer.parseInt(numbers[0]);
                int end = Integer.parseInt(numbers[1]);
                int color = parseColor(fontColor);
                // end is exclusive, and indices outside the text are skipped one by one instead of
                // failing the whole range.
                for (int j = start; j < end; j++) {
                    if (j >= 0 && j < colors.length) {
                        colors[j] = color;
                    }
                }
            } catch (Exception e) {
            }
        }
        return colors;
    }

    /**
     * Returns null when the src file does not exist; otherwise src becomes the path and the effect
     * object is required.
     */
    private Image parseImage(JSONObject jsonObject) throws JSONException {
        String src = jsonObject.getString("src");
        if (!FileUtils.fileExists(src)) {
            Log.d(TAG, "parseImage: file not exists: " + src);
            return null;
        }
        Image image = new Image();
        image.path = src;
        // gif defaults to false when absent.
        image.isGif = jsonObject.optBoolean("gif");
        Effects effects = parseEffects(jsonObject.getJSONObject("effect"));
        image.effects = effects;
        return image;
    }

    /**
     * width and height are the screen's; index is the program's position in the programs array and
     * is only used for generated names.
     */
    private Program parseProgram(JSONObject jsonObject, int width, int height, int index) throws JSONException {
        Program program = new Program();
        program.width = width;
        program.height = height;

        // 节目名称
        if (newIds || !jsonObject.has("name")) {
            // A generated name is the prefix plus a 1-based number: the third program, index 2,
            // gets prefix + "3".
            String prefix = context == null ? "New Program" : context.getString(R.string.program_name_prefix);
            program.name = prefix + (index + 1);
        } else {
            program.name = jsonObject.getString("name");
        }

        // 节目UUID
        if (newIds || !jsonObject.has("uuid")) {
            program.uuid = UUID.randomUUID().toString();
        } else {
            program.uuid = jsonObject.getString("uuid");
        }

        // 播放选项
        int playControl;
        // Bits of playControl: bit 0 date range, bit 1 time range, bit 3 duration; bit 2 is not
        // read. A missing key enables none, and 0x09 would enable date and duration only.
        playControl = jsonObject.optInt("playControl", 0);
        program.playByDate = (playControl & 0x01) != 0;
        program.playByTime = (playControl >> 1 & 0x01) != 0;
        program.playByDuration = (playControl >> 3 & 0x01) != 0;

        // 播放日期
        if (jsonObject.has("startDate") && jsonObject.has("endDate")) {
            // Both bounds must be present; a lone start or end is ignored.
            program.startDate = jsonObject.getLong("startDate");
            program.endDate = jsonObject.getLong("endDate");
        }

        // 播放时间
        if (jsonObject.has("startTime") && jsonObject.has("endTime")) {
            program.startTime = jsonObject.getInt("startTime");
            program.endTime = jsonObject.getInt("endTime");
        }

        // 播放时长
        if (jsonObject.has("duration")) {
            program.duration = jsonObject.getInt("duration");
        }

        // 播放星期
        int dayOfWeek = jsonObject.optInt("dayOfWeek", 0xFF);
        // dayOfWeek defaults to 0xFF, every day; bit 0 is Monday up to bit 6 Sunday, so 0x1F plays
        // Monday to Friday and 0x60 only at weekends.
        program.playOnMonday = (dayOfWeek & 0x01) != 0;
        program.playOnTuesday = (dayOfWeek >> 1 & 0x01) != 0;
        program.playOnWednesday = (dayOfWeek >> 2 & 0x01) != 0;
        program.playOnThursday = (dayOfWeek >> 3 & 0x01) != 0;
        program.playOnFriday = (dayOfWeek >> 4 & 0x01) != 0;
        program.playOnSaturday = (dayOfWeek >> 5 & 0x01) != 0;
        program.playOnSunday = (dayOfWeek >> 6 & 0x01) != 0;

        // 播放边框
        Border border = parseBorder(jsonObject.optJSONObject("border"));
        if (border != null) {
            program.border = border;
        }

        // 节目区域(最多保留4个)
        JSONArray areasArray = jsonObject.getJSONArray("areas");
        // Areas of unknown type come back null and are skipped before the limit below is applied.
        for (int i = 0; i < areasArray.length(); i++) {
            Area area = parseArea(areasArray.getJSONObject(i));
            if (area != null) {
                program.addChild(area);
            }
        }
        // Only the first four areas are kept, removing from the end: with six parsed areas the
        // loop runs twice, dropping the sixth then the fifth. childCount is read again each pass
        // because every removal shrinks it.
        int realCount = program.childCount();
        int max = 4;
        if (realCount > max) {
            for (int i = 0; i < (realCount - max); i++) {
                Area area = program.getChild(program.childCount() - 1);
                program.removeChild(area);
            }
        }
        // A sent splitMode is taken as is, with diySplitType optional; without it the mode comes
        // from the area count (three areas give mode 2) and SplitLayout adjusts the mode and
        // reapplies the layout. A program with no areas keeps its defaults.
        if (jsonObject.has("splitMode")) {
            program.splitMode = jsonObject.getInt("splitMode");
            if (jsonObject.has("diySplitType")) {
                program.diySplitType = jsonObject.getInt("diySplitType");
            }
        } else {
            // 设置默认分割类型
            if (program.childCount() > 0) {
                program.splitMode = program.childCount() - 1;
                program.diySplitType = 0;
                // 调整分屏模式与布局
                SplitLayout.adjustSplitMode(program);
                SplitLayout.applyLayout(program, true);
            }
        }

        return program;
    }

    /**
     * width, height, color, gray and programs are required; a missing one throws and parse returns
     * null.
     */
    private Screen parseScreen(JSONObject jsonObject) throws JSONException {
        Log.d(TAG, "parseScreen: platform: " + platform + ", version: " + version);
        Screen screen = new Screen();

        // 屏幕名称
        if (newIds || !jsonObject.has("name")) {
            // A generated name joins the default name resource with a suffix that is Chinese when
            // the app language is zh and English otherwise; without a context both parts fall back
            // to English.
            String text = (context == null ? "New screen" : context.getString(R.string.default_program_name));
            String suffix = "(From device)";
            if (context != null) {
                boolean isZh = "zh".equals(LanguageUtil.getLanguage(context));
                suffix = isZh ? "回读" : suffix;
            }
            screen.name = text + suffix;
        } else {
            screen.name = jsonObject.getString("name");
        }

        // 屏幕UUID
        if (newIds || !jsonObject.has("uuid")) {
            screen.uuid = UUID.randomUUID().toString();
        } else {
            screen.uuid = jsonObject.getString("uuid");
        }

        screen.width = jsonObject.getInt("width");
        screen.height = jsonObject.getInt("height");
        screen.colorLevel = jsonObject.getInt("color");
        screen.grayLevel = jsonObject.getInt("gray");
        if (jsonObject.has("isDoubleScreen")) {
            screen.isDoubleScreen = jsonObject.getBoolean("isDoubleScreen");
        }

        // An exception in any program ends the whole parse with null rather than skipping that
        // program.
        JSONArray programsArray = jsonObject.getJSONArray("programs");
        for (int i = 0; i < programsArray.length(); i++) {
            JSONObject programObject = programsArray.getJSONObject(i);
            Program program = parseProgram(programObject, screen.width, screen.height, i);
            if (program != null) {
                screen.addChild(program);
            }
        }
        return screen;
    }

    /**
     * text, fontColor, fontSize, align and effect are required; every other key either defaults to
     * 0 or leaves the Text's own value.
     */
    private Text parseText(JSONObject jsonObject) throws JSONException {
        Text text = new Text();
        // 文本内容
        text.content = jsonObject.getString("text");
        // 文本颜色
        int color = parseColor(jsonObject.getString("fontColor"));
        text.fontColor = color;
        // fontColor is the fill value, so characters outside every attribute range keep the main
        // color.
        text.fontColors = parseTextColors(jsonObject, color);

        // 字体属性
        if (jsonObject.has("fontName")) {
            text.fontName = jsonObject.getString("fontName");
        }
        text.fontSize = jsonObject.getInt("fontSize");
        // The autoFit key is stored as the line count; missing gives 0.
        int lineCount = jsonObject.optInt("autoFit");
        text.lineCount = lineCount;

        // 字体背景色
        if (jsonObject.has("bgColor")) {
            text.bgColor = parseColor(jsonObject.getString("bgColor"));
        }
        // Only bits 0-2 are read here, for bold, italic and underline; no hollow bit is read for
        // plain text.
        int value = jsonObject.optInt("fontStyle");
        text.bold = (value & 0x01) != 0;
        text.italic = (value >> 1 & 0x01) != 0;
        text.underline = (value >> 2 & 0x01) != 0;

        // 字体转向
        text.rotate = jsonObject.optInt("wordR");
        text.canvasRotate = jsonObject.optInt("canvasR");

        // 字符间距【默认0】
        text.letterSpacing = jsonObject.optInt("letterSpacing");

        // 行间距【默认0】
        text.lineSpacing = jsonObject.optInt("lineSpacing");

        // X轴拉伸比例
        text.xElongate = jsonObject.optInt("xStretch");
        // Y轴拉伸比例
        text.yElongate = jsonObject.optInt("yStretch");

        if (jsonObject.has("centerCorrection")) {
            text.centerCorrection = jsonObject.getInt("centerCorrection");
        }

        // reverseOrder and mirror become true only for exactly 1; other values give false.
        if (jsonObject.has("reverseOrder")) {
            text.reverseOrder = jsonObject.getInt("reverseOrder") == 1;
        }

        if (jsonObject.has("mirror")) {
            text.mirror = jsonObject.getInt("mirror") == 1;
        }

        // 文本对齐方式
        text.align = jsonObject.getInt("align");

        // 文本效果
        Effects effects = parseEffects(jsonObject.getJSONObject("effect"));
        text.effects = effects;

        return text;
    }

    /**
     * Dispatches on type 1 to 4 (text, image, clock, animation word) using the nested content
     * object; missing content or an unknown type gives null, as can parseImage.
     */
    private Widget parseWidget(JSONObject jsonObject) throws JSONException {
        Widget widget = null;

        int type = jsonObject.getInt("type");

        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            Log.d(TAG, "parseWidget: content not found: " + jsonObject);
            return null;
        }
        if (type == 1) {
            widget = parseText(content);
        } else if (type == 2) {
            widget = parseImage(content);
        } else if (type == 3) {
            widget = parseClock(content);
        } else if (type == 4) {
            widget = parseAnimationWord(content);
        } else {
            Log.d(TAG, "parseWidget: illegal widget type: " + type);
        }
        return widget;
    }

    /**
     * Writes the bytes to screen.zip in the zip directory, overwriting any earlier file, and
     * returns its path. Returns null when writing fails, and also when the zip directory path is
     * null, because path then stays null.
     */
    private String saveZipData(byte[] data) {
        String path = FileUtils.getZipDirPath(context);
        if (path != null) {
            path += "/" + "screen.zip";
            try {
                OutputStream os = new FileOutputStream(path);
                InputStream is = new ByteArrayInputStream(data);
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                is.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return path;
    }

    /**
     * Affects only later calls to parse, because names and UUIDs are decided while parsing.
     */
    public void setNewIds(boolean val) {
        this.newIds = val;
    }
}
