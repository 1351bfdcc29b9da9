package app.card;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.options.FontDownloader;

/**
 * The app's one font list. It holds the fonts shipped with the app (assets/fonts/FontsSetting.json,
 * entries with "local": true; the names SANS_SERIF, SERIF and MONOSPACE are the system faces) and
 * then every font of the list fetched from the font server (FontsSetting.json in the font folder),
 * each loaded from the font folder once it has been downloaded.
 */
public class FontManager {

    public static final String CONFIG_NAME = "FontsSetting.json";
    /** The face every unknown or missing font falls back to. */
    public static final String DEFAULT_FONT = "宋体";
    private static final String TAG = "FontManager";

    private static FontManager instance;

    private final Context context;
    private volatile List<FontTypefaceModel> fonts = new ArrayList<>();

    private FontManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
            instance.loadFonts();
        }
        return instance;
    }

    /** True once a font list has been loaded. */
    public static synchronized boolean hasFonts(Context context) {
        return instance != null && !instance.fonts.isEmpty();
    }

    /** Fetches the server's font list again (blocking: not on the main thread) and reloads. */
    public static void refresh(Context context) {
        FontDownloader.getInstance().downloadFontSetting(context);
        getInstance(context).loadFonts();
    }

    /** The folder that holds the server's font list and the downloaded fonts. */
    public static File getFontFolder(Context context) {
        File folder = new File(context.getFilesDir(), "fonts");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public List<FontTypefaceModel> getFontTypefaces() {
        return fonts;
    }

    /**
     * Reads both lists again. A font that is downloading keeps its list object, so the screens
     * showing its progress still see it.
     */
    public synchronized List<FontTypefaceModel> loadFonts() {
        List<FontTypefaceModel> loaded = new ArrayList<>();
        try {
            String bundled = readStream(context.getAssets().open("fonts/" + CONFIG_NAME));
            JSONArray array = new JSONArray(bundled);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!item.optBoolean("local")) {
                    continue;
                }
                FontTypefaceModel model = new FontTypefaceModel();
                model.setFontName(item.getString("font_name"));
                model.setFontPath(item.getString("font_path"));
                model.setManage(item.optBoolean("manage"));
                model.setLocalFont(true);
                model.setTypeface(bundledTypeface(model.getFontPath()));
                loaded.add(model);
            }
        } catch (Exception e) {
            Log.w(TAG, "loadFonts: no bundled font list", e);
        }
        if (loaded.isEmpty()) {
            for (String name : new String[]{"SANS_SERIF", "SERIF", "MONOSPACE"}) {
                FontTypefaceModel model = new FontTypefaceModel();
                model.setFontName(name);
                model.setFontPath(name);
                model.setLocalFont(true);
                model.setTypeface(bundledTypeface(name));
                loaded.add(model);
            }
        }

        File folder = getFontFolder(context);
        File config = new File(folder, CONFIG_NAME);
        if (config.isFile()) {
            try {
                JSONArray array = new JSONArray(readStream(new FileInputStream(config)));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String name = item.getString("font_name");
                    FontTypefaceModel model = find(fonts, name);
                    if (model == null || !model.isDownloading()) {
                        model = new FontTypefaceModel();
                    }
                    model.setFontName(name);
                    model.setFontPath(item.getString("font_path"));
                    model.setPrePath(item.optString("font_preview"));
                    model.setManage(true);
                    File file = new File(folder, model.getFontPath());
                    Typeface typeface = file.isFile() ? createFromFile(file) : null;
                    model.setTypeface(typeface);
                    model.setLocalFont(typeface != null);
                    loaded.add(model);
                }
            } catch (Exception e) {
                Log.w(TAG, "loadFonts: unreadable server font list", e);
            }
        }
        fonts = loaded;
        return loaded;
    }

    private Typeface bundledTypeface(String path) {
        switch (path) {
            case "SANS_SERIF":
                return Typeface.SANS_SERIF;
            case "SERIF":
                return Typeface.SERIF;
            case "MONOSPACE":
                return Typeface.MONOSPACE;
            default:
                try {
                    return Typeface.createFromAsset(context.getAssets(), "fonts/" + path);
                } catch (RuntimeException e) {
                    return Typeface.DEFAULT;
                }
        }
    }

    private static Typeface createFromFile(File file) {
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static FontTypefaceModel find(List<FontTypefaceModel> list, String name) {
        for (FontTypefaceModel model : list) {
            if (model.getFontName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    /** Loads a font whose file has just been downloaded into its list entry. */
    public boolean loadDownloadedFont(FontTypefaceModel model) {
        File file = new File(getFontFolder(context), model.getFontPath());
        Typeface typeface = file.isFile() ? createFromFile(file) : null;
        FontTypefaceModel listed = find(fonts, model.getFontName());
        for (FontTypefaceModel target : new FontTypefaceModel[]{model, listed}) {
            if (target != null) {
                target.setTypeface(typeface);
                target.setLocalFont(typeface != null);
                target.setDownloading(false);
            }
        }
        return typeface != null;
    }

    /** The face of the named font; an unknown or missing one falls back to 宋体, then SANS_SERIF. */
    public Typeface getTypeface(String fontName) {
        FontTypefaceModel model = fontName == null ? null : find(fonts, fontName);
        if (model != null && model.getTypeface() != null) {
            return model.getTypeface();
        }
        if (!DEFAULT_FONT.equals(fontName)) {
            return getTypeface(DEFAULT_FONT);
        }
        return Typeface.SANS_SERIF;
    }

    /** True when the named font is listed and its face is loaded. */
    public boolean hasFont(String fontName) {
        FontTypefaceModel model = fontName == null ? null : find(fonts, fontName);
        return model != null && model.getTypeface() != null;
    }

    private static String readStream(InputStream in) throws IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
