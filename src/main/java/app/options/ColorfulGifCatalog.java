/*
 * Keeps one shared list of GIF choices, each a map of "tag" (its position as a string), "value" (a
 * drawable id as a string) and "imagePath" (an asset-relative GIF path, empty for the first "none"
 * entry). getInstance creates the instance lazily, refreshes a weak context reference and fills
 * the list once, after which findByImagePath searches it by path. The static instance is created
 * and filled with no synchronization.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorfulGifCatalog {
    private static ColorfulGifCatalog instance;
    /**
     * A WeakReference does not keep the context alive; it is replaced only when a different
     * context object is passed.
     */
    private WeakReference<Context> contextRef;

    public List<Map<String, Object>> items;

    private ColorfulGifCatalog() {

    }

    private void addEntry(List<Map<String, Object>> list, int resValue, String path) {
        Map<String, Object> item = new HashMap<>();
        // The tag is the list size before adding, so tags run "0", "1", "2" in insertion order;
        // st09 gets "1" and st01 gets "9".
        item.put("tag", String.valueOf(list.size()));
        item.put("value", String.valueOf(resValue));
        item.put("imagePath", path);
        list.add(item);
    }

    public static ColorfulGifCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new ColorfulGifCatalog();
        }
        instance.updateContext(context);
        instance.populate();
        return instance;
    }

    private void populate() {
        // Once filled, the list is kept, so repeated getInstance calls do not append duplicate
        // entries.
        if (items != null && items.size() > 0) {
            return;
        }
        items = new ArrayList<>();
        addEntry(items, R.drawable.word_none_sel, "");
        addEntry(items, R.drawable.st09, "colorful/09.gif");
        addEntry(items, R.drawable.st10, "colorful/10.gif");
        addEntry(items, R.drawable.st11, "colorful/11.gif");
        addEntry(items, R.drawable.st12, "colorful/12.gif");
        addEntry(items, R.drawable.st13, "colorful/13.gif");
        addEntry(items, R.drawable.st14, "colorful/14.gif");
        addEntry(items, R.drawable.st15, "colorful/15.gif");
        addEntry(items, R.drawable.st16, "colorful/16.gif");

        addEntry(items, R.drawable.st01, "colorful/01.gif");
        addEntry(items, R.drawable.st02, "colorful/02.gif");
        addEntry(items, R.drawable.st03, "colorful/03.gif");
        addEntry(items, R.drawable.st04, "colorful/04.gif");
        addEntry(items, R.drawable.st05, "colorful/05.gif");
        addEntry(items, R.drawable.st06, "colorful/06.gif");
        addEntry(items, R.drawable.st07, "colorful/07.gif");
        addEntry(items, R.drawable.st08, "colorful/08.gif");
    }

    private void updateContext(Context context) {
        if (contextRef == null || context != contextRef.get()) {
            contextRef = new WeakReference<>(context);
        }
    }

    public Map<String, Object> findByImagePath(String path) {
        // path must not be null. An empty path returns null, so the "none" entry, whose imagePath
        // is empty, is never returned by this lookup.
        if (items.size() == 0 || path.isEmpty()) {
            return null;
        }
        for (Map<String, Object> item : items) {
            if (path.equals(item.get("imagePath"))) {
                return item;
            }
        }
        return null;
    }
}
