/*
 * Reads and writes the current screen layout as XML under the app's external files directory, with
 * full-colour layouts in program/full_color and single-colour ones in program/single_color. Both
 * kinds are saved as DefaultScreen.xml in their folder, the full-colour one through ScreenXml and
 * the single-colour one through Node serialization. Loading the single-colour screen can fall
 * back, once, to a file named by an id kept in SharedPreferences.
 */
package app.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.Node;

import com.galtedex.fullcolorprogram.model.Screen;

import app.animtext.ScreenXml;

import java.io.File;

public class ScreenStorage {

    /**
     * Creates the folder when it is missing. Returns null if the folder cannot be made or any step
     * throws, and callers treat null as storage being unavailable.
     */
    private static File getStorageDir(Context context, boolean fullColor) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
            File storageDir = new File(dir, fullColor ? "/program/full_color/" : "/program/single_color/");
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                return null;
            } else {
                return storageDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null context, a missing storage folder or a missing saved file, without
     * trying any other file.
     */
    public static Screen loadDefaultScreen(Context context) {
        if (context == null) {
            return null;
        }
        File dir = getStorageDir(context, true);
        if (null == dir) {
            return null;
        }
        File defaultFile = new File(dir, "DefaultScreen.xml");
        if (!defaultFile.exists()) {
            return null;
        }
        return ScreenXml.loadScreen(defaultFile.getAbsolutePath());
    }

    public static cn.fenvinor.singlecolor.model.Screen loadScreen(Context context) {
        if (context == null) {
            return null;
        }
        File dir = getStorageDir(context, false);
        if (null == dir) {
            return null;
        }
        // DefaultScreen.xml takes priority; the ScreenId preference is consulted only when that
        // file is absent.
        File defaultFile = new File(dir, "DefaultScreen.xml");
        if (!defaultFile.exists()) {
            SharedPreferences sp = context.getSharedPreferences("Screen", Context.MODE_PRIVATE);
            String screenId = sp.getString("ScreenId", null);
            if (TextUtils.isEmpty(screenId)) {
                return null;
            }
            defaultFile = new File(dir, screenId + ".xml");
            // The stored id is cleared at once, since putting null removes the key. The fallback
            // therefore applies to one load only, even if deserializing then fails.
            sp.edit().putString("ScreenId", null).apply();
        }
        return Node.deserialize(cn.fenvinor.singlecolor.model.Screen.class, defaultFile.getAbsolutePath());
    }

    public static boolean saveDefaultScreen(Context context, Screen screen) {
        if (context == null || screen == null) {
            return false;
        }
        File dir = getStorageDir(context, true);
        if (null == dir) {
            return false;
        }
        File defaultFile = new File(dir, "DefaultScreen.xml");
        return ScreenXml.saveScreen(defaultFile, screen);
    }

    /**
     * Always writes DefaultScreen.xml, so later calls to loadScreen ignore any stored ScreenId.
     */
    public static boolean saveScreen(Context context, cn.fenvinor.singlecolor.model.Screen screen) {
        if (context == null || screen == null) {
            return false;
        }
        File dir = getStorageDir(context, false);
        if (null == dir) {
            return false;
        }
        File defaultFile = new File(dir, "DefaultScreen.xml");
        return screen.serialize(defaultFile.getAbsolutePath());
    }
}
