package app.upload;

import android.util.Log;

/**
 * Stand-in for the maker's upload record service, which learns which program (by md5 and name)
 * was sent to which card. That service cannot be reached, so the record is only logged.
 */
public class RemoteCardUploader {
    private static final String TAG = "RemoteCardUploader";

    public static void upload(String cardId, String md5, String name) {
        Log.d(TAG, "upload: card=" + cardId + " md5=" + md5 + " name=" + name);
    }
}
