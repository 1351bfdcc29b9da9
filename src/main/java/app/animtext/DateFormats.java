package app.animtext;

import android.graphics.Bitmap;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Locale;

/**
 * Clock format tables (indexed like FcOptionLists's date/week/time options without the
 * follow-global entry) and the small helpers the full-color widgets share.
 */
public class DateFormats {

    /** "XXX" is replaced by the month name by the clock renderer. */
    public static final String[] dateFormats = {"yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy",
            "XXX dd,yyyy", "dd XXX,yyyy", "yyyy年MM月dd日", "MM月dd日"};

    public static final String[] weekFormats = {"zh", "EEEE", "EEE."};

    public static final String[] timeFormats = {"HH:mm:ss", "HH:mm", "HH时mm分ss秒", "HH时mm分"};

    public static final String[] twTimeFormats = {"HH:mm:ss", "HH:mm", "HH時mm分ss秒", "HH時mm分"};

    public static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};

    private static final String[] chineseWeekDays = {"星期日", "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六"};

    /** Largest bitmap, in pixels, that a widget draws before its integer magnification. */
    private static final int MAX_PIXELS = 2048 * 2048;

    /**
     * "zh" gives the Chinese day name; any other format is an English SimpleDateFormat pattern.
     */
    public static String formatWeek(String format, Calendar calendar) {
        if ("zh".equals(format)) {
            return chineseWeekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    /**
     * Factor applied to a width x height content before it is magnified by corner. It stays 1
     * unless the magnified bitmap would pass MAX_PIXELS.
     */
    public static float fitScale(int width, int height, int corner) {
        double pixels = (double) width * height * corner * corner;
        if (pixels <= MAX_PIXELS) {
            return 1.0f;
        }
        return (float) Math.sqrt(MAX_PIXELS / pixels);
    }

    /** Stretches b to exactly w x h. */
    public static Bitmap scaleToFill(Bitmap b, int w, int h) {
        return Bitmap.createScaledBitmap(b, w, h, true);
    }

    /** The first type argument of clazz's generic superclass, or null when there is none. */
    public static Class<?> getGenericClass(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        while (type != null) {
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                return null;
            }
            if (!(type instanceof Class)) {
                return null;
            }
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return null;
    }
}
