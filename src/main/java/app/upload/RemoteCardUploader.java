package app.upload;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.options.AsyncCallback;
import app.options.FenvinorApiClient;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.MediaType;
import http.RequestBody;

/**
 * Tells the account server which program (by md5 and name) was sent to which card: it takes a
 * token for the app's client, then posts the record as JSON with the token in the query. Both
 * requests are queued, so the send does not wait on them; a failure is only logged.
 */
public class RemoteCardUploader {
    private static final String TAG = "RemoteCardUploader";

    public static void upload(String cardId, String md5, String name) {
        FenvinorApiClient.loginDefault(new AsyncCallback.JsonCallback() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                Map<String, String> params = new HashMap<>();
                params.put("cardId", cardId);
                params.put("md5", md5);
                params.put("name", name);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
                HttpRequest request = new HttpRequest.HttpRequestBuilder()
                        .url("https://api.signcloud.example/card/program?access_token="
                                + (data == null ? "" : data.optString("access_token")))
                        .post(body)
                        .header("Content-Type", "application/json")
                        .build();
                new HttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
                        .newCall(request).enqueue(new HttpCallback() {
                            @Override
                            public void onFailure(HttpCall call, IOException e) {
                                Log.w(TAG, "upload: card=" + cardId + " md5=" + md5, e);
                            }

                            @Override
                            public void onResponse(HttpCall call, HttpResponse response) {
                                Log.d(TAG, "upload: card=" + cardId + " md5=" + md5 + " HTTP " + response.code());
                                response.body().close();
                            }
                        });
            }

            @Override
            public void onFailure(HttpCall call, Exception e) {
                Log.w(TAG, "upload: no token for card=" + cardId, e);
            }
        });
    }
}
