/*
 * Static queries about the device and environment: time zone, device identifier, OS version,
 * model, carrier name and app version. getOperatorName falls back to getDeviceId when no carrier
 * prefix matches. isChina relies on isChinaTimeZone, which reads getCurrentTimeZoneId. Several
 * methods log the value they return, and nothing is stored between calls.
 */
package app.options;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.TimeZone;
import java.util.UUID;

public class SystemUtils {
    /**
     * 获取当前系统默认的时区
     */
    public static String getCurrentTimeZoneId() {
        TimeZone timeZone = TimeZone.getDefault();
        String id = timeZone.getID();
        Log.d("SystemUtils", "getCurrentTimeZone: +++" + timeZone.getID());
        return id;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        // An empty or null result is handled below.
        String id = android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Log.d("SystemUtils", "getDeviceId: +++" + id);

        if (TextUtils.isEmpty(id)) {
            // The fallback is a fresh random UUID on each call, so the returned ID is not stable
            // across calls when no stored ID exists.
            return UUID.randomUUID().toString();
        }
        return id;
    }

    /**
     * 获取android系统版本号
     */
    public static String getAndroidVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取运营商
     */
    public static String getOperatorName(Context context) {
        String providerName = "";
        TelephonyManager telephonyManager = null;
        String providersName = "";
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the SIM operator code first and the network operator code when the SIM value is
            // empty.
            String imsi = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(imsi)) {
                imsi = telephonyManager.getNetworkOperator();
            }
            //判断是属于移动、联通、还是电信
            if (imsi != null) {
                // Matches by code prefix, so "46001..." maps to 中国联通. A code with no matching
                // prefix leaves providersName empty.
                if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    providersName = "中国移动";
                } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    providersName = "中国联通";
                } else if (imsi.startsWith("46003")) {
                    providersName = "中国电信";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(providersName)) {
            // With no recognised carrier, callers get the device ID or a random UUID instead of a
            // name, so the result is never empty.
            providerName = getDeviceId(context);
        } else {
            providerName = providersName;
        }
        return providerName;
    }

    /**
     * 获取手机品牌和型号
     */
    public static String getBrandAndModel(){
        return android.os.Build.BRAND + " " +
                android.os.Build.MODEL;
    }

    /**
     * 获取系统的型号
     */
    public static String getSystemModel() {
        String model = android.os.Build.MODEL;
        Log.d("SystemUtils", "getSystemModel: +++" + model);

        if (TextUtils.isEmpty(model)) {
            return "";
        }
        return model;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        String release = android.os.Build.VERSION.RELEASE;
        Log.d("SystemUtils", "getSystemVersion: +++" + release);

        if (TextUtils.isEmpty(release)) {
            return "";
        }
        return release;
    }

    /**
     * 获取当前版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            // Prefixes "V", so "1.2" becomes "V1.2". If getPackageInfo throws, versionName is
            // still null and null is returned.
            return "V" + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 当前时区是否为 Asia/Shanghai
     */
    public static boolean isChinaTimeZone() {
        String zoneId = SystemUtils.getCurrentTimeZoneId();
        // This is an exact ID comparison, so other zones with the same offset return false.
        return  zoneId.equals("Asia/Shanghai");
    }

    /**
     * 是否处于中国
     */
    public static boolean isChina() {
        // The result depends only on the time zone; no location data is consulted.
        return isChinaTimeZone();
    }
}
