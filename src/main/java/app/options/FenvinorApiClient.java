/*
 * Builds and sends the app's HTTP calls to one cloud API: token requests, machine sign-in and
 * heartbeat, program records, SMS codes, location and an app-secret lookup. Every request gets a
 * fresh client with 10-second timeouts and platform hostname checking. Most requests start from
 * createRequestBuilder so the shared headers come first, then add a body and authorisation.
 * enqueueRequest runs each call asynchronously and routes the outcome into the given
 * AsyncCallback, which parses the reply and delivers it on the main thread. Depending on the
 * endpoint, the token goes in a Bearer header or in an access_token query parameter.
 */
package app.options;

import http.FormBody;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.MediaType;
import http.RequestBody;

import cn.fenvinor.hdscapp.entity.model.WeiXinAppSecret;
import cn.fenvinor.hdscapp.entity.model.WxMachineRegisterModel;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FenvinorApiClient {

    /**
     * Delegates to requestToken, which sends a client_credentials grant. The callback gets the
     * token reply in whatever form its parseResponse produces.
     */
    public static void loginDefault(AsyncCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("Username", "YOUR_CLIENT_ID");
        params.put("Password", "YOUR_CLIENT_SECRET");
        requestToken(params, callback);
    }

    /**
     * Gson turns params into a flat JSON object for the body. The token is appended to the query
     * string as-is, and the outcome reaches callback on the main thread.
     */
    public static void sendMachineTick(Map<String, String> params, String token, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();
        //设置请求参数
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(params));
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/machine/tick?access_token=" + token)
                .post(formBody)
                .header("Content-Type", "application/json")
                .header("Postman-Token", "89e47173-4af6-4326-b4ef-97db8971cd53,b3b7d162-4f01-4da6-bc2a-9b8ee0f50189")
                .header("content-length", "45")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * Records which program was sent to which card. Like sendMachineTick, the token travels as the
     * access_token query parameter and params go as a JSON body.
     */
    public static void sendProgramRecord(Map<String, String> params, String token, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(params));
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/card/program?access_token=" + token)
                .post(formBody)
                .header("Content-Type", "application/json")
                .build();
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * Sends a multipart form with the client_credentials grant, scope and client credentials to
     * the token endpoint. The reply is handled like any other request, through enqueueRequest.
     */
    public static void requestToken(Map<String, String> params, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();
        String username = params.get("Username");
        String password = params.get("Password");
        //设置请求参数
        RequestBody formBody = new FormBody.Builder()
                .setType(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"))
                .addPart("grant_type", "client_credentials")
                .addPart("scope", "default")
                .addPart("client_id", "YOUR_CLIENT_ID")
                .addPart("client_secret", "YOUR_CLIENT_SECRET")
                .build();
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/oauth/token")
                .post(formBody)
                .header("Postman-Token", "9b166d8e-74b6-46e0-90d9-ac70fe2b2751,1c53906f-b0dc-497e-aa91-120989bce97c")
                .header("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                .header("content-length", "539")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * Exchanges a phone number and an SMS code for a token with the password grant. The Phone
     * entry becomes username and the Code entry becomes password in the multipart form.
     */
    public static void loginWithPhone(Map<String, String> params, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();
        // If either key is missing, requireNonNull below throws NullPointerException on the
        // calling thread and nothing is sent.
        String username = params.get("Phone");
        String password = params.get("Code");
        //设置请求参数
        RequestBody formBody = new FormBody.Builder()
                .setType(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"))
                .addPart("grant_type", "password")
                .addPart("scope", "default")
                .addPart("username", Objects.requireNonNull(username))
                .addPart("password", Objects.requireNonNull(password))
                .addPart("client_id", "YOUR_CLIENT_ID")
                .addPart("client_secret", "YOUR_CLIENT_SECRET")
                .build();
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/oauth/token")
                .post(formBody)
                .header("Postman-Token", "ce4cebcb-1dac-44a7-af7d-0e47b09ec974,e62313ba-d90b-40eb-8cb0-e0051896ac09")
                .header("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                .header("content-length", "539")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * params is a Map of String to Object, so Gson writes nested values as nested JSON. The token
     * goes in a Bearer header rather than in the query string.
     */
    public static void signIn(Map<String, Object> params, String token, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();

        //设置请求参数
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(params));
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/machine/signIn")
                .post(formBody)
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + token)
                .header("Postman-Token", "48658f28-3322-4e29-b092-8dc9e2d6b141,105027db-fe00-4548-be94-0d15b3446471")
                .header("content-length", "168")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * Asks the server to send an SMS code to the Phone entry, authorised by the Bearer token
     * stored under Token in the same map.
     */
    public static void sendSmsCode(Map<String, String> params, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();
        String phone = params.get("Phone");
        String authToken = params.get("Token");
        // String.valueOf turns a missing phone into the text "null" instead of failing. The value
        // is URL-encoded as UTF-8, so "+86 138" becomes "%2B86+138".
        String postString = "phone=" + urlEncode(String.valueOf(phone));
        //设置请求参数
        RequestBody formBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                postString);
        //构建请求体
        HttpRequest httpRequest = (new HttpRequest.HttpRequestBuilder())
                .url("https://api.signcloud.example/sms/send")
                .post(formBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Bearer " + authToken)
                .header("Postman-Token", "b63abac5-0f2e-4ab9-87fc-910fed7a5b50,563f3ecf-6561-4277-b18b-78168ea2ee0d")
                .header("content-length", "17")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    /**
     * 创建HttpClient
     */
    private static HttpClient createHttpClient() {
        // A new client is built for each request. Its hostname verifier goes through verifyHost,
        // so the server certificate must match the host name by the platform's default rules.
        HttpClient mHttpClient = new HttpClient.Builder()
                // 设置连接超时
                .connectTimeout(10, TimeUnit.SECONDS)
                // 设置读取超时
                .readTimeout(10, TimeUnit.SECONDS)
                // 设置写入超时
                .writeTimeout(10, TimeUnit.SECONDS)
                // 主机名校验
                .hostnameVerifier((s, sslSession) -> {
                    return verifyHost(s, sslSession);
                })
                .build();
        return mHttpClient;
    }

    private static HttpRequest.HttpRequestBuilder createRequestBuilder() {
        // Returns a new builder on every call, preloaded with the headers most requests share.
        // Callers add the URL, method, body and their own headers on top.
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder()
                .header("Connection", "keep-alive")
                .header("cache-control", "no-cache")
                .header("Accept", "*/*")
                .header("Cache-Control", "no-cache")
                .header("Host", "api.signcloud.example")
                .header("Connection", "keep-alive")
                .header("User-Agent", "PostmanRuntime/7.11.0")
                .header("accept-encoding", "gzip, deflate");
        return builder;
    }

    private static String urlEncode(String value) {
        try {
            // UTF-8 is a charset every JVM must support, so the checked exception is wrapped as
            // unchecked rather than declared.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verifyHost(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }

    //获取微信应用的appsecret
    public static void getWeChatAppSecret(String authToken, AsyncCallback<WeiXinAppSecret> callback) {
        // A GET with a Bearer token and no body. Because the callback is typed to WeiXinAppSecret,
        // its parseResponse must turn the reply into that model.
        HttpClient httpClient = createHttpClient();
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/v2/wechat/app/YOUR_WECHAT_APP_ID")
                .get()
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + authToken)
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    public static void getLocation(String accessToken, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();

        //设置请求参数
        RequestBody formBody = RequestBody.create(null, new byte[0]);
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/location?access_token=" + accessToken)
                .post(formBody)
                .header("Postman-Token", "31a478f9-7659-4ae5-8c5a-c92cb403f04c,ecab17e9-6ee0-4f1a-a237-c2ba21734f49")
                .header("content-length", "")
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }

    private static void enqueueRequest(HttpClient httpClient, HttpRequest httpRequest, AsyncCallback callback) {
        httpClient.newCall(httpRequest)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(HttpCall call, HttpResponse response) {
                        // Responses go to notifySuccess, which parses them on this thread and then
                        // posts onSuccess to the main thread.
                        if (call != null) {
                            callback.notifySuccess(call, response);
                        }

                    }

                    @Override
                    public void onFailure(HttpCall call, IOException e) {
                        // With a null callback the failure is silent. Otherwise the IOException is
                        // posted to onFailure on the main thread.
                        if (callback != null) {
                            callback.notifyFailure(call, e);
                        }
                    }
                });
    }

    /**
     * Gson serialises the whole register model as the JSON body, which is posted to the v2 machine
     * sign-in with a Bearer token.
     */
    public static void wxMachineSignIn(WxMachineRegisterModel registerModel, String accessToken, AsyncCallback callback) {
        HttpClient httpClient = createHttpClient();

        //设置请求参数
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(registerModel));
        //构建请求体
        HttpRequest httpRequest = createRequestBuilder()
                .url("https://api.signcloud.example/v2/wechat/machine/signIn")
                .post(formBody)
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + accessToken)
                .build();
        //把请求放入队列中
        //使用enqueue(callback)异步执行
        enqueueRequest(httpClient, httpRequest, callback);
    }
}
