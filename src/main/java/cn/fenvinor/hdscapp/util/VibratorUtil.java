/*
 * Gets the system vibrator from the given activity or context and runs either one vibration of a
 * set length or a timed pattern.
 */
package cn.fenvinor.hdscapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /***
     * 
     * @param activity
     * @param pattern
     *            ：第1个值表示初始延时的毫秒数，
     *            之后依次表示震动持续时间和震动间隔的毫秒数
     * @param isRepeat
     *            ：是否一直震动
     */

    public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 loops the pattern from its second element onward, skipping the
        // initial delay; -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
