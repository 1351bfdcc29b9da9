/*
 * Builds and caches one shared list of font models, each holding a name, a file path and, when it
 * can be loaded, a Typeface. Fonts come from the bundled asset config fonts/FontsSetting.json and
 * from a FontsSetting.json in the font library directory; the second list is matched against the
 * files in that directory and their download records. getInstance fills the static list lazily,
 * and every instance method reads that same list, so getInstance must run before them. If nothing
 * loads, three system typefaces stand in. loadTypeface refreshes entries on a background thread
 * and reports each result as a FontDownloadEvent on EventBus.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontManageServerModel;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.db.DownloadDBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class TypefaceManager {

    /**
     * Created eagerly; the instance holds no fields of its own, so all state lives in the static
     * allFonts.
     */
    private static final TypefaceManager manager = new TypefaceManager();
    /**
     * Shared by every caller and filled lazily; getNegativeAllFonts refills this same list object,
     * so lists already handed out by getAllFonts see the reload.
     */
    private static List<FontTypefaceModel> allFonts;

    public final static String CONFIG_PATH = "FontsSetting.json";
    public final static String BASE_URL = "https://fonts.example/font/";

    private TypefaceManager() {
    }

    /**
     * Loads only when the list is null or empty, so repeated calls reuse the cached fonts.
     */
    public static TypefaceManager getInstance(Context context) {
        getFonts(context);
        return manager;
    }

    private static void getFonts(Context context) {
        if (allFonts == null || allFonts.size() <= 0) {
            allFonts = loadFonts(context);
        }
    }

    private static List<FontTypefaceModel> loadFonts(Context context) {
        List<FontTypefaceModel> typefaces = new ArrayList<>();
        try {
            String jsonStr = getAssetsJsonStr(context);
            // An empty string means the asset config was missing or unreadable, and then the
            // library fonts are skipped as well.
            if (jsonStr != null && !"".equals(jsonStr)) {

                JSONArray jsonArray = new JSONArray(jsonStr);

                // Each element needs font_name, font_path, local and manage; a missing key throws
                // JSONException, which ends the loop at 96 and keeps only the entries added before
                // it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fontName = jsonObject.getString("font_name");
                    String fontPath = jsonObject.getString("font_path");
                    boolean local = jsonObject.getBoolean("local");
                    boolean manage = jsonObject.getBoolean("manage");

                    // Entries with local set to false are dropped here and never reach the list.
                    if (local) {
                        Typeface typeface = null;

                        // Three names map to system typefaces; any other name loads from assets,
                        // e.g. font_path "a.ttf" opens "fonts/a.ttf".
                        switch (fontName) {
                            case "SANS_SERIF":
                                typeface = Typeface.SANS_SERIF;
                                break;
                            case "SERIF":
                                typeface = Typeface.SERIF;
                                break;
                            case "MONOSPACE":
                                typeface = Typeface.MONOSPACE;
                                break;
                            default:
                                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath);
                                break;
                        }

                        FontTypefaceModel typefaceModel = new FontTypefaceModel();
                        typefaceModel.setFontName(fontName);
                        typefaceModel.setFontPath(fontPath);
                        typefaceModel.setLocalFont(true);
                        typefaceModel.setManage(manage);
                        typefaceModel.setTypeface(typeface);
                        typefaces.add(typefaceModel);
                    }
                }

                // Reached only after the asset config parsed without error, and the library fonts
                // are appended after the bundled ones.
                getSDFonts(context, typefaces);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Neither source gave any font, so the three system defaults are used.
        if (typefaces.size() <= 0) {
            typefaces = addDefaultTypeface();
        }

        return typefaces;
    }

    /**
     * 获取已下载字体及json里的字体信息
     *
     * @param context
     */
    private static void getSDFonts(Context context, List<FontTypefaceModel> typefaces) {
        //获取字体库根目录
        String rootPath = FileHelper.getFontLibraryFilePath(context);

        // Without a library directory, only the asset fonts remain in the list.
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }

        File rootFile = new File(rootPath);

        if (!rootFile.isDirectory()) {
            return;
        }

        // The directory is listed once and reused for every config entry below.
        File[] fontFiles = rootFile.listFiles();

        // Every entry in the library config is added, downloaded or not; its Typeface stays null
        // unless a matching file exists and its download record has state 4.
        List<FontManageServerModel> fontsList = parseFontSettingJson(context);
        for (int i = 0; i < fontsList.size(); i++) {

            FontManageServerModel fontsInfo = fontsList.get(i);
            String fontName = fontsInfo.font_name;
            String fontPath = fontsInfo.font_path;
            String fontPreview = fontsInfo.font_preview;

            FontTypefaceModel typefaceModel = new FontTypefaceModel();
            typefaceModel.setFontName(fontName);
            typefaceModel.setFontPath(fontPath);
            typefaceModel.setPrePath(fontPreview);
            typefaceModel.setManage(true);

            // A file matches only when its name equals font_path exactly.
            File checkFile = checkSDFontExist(fontPath, fontFiles);

            Typeface typeface = null;

            if (checkFile != null) {
                // Download records are looked up by the same font_path string.
                DownloadInfo up = DownloadDBManager.INSTANCE.get(fontPath);
                // 4: 下载完成
                if (up != null && up.getState() == 4) {
                    typefaceModel.setLocalFont(true);
                    typeface = Typeface.createFromFile(checkFile.getAbsolutePath());
                } else {
                    typefaceModel.setLocalFont(false);
                }
            } else {
                typefaceModel.setLocalFont(false);
            }

            typefaceModel.setTypeface(typeface);
            typefaces.add(typefaceModel);
        }
    }

    /**
     * 判断字体文件是否存在
     *
     * @param fontPath
     * @param fontFiles
     * @return
     */
    private static File checkSDFontExist(String fontPath, File[] fontFiles) {

        // Linear scan that returns the first file with that exact name, or null.
        for (int i = 0; i < fontFiles.length; i++) {
            File file = fontFiles[i];
            if (fontPath.equals(file.getName())) {
                return file;
            }
        }

        return null;
    }

    private static String getAssetsJsonStr(Context context) {
        String resultJson = "";
        try {

            // Reads the asset in 1 KB chunks into memory.
            InputStream inputStream = context.getAssets().open("fonts/" + CONFIG_PATH);

            byte[] buffer = new byte[1024];

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int len = 0;

            while (-1 != (len = inputStream.read(buffer))) {
                bos.write(buffer, 0, len);
            }

            // Bytes are decoded with the platform default charset.
            resultJson = new String(bos.toByteArray());

            inputStream.close();
            bos.close();

        } catch (IOException e) {
            // Any read failure yields "", which loadFonts treats as having no config.
            resultJson = "";
        } catch (Exception e) {

        }

        return resultJson;

    }

    /**
     * Always returns SANS_SERIF, MONOSPACE and SERIF, in that order; their font paths are labels,
     * not files.
     */
    private static List<FontTypefaceModel> addDefaultTypeface() {
        List<FontTypefaceModel> typefaces = new ArrayList<>();
        Typeface typeface;
        FontTypefaceModel typefaceModel;

        typeface = Typeface.SANS_SERIF;
        typefaceModel = new FontTypefaceModel();
        typefaceModel.setTypeface(typeface);
        typefaceModel.setLocalFont(true);
        typefaceModel.setManage(false);
        typefaceModel.setFontName("SANS_SERIF");
        typefaceModel.setFontPath("Typeface.SANS_SERIF");
        typefaces.add(typefaceModel);

        typeface = Typeface.MONOSPACE;
        typefaceModel = new FontTypefaceModel();
        typefaceModel.setTypeface(typeface);
        typefaceModel.setLocalFont(true);
        typefaceModel.setManage(false);
        typefaceModel.setFontName("MONOSPACE");
        typefaceModel.setFontPath("Typeface.MONOSPACE");
        typefaces.add(typefaceModel);

        typeface = Typeface.SERIF;
        typefaceModel = new FontTypefaceModel();
        typefaceModel.setTypeface(typeface);
        typefaceModel.setLocalFont(true);
        typefaceModel.setManage(false);
        typefaceModel.setFontName("SERIF");
        typefaceModel.setFontPath("Typeface.SERIF");
        typefaces.add(typefaceModel);

        return typefaces;
    }

    public List<FontTypefaceModel> getAllFonts() {
        return allFonts;
    }

    /**
     * Rereads both configs, so a newly downloaded font gets its Typeface, then replaces the cached
     * list's contents in place.
     */
    public List<FontTypefaceModel> getNegativeAllFonts(Context context) {
        allFonts.clear();
        allFonts.addAll(loadFonts(context));
        return allFonts;
    }

    /**
     * 从SD卡获取字体
     *
     * @param context
     */
    public void loadTypeface(Context context, final String fontName) {

        //获取字体库根目录
        String rootPath = FileHelper.getFontLibraryFilePath(context);

        // Nothing is posted when there is no library directory.
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }

        File rootFile = new File(rootPath);

        if (!rootFile.isDirectory()) {
            return;
        }

        // The directory listing is taken on the calling thread, before the worker starts.
        final File[] fontFiles = rootFile.listFiles();

        if (allFonts == null || allFonts.size() <= 0) {
            allFonts = loadFonts(context);
        }

        //开启线程加载字体
        Thread load = new Thread() {
            @Override
            public void run() {
                super.run();

                // Every entry whose name equals fontName is handled, not only the first; an entry
                // with no matching file posts no event.
                for (int i = 0; i < allFonts.size(); i++) {
                    final FontTypefaceModel typefaceModel = allFonts.get(i);

                    if (typefaceModel.getFontName().equals(fontName)) {

                        File checkFile = checkSDFontExist(typefaceModel.getFontPath(), fontFiles);

                        if (checkFile != null) {
                            Typeface typeface = null;
                            try {
                                typefaceModel.setLocalFont(true);
                                typefaceModel.setDownloading(false);
                                // The flags are set before the load, so a failing createFromFile
                                // resets local to false in the catch.
                                typeface = Typeface.createFromFile(checkFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                typefaceModel.setLocalFont(false);
                                typefaceModel.setDownloading(false);
                            }

                            typefaceModel.setTypeface(typeface);

                            //通知界面
                            FontDownloadEvent event = new FontDownloadEvent();
                            event.model = typefaceModel;
                            // Progress is always 100 here; success and error come only from
                            // whether a Typeface was created.
                            event.progress = 100;
                            event.success = typeface != null;
                            event.error = typeface == null;
                            EventBus.getDefault().post(event);

                        }
                    }
                }
            }
        };

        load.start();

    }

    /**
     * Takes the first entry with that name; an entry without a loaded Typeface counts as missing.
     */
    public Typeface getTypeface(String fontName) {
        Typeface typeface = null;

        for (FontTypefaceModel fontModel : allFonts) {
            if (fontModel.getFontName().equals(fontName)) {
                typeface = fontModel.getTypeface();
                break;
            }
        }

        // Falls back once to the entry named "宋体"; the name check stops the recursion, e.g. for
        // "X" with neither font loaded the inner call gives SANS_SERIF, which the outer call
        // returns.
        if (null == typeface && !"宋体".equals(fontName)) {
            typeface = getTypeface("宋体");
        }

        // Never returns null.
        return typeface == null ? Typeface.SANS_SERIF : typeface;
    }


    /**
     * 检查该格式的字体是否已经存在
     *
     * @param fontName
     * @return
     */
    public boolean checkTypefaceExist(String fontName) {

        boolean exist = false;

        for (FontTypefaceModel fontModel : allFonts) {

            // Needs a loaded Typeface, so a listed but not downloaded library font reports false.
            if (fontModel.getFontName().equals(fontName) && fontModel.getTypeface() != null) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 检查字体设置文件是否存在
     *
     * @param context
     * @return
     */
    public static boolean checkFontSettingFileExist(Context context) {
        //获取字体库根目录
        String rootPath = FileHelper.getFontLibraryFilePath(context);
        String jsonTitle = CONFIG_PATH;

        try {

            // A null root path makes the File constructor throw; that is caught below and the
            // result is false.
            File fontFile = new File(rootPath);

            if (fontFile.exists() && fontFile.isDirectory()) {

                // Keeps only .json names, then requires an exact match with the config file name.
                File[] jsonArray = fontFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.endsWith(".json");
                    }
                });

                for (File jsonFile : jsonArray) {
                    if (jsonTitle.equals(jsonFile.getName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 从json文件中获取字体信息
     *
     * @param context
     * @return
     */
    public static List<FontManageServerModel> parseFontSettingJson(Context context) {
        List<FontManageServerModel> fontsList = new ArrayList<>();

        //获取字体库根目录
        String rootPath = FileHelper.getFontLibraryFilePath(context);

        if (TextUtils.isEmpty(rootPath)) {
            return fontsList;
        }

        // Same file name as the asset config, but read from the font library directory.
        File fontFile = new File(rootPath + "/" + CONFIG_PATH);

        try (FileReader fileReader = new FileReader(fontFile)) {

            // Gson fills FontManageServerModel by field name; a missing or malformed file is
            // caught below and yields the empty list.
            fontsList = new Gson().fromJson(fileReader, new TypeToken<List<FontManageServerModel>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fontsList;
    }
}
