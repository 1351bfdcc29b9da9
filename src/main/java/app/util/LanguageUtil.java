package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: either follow the system, or one fixed code chosen in the language settings
 * ("zh" simplified Chinese, "tw" traditional Chinese, otherwise an ISO language code). Both are kept
 * in the "language" preferences; applyLanguage puts the chosen locale on a context's resources and
 * must run before a screen inflates its layout.
 */
public class LanguageUtil {

    private static final String PREFS_NAME = "language";
    private static final String KEY_LANGUAGE = "country";
    private static final String KEY_FOLLOW_SYSTEM = "followSystem";

    /** The system's language as one of the app's codes. */
    public static String getDefaultLanguage() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return toCode(locale);
    }

    private static String toCode(Locale locale) {
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript())) {
                return "tw";
            }
            return "zh";
        }
        return language;
    }

    public static Locale toLocale(String code) {
        if ("zh".equals(code)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if ("tw".equals(code)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return new Locale(code);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The code in force: the system's while following it or before any choice, else the chosen. */
    public static String getLanguage(Context context) {
        SharedPreferences preferences = prefs(context);
        String language = preferences.getString(KEY_LANGUAGE, "");
        if (preferences.getBoolean(KEY_FOLLOW_SYSTEM, true) || language.isEmpty()) {
            return getDefaultLanguage();
        }
        return language;
    }

    public static boolean isFollowSystem(Context context) {
        return prefs(context).getBoolean(KEY_FOLLOW_SYSTEM, true);
    }

    public static void setFollowSystem(Context context, boolean followSystem) {
        prefs(context).edit().putBoolean(KEY_FOLLOW_SYSTEM, followSystem).apply();
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static boolean isChinese(Context context) {
        String language = getLanguage(context);
        return "zh".equals(language) || "tw".equals(language);
    }

    /** Puts the language in force on the context's resources and on the application's. */
    public static void applyLanguage(Context context) {
        Locale locale = toLocale(getLanguage(context));
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context application = context.getApplicationContext();
        if (application != null && application.getResources() != context.getResources()) {
            updateResources(application.getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
