/*
 * Reads and changes a card's Wi-Fi settings over plain HTTP on port 6104 of the card's IP address,
 * exchanging the settings as JSON. setWifiPassword works as a read-modify-write: it fetches the
 * whole settings object, replaces only ap.password, posts the object back, and counts a success
 * field equal to "true" as success. Network and parse errors are printed and turned into null or
 * false rather than thrown. isApPasswordSimple does no check and always reports the password as
 * not simple.
 */
package app.cardconfig;

import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.simplecolor.WiFiSettingModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * WIFI设置助手，支持单色卡
 */

public class WifiSettingHelper {

    ///////////////////////////////////////////////////////////////////////////
    // 网络相关
    ///////////////////////////////////////////////////////////////////////////

    private static String buildUrl(String ip) {
        // No path is added, so GET and POST both go to the root of port 6104.
        return "http://" + ip + ":6104";
    }

    private static String readStream(InputStream is) throws IOException {
        String result;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads to the end of the stream and then closes the caller's stream as well. The bytes
        // are decoded with the platform default charset.
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        is.close();
        result = new String(outStream.toByteArray());
        return result;
    }

    private static String httpGet(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Uses nine-second connect and read timeouts. Any status other than 200, or any
            // exception, yields null.
            connection.setReadTimeout(9000);
            connection.setConnectTimeout(9000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);       // 禁止缓存，每一次从网络获取
            connection.connect();
            int code = connection.getResponseCode();
            if (code == 200) {
                return readStream(connection.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String httpPost(String path, String sDataText) {
        try{
            // Content-Length comes from the UTF-8 byte count, which differs from the character
            // count when the JSON holds non-ASCII text such as a password.
            byte[] jsonDataBytes = sDataText.getBytes("UTF-8");

            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);       // 禁止缓存，每一次从网络获取
            conn.setDoInput(true);          // 设置该连接是否希望从用于读入来自服务器的数据
            conn.setDoOutput(true);         // 设置是否向http URL连接打开以写数据
            conn.setRequestProperty("Content-Type","application/json;charset=utf-8"); // 设置请求正文类型
            // 设置请求的长度
            conn.setRequestProperty("Content-Length", String.valueOf(jsonDataBytes.length));
            // 获取输出流，将json数据写入
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());        //实例化数据输出流显类
            dos.write(jsonDataBytes, 0, jsonDataBytes.length);      // 写入请求正文
            dos.flush();
            dos.close();
            int code = conn.getResponseCode();      // 获取响应码
            if (code == 200) {
                return readStream(conn.getInputStream());   // 获取服务器响应回来的数据
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取单卡的WIFI配置信息(JSON格式转换成对象)
     * @return  返回WIFI的配置信息，失败返回null
     */
    public static WiFiSettingModel getWifiSettings(String ip) {
        String jsonStr = httpGet(buildUrl(ip));

        WiFiSettingModel result = null;
        try {
            Gson gson = new Gson();
            // Gson returns null for null input, so a failed GET gives null. Malformed JSON is
            // caught and also gives null.
            result = gson.fromJson(jsonStr, WiFiSettingModel.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置单卡的WIFI密码
     * @param card 需要设置的单卡
     * @param newPassword 新的WIFI密码
     * @return  设置是否成功
     */
    public static boolean setWifiPassword(Card card, String newPassword) {
        WiFiSettingModel wiFiSettingModel = getWifiSettings(card.getIpAddress());
        if (wiFiSettingModel == null || wiFiSettingModel.ap == null) {
            Log.w("ScWifiSettingHelper", "setWifiInfo: getWifiInfo failed.");
            return false;
        }

        // Every other field goes back unchanged, so the POST rewrites the whole settings object
        // with the values just read.
        wiFiSettingModel.ap.password = newPassword;

        Gson gson = new Gson();
        String jsonStr = gson.toJson(wiFiSettingModel);

        String result = httpPost(buildUrl(card.getIpAddress()), jsonStr);
        if (result == null) {
            Log.w("ScWifiSettingHelper", "setWifiInfo: sendPostRequest failed.");
            return false;
        }

        String success = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString also turns a JSON boolean into its text, so both true and "true" count as
            // success. A missing key throws, is caught, and gives false.
            success = jsonObject.getString("success");
        }catch (Exception e) {
            e.printStackTrace();
        }

        return "true".equals(success);
    }

    /**
     * 判断单卡的AP密码是否过于简单，此版本不做检测，总是返回不简单
     * @param card 检测的单卡
     * @return 返回结果（结果是否过于简单）
     */
    public static CheckWifiResult isApPasswordSimple(Card card) {
        Log.d("ScWifiSettingHelper", "isApPswSimple: international version.");
        return new CheckWifiResult(false);
    }

}
