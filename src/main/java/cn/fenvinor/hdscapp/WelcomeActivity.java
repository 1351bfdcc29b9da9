/*
 * Splash screen that applies any saved language preference before inflating its layout and starts
 * background preloading. It then opens HomeActivity after a 1.5 second delay, and onDestroy
 * cancels that pending launch.
 */
package cn.fenvinor.hdscapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.util.FontLibraryDownloadUtils;

import com.fenvinor.applibs.common.util.BordersManager;

import java.util.Locale;

public class WelcomeActivity extends BaseActivity {

    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取当前locale Language
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        //获取语言偏好
        SharedPreferences preferences = getSharedPreferences("language", MODE_PRIVATE);
        String preLange = preferences.getString("country", "");
        //语言偏好与当前Locale语言不一致
        if ((!"".equals(preLange)) && (!currentLanguage.equals(preLange))) {
            if (preLange.equals("en")) {
                switchLanguage(Locale.US);
            } else {
                switchLanguage(Locale.SIMPLIFIED_CHINESE);
            }
        }
        // Inflated after the locale switch so the layout's strings come from the updated
        // configuration.
        setContentView(R.layout.activity_welcome);

        preloadResource();
        startHomeActivityDelay();
    }

    public void switchLanguage(Locale locale) {
        Configuration configuration = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Mutates the Configuration taken from the resources and pushes it back, affecting
        // resources loaded afterwards.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }

    private void preloadResource() {
        new Thread() {
            @Override
            public void run() {
                // Only the singleton's creation runs on this worker thread; the font download call
                // below runs on the main thread.
                BordersManager.getInstance(getApplicationContext());
            }
        }.start();
        FontLibraryDownloadUtils.getInstance().downloadFontSetting();
    }

    private void startHomeActivityDelay() {
        mRunnable = () -> {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            // finish below removes the splash, so pressing back from the home screen does not show
            // it again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        };
        mHandler.postDelayed(mRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops a delayed launch of HomeActivity after the splash is
        // destroyed, for example when the user leaves within 1500 ms.
        mHandler.removeCallbacks(mRunnable);
    }
}
