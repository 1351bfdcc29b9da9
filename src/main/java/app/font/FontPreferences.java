/*
 * Keeps one default font name in a private shared-preferences file; the getter returns the
 * caller's fallback until setDefaultFont has saved a name.
 */
package app.font;

import android.content.Context;
import android.content.SharedPreferences;

public class FontPreferences {
    protected SharedPreferences prefs;

    public FontPreferences(Context context) {
        prefs = context.getSharedPreferences("FontPreference", Context.MODE_PRIVATE);
    }

    public String getDefaultFont(String defaultFont) {
        String defaultFontName = prefs.getString("DefaultFont", defaultFont);
        return defaultFontName;
    }

    public void setDefaultFont(String font) {
        // apply() commits the edit in the background, so this returns without waiting for the disk
        // write.
        prefs.edit().putString("DefaultFont", font).apply();
    }
}
