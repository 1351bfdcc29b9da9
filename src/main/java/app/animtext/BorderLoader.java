/*
 * Loads border images from the app's assets into three lists of property maps, one per border
 * group, and keeps them in a process-wide singleton. getInstance stores the latest context weakly,
 * then fills any list that is still null or empty, so a failed or empty load is retried on the
 * next call. Each list entry maps filename, path, the decoded bitmap, a reduced width and height
 * and the asset source.
 */
package app.animtext;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BorderLoader {
	private WeakReference<Context> contextRef;   //弱引用
	public List<Map<String, Object>> mBorders;
	public List<Map<String, Object>> pBorders;
	public List<Map<String, Object>> tBorders;

	private static BorderLoader instance;
	/**
	 * Every call may update the context and retry empty lists; lists already filled are not
	 * reloaded.
	 */
	public static BorderLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BorderLoader();
		}
		instance.setContext(context);
		instance.ensureMBorders();
		instance.ensurePBorders();
		instance.ensureTBorders();
		return instance;
	}

	private BorderLoader() {
		
	}
	
	private enum BorderType {
		M, P, T
	}
	
	public enum Source {
		ASSETS, SDCARD
	}

	private void ensureMBorders() {
		if (mBorders == null || mBorders.size() <= 0) {
			mBorders = loadBorders(BorderType.M);
		}
	}
	
	private void ensurePBorders() {
		if (pBorders == null || pBorders.size() <= 0) {
			pBorders = loadBorders(BorderType.P);
		}
	}
	
	private void ensureTBorders() {
		if (tBorders == null || tBorders.size() <= 0) {
			tBorders = loadBorders(BorderType.T);
		}
	}
	
	private List<Map<String, Object>> loadBorders(BorderType type) {
		// If the context has been collected, the list stays null and is loaded on a later
		// getInstance call.
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}
		List<Map<String, Object>> borders = null;
		switch (type) {
			case M:
				borders = loadBorderImages("fcborders/m", "M");
				break;
			case P:
				borders = loadBorderImages("fcborders/p", "P");
				break;
			case T:
				borders = loadBorderImages("fcborders/t", "T");
				break;
		}
		return borders;
	}
	
	private List<Map<String, Object>> loadBorderImages(String path, String filenameBase) {
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		// Probes a fixed grid of names, prefix then 1 to 8, underscore, 0 to 29, such as M1_0.png
		// to M8_29.png, so up to 240 images per group; missing names are skipped.
		for (int i = 1; i < 9; ++i) {
			for (int j = 0; j < 30; ++j) {
				InputStream ins = null;
				Map<String, Object> map = new HashMap<String, Object>();
				String filename = filenameBase + i + "_" + j + ".png";
				try {
					AssetManager assetManager = contextRef.get().getAssets();
					ins = assetManager.open(path + "/" + filename);
					Bitmap bitmap = BitmapFactory.decodeStream(ins);
					map.put("filename", filename);
					map.put("path", path);
					map.put("value", bitmap);
					
					// The stored size is one sixth of the bitmap, so a 120x60 image is listed as
					// 20x10.
					int width = bitmap.getWidth() / 6;
					int height = bitmap.getHeight() / 6;
					
					map.put("width", width);
					map.put("height", height);
					map.put("resource", Source.ASSETS);
					
					images.add(map);
				} catch (IOException e) {
					// Missing assets are expected in the grid and are not logged; other read
					// errors are printed and that name is skipped.
					if (!(e instanceof FileNotFoundException)) {
						e.printStackTrace();
					}
				} finally {
					if (ins != null) {
						try {
							ins.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return images;
	}

	private void setContext(Context context) {
		// A new weak reference is made only when the context differs, so the singleton never holds
		// the context strongly.
		if (this.contextRef == null || context != this.contextRef.get()) {
			this.contextRef = new WeakReference<Context>(context);
		}
	}
}
