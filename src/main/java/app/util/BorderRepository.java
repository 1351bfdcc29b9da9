/*
 * Decodes every image in three asset folders into bitmaps and publishes them as three static lists
 * of property maps. getInstance fills each list that is still null or empty. It asks the
 * AssetManager for the folder's file names in loadBorderList and decodes each file in
 * readBorderFiles. Each map holds the file name, the folder, the decoded Bitmap, its width and
 * height, and the folder-plus-name path. An IOException while loading a set leaves that set's
 * field unchanged, so the next getInstance call tries it again.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class for initializing repository of borders (i. e. images) from the assets
 *
 */
public class BorderRepository {
	
	/**
	 * Chooses the folder loadBorderList reads: M reads borders/m, P reads borders/p and T reads
	 * borders/t.
	 */
	private enum BorderSet {
		M,
		P,
		T
	}

	public static List<Map<String, Object>> mainBorders;
	public static List<Map<String, Object>> plainBorders;
	public static List<Map<String, Object>> themeBorders;

	private final static BorderRepository INSTANCE = new BorderRepository();
	
	private BorderRepository() {
	}
	
	private static List<Map<String, Object>> readBorderFiles(
            String rootDir, final String[] files, Context context) throws IOException {

        // Stays null when the asset listing is null, and the caller's field then takes that null.
        List<Map<String, Object>> list = null;
		
		if (files != null) {
			list = new ArrayList<Map<String, Object>>();
			
			for (String file: files) {
				Map<String, Object> item = new HashMap<String, Object>();
				InputStream istr;
				// The path is relative to the assets root: rootDir borders/m and file a.png open
				// borders/m/a.png.
				istr = context.getAssets().open(rootDir + "/" + file);
				Bitmap bm = BitmapFactory.decodeStream(istr);

				item.put("filename", file);
				item.put("path", rootDir);
				item.put("value", bm);
				item.put("width", bm.getWidth());
				item.put("height", bm.getHeight());
				item.put("fullPath", rootDir + "/" + file);

				list.add(item);
				
				istr.close();
			}
		}
		
		return list;
	}
	
	public static BorderRepository getInstance(Context context) {
		loadMainBorders(context);
		loadPlainBorders(context);
		loadThemeBorders(context);
		
		return INSTANCE;
	}
	
	private static void loadMainBorders(Context context) {
		// The check passes for an empty list as well as null, so a folder with no files is listed
		// again on every getInstance call.
		if (mainBorders == null || mainBorders.size() <= 0) {
			try {
				mainBorders = loadBorderList(BorderSet.M, context);
			} catch (IOException e) {

            }
		}
	}

	private static void loadPlainBorders(Context context) {
		if (plainBorders == null || plainBorders.size() <= 0) {
			try {
				plainBorders = loadBorderList(BorderSet.P, context);
			} catch (IOException e) {
				
			}
		}
	}
	
	private static void loadThemeBorders(Context context) {
		if (themeBorders == null || themeBorders.size() <= 0) {
			try {
				themeBorders = loadBorderList(BorderSet.T, context);
			} catch (IOException e) {
				
			}
		}
	}
	
	private static List<Map<String, Object>> loadBorderList(BorderSet list, Context context) throws IOException {
		List<Map<String, Object>> result = null;
		
		AssetManager assets = context.getAssets();

		switch (list) {
            case M:
                result = readBorderFiles("borders/m", assets.list("borders/m"), context);
                break;
            case P:
                result = readBorderFiles("borders/p", assets.list("borders/p"), context);
                break;
            case T:
                result = readBorderFiles("borders/t", assets.list("borders/t"), context);
                break;
            default:
                break;
		}
		
		return result;
	}
}
