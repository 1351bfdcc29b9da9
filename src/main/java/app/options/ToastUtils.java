/*
 * Shows toasts through one shared Toast that is created on first use with the application context
 * and then reused by resetting its text and duration. The enabled flag gates showResText and
 * showText only; showTextShort and showToastInternal ignore it.
 */
package app.options;

import android.widget.Toast;

import cn.fenvinor.hdscapp.HDApplication;

/** 土丝公用类 */
public class ToastUtils {
    private static Toast toast;
    public static boolean enabled = true;

    /**
     * 显示吐丝文本（资源ID）
     */
    public static void showResText(int resId, int duration) {
        if (enabled) {
            showToastInternal(HDApplication.getAppContext().getResources().getText(resId), duration);
        }
    }

    /**
     * 显示吐丝文本（文本内容）
     */
    public static void showText(CharSequence txt, int duration) {
        if (enabled) {
            showToastInternal(txt, duration);
        }
    }

    /**
     * 显示吐丝文本（文本内容）
     */
    public static void showTextShort(CharSequence txt) {
        // Shows the toast even when enabled is false.
        showToastInternal(txt, Toast.LENGTH_SHORT);
    }

    public static void showToastInternal(CharSequence txt, int duration) {

        if (toast == null) {
            // Only the first call builds the toast. Later calls reuse it and apply their text and
            // duration through the setters below.
            toast = Toast.makeText(HDApplication.getAppContext(), txt, duration);
        }
        toast.setText(txt);
        toast.setDuration(duration);
        toast.show();
    }
}
