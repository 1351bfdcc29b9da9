/*
 * Shows messages through one reused Toast, so a new message replaces the current text instead of
 * creating another toast. The show overloads check isShow, but showToast does not.
 */
package cn.fenvinor.hdscapp.util;

import android.widget.Toast;

import cn.fenvinor.hdscapp.HDApplication;

public class ToastUtils {

    public static boolean isShow = true;

    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间显示Toast
     */
    public static void showToast(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Created lazily with the application context on the first call; later calls only change its
     * text and duration.
     */
    private static Toast sToast;

    public static void showToast(CharSequence message, int duration) {
        if (sToast == null) {
            sToast = Toast.makeText(HDApplication.getApp(), message, duration);
        }
        sToast.setText(message);
        sToast.setDuration(duration);
        sToast.show();
    }

    public static void show(CharSequence message, int duration) {
        if (isShow)
            showToast(message, duration);
    }

    /**
     * message is a string resource id, resolved through the application resources.
     */
    public static void show(int message, int duration) {
        if (isShow)
            showToast(HDApplication.getApp().getResources().getText(message),
                    duration);
    }

}
