/*
 * Reads a JSON array from the bundled asset ss_files/contents.json and turns each element's "file"
 * and "name" strings into a FileEntry. loadContents gets the raw text from readAssetText and
 * parses it, so an unreadable asset or malformed JSON yields an empty or partial list rather than
 * an exception.
 */
package app.options;

import android.content.Context;

import entity.FileEntry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetContentsLoader {

    public static List<FileEntry> loadContents(Context context) {
        List<FileEntry> list = new ArrayList<FileEntry>();
        String content = readAssetText(context, "ss_files/contents.json");
        if (content == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws ClassCastException and a missing key throws
                // JSONException; both end the loop, so entries parsed before the bad element stay
                // in the returned list.
                JSONObject obj = (JSONObject) array.get(i);
                FileEntry entry = new FileEntry();
                entry.setFile(obj.getString("file"));
                entry.setName(obj.getString("name"));
                list.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String readAssetText(Context context, String path) {
        try (InputStream input = context.getAssets().open(path)) {
            // The whole asset is taken from one read into a buffer sized by available(), then
            // decoded as UTF-8.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
