/*
 * Formats a UTC offset as sign, two-digit hours, colon and two-digit minutes.
 * getCurrentTimeZoneOffset takes the default zone's offset at the current instant, including any
 * daylight-saving shift, and passes it to formatTimeZoneOffset. That method uses append2DigiNum
 * for zero-padding.
 */
package app.options;

import java.util.TimeZone;

/**
 * 时间区时间格式化
 */

public class TimeZoneFormatter {
    private static void append2DigiNum(StringBuilder output, int num) {
        String str = Integer.toString(num);
        // Pads to at least two digits; values with three or more digits are appended unchanged.
        for (int i = 0; i < 2 - str.length(); i++) {
            output.append('0');
        }
        output.append(str);
    }
    
    
    public static String getCurrentTimeZoneOffset() {
        
        TimeZone timeZone = TimeZone.getDefault();
        long currentTimeMillis = System.currentTimeMillis();
        int offsetMillis = timeZone.getOffset(currentTimeMillis);
        return formatTimeZoneOffset(offsetMillis);
    }

    public static String formatTimeZoneOffset(int offsetMillis) {
        // Integer division drops leftover seconds. For example, -12600000 ms gives -210 minutes,
        // which formats as "-03:30".
        int minutes = offsetMillis / 60000;
        char sign = '+';
        if (minutes < 0) {
            sign = '-';
            minutes = -minutes;
        }
        StringBuilder builder = new StringBuilder(6);
        builder.append(sign);
        append2DigiNum(builder, minutes / 60);
        builder.append(':');
        append2DigiNum(builder, minutes % 60);
        return builder.toString();
    }
}
