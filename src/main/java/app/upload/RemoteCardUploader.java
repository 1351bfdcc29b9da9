package app.upload;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.options.AsyncCallback;
import app.options.FenvinorApiClient;
import http.HttpCall;

/**
 * Tells the account server which program (by md5 and name) was sent to which card: it takes a
 * token for the app's client, then posts the record (FenvinorApiClient.sendProgramRecord). Both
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
                String token = data == null ? "" : data.optString("access_token");
                FenvinorApiClient.sendProgramRecord(params, token, new AsyncCallback.JsonCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        Log.d(TAG, "upload: card=" + cardId + " md5=" + md5 + " HTTP " + code);
                    }

                    @Override
                    public void onFailure(HttpCall call, Exception e) {
                        Log.w(TAG, "upload: card=" + cardId + " md5=" + md5, e);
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
