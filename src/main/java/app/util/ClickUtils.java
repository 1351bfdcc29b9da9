/*
 * Keeps one shared instance that debounces clicks. isValidClick accepts a call only if more than
 * 1000 ms of SystemClock.elapsedRealtime have passed since the previous call. Every call stores
 * its own time in lastClickTime, whether it is accepted or not.
 */
package app.util;

import android.os.SystemClock;
import android.util.Log;

public class ClickUtils {
    //懒汉式加双重检查机制实现单例模式

    private static volatile ClickUtils instance;
    //保存上一次按钮点击的时间
    private long lastClickTime = 0;
    private ClickUtils(){}
    public static ClickUtils getInstance(){
        if (instance == null){
            synchronized (ClickUtils.class){
                // This second null check runs under the lock, so two threads that both saw null
                // cannot create two instances; volatile makes the new object visible to them.
                if (instance == null){
                    instance =  new ClickUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 检查事件是否有效
     * @return true if more than one second passed since the previous click
     */
    public boolean isValidClick(){
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime > 1000){
            Log.d("ClickUtils", "checkValidClick: " + currentClickTime);
            lastClickTime = currentClickTime;
            return true;
        }else {
            // Rejected taps also move the timestamp. With taps at 2000, 2500 and 3000 ms, only
            // 2000 passes, because each later tap is measured from the one before it.
            lastClickTime = currentClickTime;
            return false;
        }
    }
}
