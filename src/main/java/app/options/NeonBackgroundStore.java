/*
 * Builds and persists lists of neon picker items, each a map holding string "tag", "value" (a
 * drawable id) and "imagePath" entries. createDefaultList assembles a fixed order of a "none"
 * entry, stickers, backgrounds and colour frames from three drawable-id tables, taking paths from
 * NeonColors with 1-based indexes. saveItems writes a list to neonBackground.xml in the app data
 * directory, adding "selected" and "isGif" as 0 or 1. loadSavedItems reads that file back as
 * strings, and getExistingItems keeps only the entries whose imagePath FileUtils.fileExists
 * accepts.
 */
package app.options;

import android.util.Xml;

import cn.fenvinor.hdscapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import cn.fenvinor.hdscapp.HDApplication;

import app.neon.NeonColors;
import app.util.FileUtils;

public class NeonBackgroundStore {
    /**
     * Five sticker drawables; index i is paired with NeonColors.effectName(i + 1), so index 0 uses
     * effectName(1).
     */
    private static final int[] stickerIds = {R.drawable.st_neon1, R.drawable.st_neon5, R.drawable.st_action9, R.drawable.st_action15, R.drawable.st_action16};
    /**
     * Seven frame drawables; index i is paired with NeonColors.colorName(i + 1), so index 6 uses
     * colorName(7).
     */
    private static final int[] frameIds = {R.drawable.neon_frame_green, R.drawable.neon_frame_yellow, R.drawable.neon_frame_red, R.drawable.neon_frame_white, R.drawable.neon_frame_pink, R.drawable.neon_frame_blue, R.drawable.neon_frame_orange};
    /**
     * Thirty-six background drawables, listed out of numeric order; index i (0 to 35) is paired
     * with NeonColors.backgroundPath(i + 1).
     */
    private static final int[] backgroundIds = {R.drawable.neon_1, R.drawable.neon_2, R.drawable.neon_13, R.drawable.neon_24,
            R.drawable.neon_31, R.drawable.neon_32, R.drawable.neon_33, R.drawable.neon_34,
            R.drawable.neon_35, R.drawable.neon_36, R.drawable.neon_3, R.drawable.neon_4,
            R.drawable.neon_5, R.drawable.neon_6, R.drawable.neon_7, R.drawable.neon_8,
            R.drawable.neon_9, R.drawable.neon_10, R.drawable.neon_11, R.drawable.neon_12,
            R.drawable.neon_14, R.drawable.neon_15, R.drawable.neon_16, R.drawable.neon_17,
            R.drawable.neon_18, R.drawable.neon_19, R.drawable.neon_20, R.drawable.neon_21,
            R.drawable.neon_22, R.drawable.neon_23, R.drawable.neon_25, R.drawable.neon_26,
            R.drawable.neon_27, R.drawable.neon_28, R.drawable.neon_29, R.drawable.neon_30};

    /**
     * index must be 0 to 6, or the array access throws ArrayIndexOutOfBoundsException. The tag is
     * the list size before adding, and the value is the resource id as a decimal string.
     */
    private static void addFrameEntry(List<Map<String, Object>> list, int index) {
        Map<String, Object> item = new HashMap<>();
        item.put("tag", String.valueOf(list.size()));
        item.put("value", String.valueOf(frameIds[index]));
        item.put("imagePath", NeonColors.colorName(index + 1));
        list.add(item);
    }

    /**
     * The "none" entry uses the word_none_sel drawable and an empty imagePath.
     */
    private static void addEmptyEntry(List<Map<String, Object>> list) {
        Map<String, Object> item = new HashMap<>();
        item.put("tag", String.valueOf(list.size()));
        item.put("value", String.valueOf(R.drawable.word_none_sel));
        item.put("imagePath", "");
        list.add(item);
    }

    /**
     * index must be 0 to 4 to stay inside stickerIds.
     */
    private static void addStickerEntry(List<Map<String, Object>> list, int index) {
        Map<String, Object> item = new HashMap<>();
        item.put("tag", String.valueOf(list.size()));
        item.put("value", String.valueOf(stickerIds[index]));
        item.put("imagePath", NeonColors.effectName(index + 1));
        list.add(item);
    }

    /**
     * index must be 0 to 35 to stay inside backgroundIds.
     */
    private static void addBackgroundEntry(List<Map<String, Object>> list, int index) {
        Map<String, Object> item = new HashMap<>();
        item.put("tag", String.valueOf(list.size()));
        item.put("value", String.valueOf(backgroundIds[index]));
        item.put("imagePath", NeonColors.backgroundPath(index + 1));
        list.add(item);
    }

    /**
     * The saved XML file lives in this directory, which is resolved through the application
     * context each time it is needed.
     */
    private static String getNeonDirectory() {
        return FileUtils.getDataDirectory(HDApplication.getAppContext());
    }

    /**
     * After the "none" entry, each of the 5 stickers, 7 frames and 36 backgrounds appears exactly
     * once, giving 49 items tagged "0" to "48". For example, background index 17 is the fourth
     * item, with tag "3". Entries carry no "selected" or "isGif" keys.
     */
    public static List<Map<String, Object>> createDefaultList() {
        List<Map<String, Object>> list = new ArrayList<>();
        addEmptyEntry(list);
        addStickerEntry(list, 0);
        addStickerEntry(list, 1);
        addBackgroundEntry(list, 17);
        addBackgroundEntry(list, 28);
        addBackgroundEntry(list, 19);
        addBackgroundEntry(list, 20);
        // The seven frames follow in table order with tags "7" through "13", after two stickers
        // and four backgrounds.
        addFrameEntry(list, 0);
        addFrameEntry(list, 1);
        addFrameEntry(list, 2);
        addFrameEntry(list, 3);
        addFrameEntry(list, 4);
        addFrameEntry(list, 5);
        addFrameEntry(list, 6);
        addStickerEntry(list, 2);
        addStickerEntry(list, 3);
        addStickerEntry(list, 4);
        // The remaining backgrounds run from tag "17" onward, skipping indexes 17, 19, 20 and 28,
        // which were placed earlier. Indexes 0 to 10 close the list with tags "38" to "48".
        addBackgroundEntry(list, 11);
        addBackgroundEntry(list, 12);
        addBackgroundEntry(list, 13);
        addBackgroundEntry(list, 14);
        addBackgroundEntry(list, 15);
        addBackgroundEntry(list, 16);
        addBackgroundEntry(list, 18);
        addBackgroundEntry(list, 21);
        addBackgroundEntry(list, 22);
        addBackgroundEntry(list, 23);
        addBackgroundEntry(list, 24);
        addBackgroundEntry(list, 25);
        addBackgroundEntry(list, 26);
        addBackgroundEntry(list, 27);
        addBackgroundEntry(list, 29);
        addBackgroundEntry(list, 30);
        addBackgroundEntry(list, 31);
        addBackgroundEntry(list, 32);
        addBackgroundEntry(list, 33);
        addBackgroundEntry(list, 34);
        addBackgroundEntry(list, 35);
        addBackgroundEntry(list, 0);
        addBackgroundEntry(list, 1);
        addBackgroundEntry(list, 2);
        addBackgroundEntry(list, 3);
        addBackgroundEntry(list, 4);
        addBackgroundEntry(list, 5);
        addBackgroundEntry(list, 6);
        addBackgroundEntry(list, 7);
        addBackgroundEntry(list, 8);
        addBackgroundEntry(list, 9);
        addBackgroundEntry(list, 10);
        return list;
    }

    /**
     * The result is a new list and never null. It is empty when the file is absent or unreadable,
     * or when no saved path passes FileUtils.fileExists.
     */
    public static List<Map<String, Object>> getExistingItems() {
        List<Map<String, Object>> allItems = loadSavedItems();
        List<Map<String, Object>> valid = new ArrayList<>();
        if (allItems != null && !allItems.isEmpty()) {
            for (Map<String, Object> item : allItems) {
                // A missing imagePath attribute reaches this line as null and is passed to
                // fileExists unchanged.
                String path = (String) item.get("imagePath");
                if (FileUtils.fileExists(path)) {
                    valid.add(item);
                }
            }
        }
        return valid;
    }

    private static List<Map<String, Object>> loadSavedItems() {
        FileInputStream inputStream = null;
        List<Map<String, Object>> result = new ArrayList<>();
        String filePath = getNeonDirectory() + "/neonBackground.xml";
        // A missing file returns the empty list without opening a stream.
        if (!new File(filePath).exists()) return result;
        try {
            inputStream = new FileInputStream(filePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            Map<String, Object> item = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("image")) {
                            // A fresh map starts at each <image> start tag. All five keys are put
                            // even when their attribute is absent (the value is then null), so
                            // size() at the matching end tag is 5.
                            item = new HashMap<>();
                            item.put("selected", parser.getAttributeValue(null, "selected"));
                            item.put("isGif", parser.getAttributeValue(null, "isGif"));
                            item.put("tag", parser.getAttributeValue(null, "tag"));
                            item.put("imagePath", parser.getAttributeValue(null, "imagePath"));
                            item.put("value", parser.getAttributeValue(null, "value"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = parser.getName();
                        // Items are added on the closing tag. The outer </images> tag fails the
                        // name check, so only <image> elements are collected.
                        if (tag2.equals("image") && item.size() != 0) {
                            result.add(item);
                        }
                        break;
                }
                eventType = parser.next();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw t;
        }
        return result;
    }

    /**
     * Rewrites the whole file from the list, since FileOutputStream truncates it. A null list does
     * nothing, and an empty list writes an <images> root with no children.
     */
    public static void saveItems(List<Map<String, Object>> list) {
        FileOutputStream outputStream = null;
        if (list == null) return;
        String filePath = getNeonDirectory() + "/neonBackground.xml";
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                // If the file cannot be created, the method returns without writing.
                if (!file.createNewFile()) return;
            }
            outputStream = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "images");
            for (Map<String, Object> item : list) {
                serializer.startTag(null, "image");
                // selected and isGif must be present or a NullPointerException follows; only
                // Boolean true or the string "1" writes "1", any other value writes "0".
                boolean isSelected = item.get("selected").equals(true) || "1".equals(item.get("selected"));
                serializer.attribute(null, "selected", String.valueOf(isSelected ? 1 : 0));
                serializer.attribute(null, "isGif", String.valueOf(item.get("isGif").equals(true) || "1".equals(item.get("isGif")) ? 1 : 0));
                // tag, imagePath and value must be Strings. Otherwise the cast throws
                // ClassCastException, which reaches the Throwable handler and propagates after the
                // stream is closed.
                serializer.attribute(null, "tag", (String) item.get("tag"));
                serializer.attribute(null, "imagePath", (String) item.get("imagePath"));
                serializer.attribute(null, "value", (String) item.get("value"));
                serializer.endTag(null, "image");
            }
            serializer.endTag(null, "images");
            serializer.endDocument();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw t;
        }
    }
}
