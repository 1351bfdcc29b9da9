/*
 * Process-wide singleton that filters rapid clicks by comparing the time since boot at each call
 * with the time of the previous call.
 */
package com.fenvinor.applibs.common.util;

import android.os.SystemClock;
import android.util.Log;

public class ClickUtils {

    private static final String TAG = "ClickUtils";

    private static volatile ClickUtils _instance;

    private long mLastClickTime = 0;

    private ClickUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates only one instance, even when first
     * calls happen concurrently.
     */
    public static ClickUtils getInstance() {
        if (_instance == null) {
            synchronized (ClickUtils.class) {
                if (_instance == null) {
                    _instance = new ClickUtils();
                }
            }
        }
        return _instance;
    }

    /**
     * 检查是否是一次有效的点击(根据时间戳)
     */
    public boolean checkValidClick() {
        long curClickTime = SystemClock.elapsedRealtime();
        if ((curClickTime - mLastClickTime) > 1000) {
            mLastClickTime = curClickTime;
            Log.d(TAG, "checkValidClick: " + mLastClickTime);
            return true;
        }
        // Rejected calls also move the timestamp, so taps 700 ms apart keep being rejected until a
        // gap of over 1000 ms occurs.
        mLastClickTime = curClickTime;
        return false;
    }

    /**
     * 重置已记录的上次点击事件
     */
    public void resetLastClickTime() {
        // With zero stored, the next call passes as long as the device has been up for over a
        // second.
        mLastClickTime = 0;
    }
}
