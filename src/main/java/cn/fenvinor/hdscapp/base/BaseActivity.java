package cn.fenvinor.hdscapp.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LanguageUtil;

/**
 * Base of the app's screens: the language chosen in the settings, a tap guard shared by a screen's
 * buttons and a short toast.
 */
public class BaseActivity extends AppCompatActivity {
    /** Taps closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL = 500;
    /** Starts one interval back, so the first tap on a new screen always passes. */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the screen inflates anything, so its texts come in the chosen language.
        LanguageUtil.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * True when the previous accepted tap was less than 500 ms ago. Only accepted taps move the
     * window, so a burst of taps lets one through every 500 ms.
     */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
