/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which the app links to time screen
 * sessions. The analytics service is not rebuilt: the calls are accepted and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
