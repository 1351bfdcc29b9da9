/*
 * Compares a remote version document with the locally stored one and, when they differ, downloads
 * a list of file pairs into the download directory, then stores the new list and version locally.
 * doInBackground drives the whole sequence on the calling thread with one HTTP client. setProgress
 * and setResultCode post each report to the main looper, where the registered DownloadCallback
 * receives it. The callback is read when each posted report runs, so it can be set or replaced
 * while a download is in progress.
 */
package app.fullcolor.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.FileUtils;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenvinor.hdscapp.HDApplication;

public class DownloadFpgaFilesTask extends BackgroundTask {
    private HttpClient client;
    private Handler handler = new Handler(Looper.getMainLooper());
    private DownloadCallback callback;

    @Override
    public void doInBackground(Object obj) {
        try {
            // Allows 15 s to connect and 10 s per read and write, and hands host checks to
            // verifyHost. The client is rebuilt on every run, and downloadVersion and downloadFile
            // rely on it, so they only work after this line.
            client = new HttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .hostnameVerifier(DownloadFpgaFilesTask::verifyHost).build();
            String newVersion = downloadVersion("https://update-server.example/ScanFiles/version.json");
            // A non-2xx reply gives null and code -4; network failures throw instead and are
            // mapped in the IOException handler below.
            if (newVersion == null) {
                setResultCode(-4);
                return;
            }

            //比较版本，如果已经是最新的版本，则直接返回
            String versionFilePath = FileUtils.getVersionPath(HDApplication.getAppContext());
            Log.d("SCHwSetFileDownloadTask", "doInBackground: version: " + newVersion);
            // Only the "version" fields are compared, so any difference, not just a newer server
            // value, triggers the update; local content that is not valid JSON parses as an empty
            // version.
            if (!needUpdate(newVersion, versionFilePath)) {
                setResultCode(1);
                return;
            }

            String fpgaTableFile = FileUtils.getDownloadTagFilePath(HDApplication.getAppContext());
            String newTagFiles = downloadVersion("https://update-server.example/ScanFiles/tagFileNew.json");
            Log.d("SCHwSetFileDownloadTask", "doInBackground: tagFile: " + newTagFiles);
            if (newTagFiles == null) {
                setResultCode(-4);
                return;
            }
            String fpgaPath = FileUtils.getDownloadDir(HDApplication.getAppContext());

            //下载所有的升级文件
            JSONArray array = new JSONArray(newTagFiles);
            int fileCount = array.length();
            for (int i = 0; i < fileCount; i++) {
                JSONObject object = (JSONObject) array.get(i);
                String fileName1 = object.getString("file");
                String fileName2 = object.getString("file2");
                // Both files of an entry must download; the first failure stops the run with -4,
                // leaves earlier files on disk and leaves the stored version unchanged.
                boolean success = downloadFile(fileName1, fpgaPath);
                if (!success) {
                    setResultCode(-4);
                    return;
                }
                success = downloadFile(fileName2, fpgaPath);
                if (!success) {
                    setResultCode(-4);
                    return;
                }
                // Progress counts entries, not files: with 3 entries it reports 33, 67 and 100
                // (1/3*100 = 33.33 rounds to 33, 2/3*100 = 66.67 rounds to 67).
                setProgress(Math.round((i + 1) / (float) fileCount * 100));
            }

            // The version is written last, and only after every download succeeded, so an
            // interrupted run keeps the old version and the next run fetches the whole list again.
            saveFiles(newTagFiles, fpgaTableFile);
            saveFiles(newVersion, versionFilePath);

            setResultCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            setResultCode(-5);
        } catch (IOException e) {
            e.printStackTrace();
            // IOException subtypes map to codes: timeout -3, no route or unreachable port -2,
            // refused connection, unknown host and any other I/O failure -1.
            if(e instanceof SocketTimeoutException) {
                setResultCode(-3);
            } else if(e instanceof ConnectException) {
                setResultCode(-1);
            } else if(e instanceof UnknownHostException) {
                setResultCode(-1);
            } else if(e instanceof NoRouteToHostException) {
                setResultCode(-2);
            } else if(e instanceof PortUnreachableException) {
                setResultCode(-2);
            } else {
                setResultCode(-1);
            }
        }
    }

    /**
     * Fetches name under the fixed download location and streams it to path/name in 1 KB chunks.
     * Returns false on a non-2xx reply without touching the local file; network and write errors
     * propagate as IOException.
     */
    private boolean downloadFile(String name, String path) throws IOException {
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .url("https://update-server.example/ScanFiles/fpga/" + name).build();
        HttpResponse response = client.newCall(request).execute();
        if(!response.isSuccessful()) {
            Log.d("SCHwSetFileDownloadTask", "download: failed with code: " + response.code());
            return false;
        }

        InputStream is = response.body().byteStream();
        File file = new File(path, name);
        if (file.exists()) file.delete();

        // try-with-resources closes both the response stream and the output file even when a read
        // or write throws.
        try (InputStream in = is; FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        }
        return true;
    }

    private void notifyProgress(int progress) {
        if(callback != null) {
            callback.onProgress(progress);
        }
    }

    private void notifyResult(int resultCode) {
        if(callback != null) {
            callback.onResult(resultCode);
        }
    }

    /**
     * True when the local version is missing, unreadable or different from the server's.
     */
    private boolean needUpdate(String serverVersion, String versionFile) {
        String content = FileUtils.readFile(versionFile);
        serverVersion = parseVersion(serverVersion);
        String clientVersion = parseVersion(content);
        Log.d("SCHwSetFileDownloadTask", "needUpdate: server version: " + serverVersion
                + ", local version: " + clientVersion);
        return clientVersion == null || !clientVersion.equals(serverVersion);
    }

    /**
     * A missing field gives the empty string through optString, and any exception while parsing
     * also gives the empty string.
     */
    private String parseVersion(String source) {
        try {
            JSONObject object = new JSONObject(source);
            return object.optString("version");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the body text of a 2xx reply and null for any other status; network errors propagate
     * to the caller.
     */
    private String downloadVersion(String urlString) throws IOException {
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .url(urlString).build();
        HttpResponse response = client.newCall(request).execute();
        if(!response.isSuccessful()) {
            return null;
        }
        return response.body().string();
    }

    private void saveFiles(String content, String path) {
        FileUtils.writeFile(content, path);
    }

    /**
     * Delegates to the platform's default HttpsURLConnection hostname verifier.
     */
    private static boolean verifyHost(String host, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
    }

    /**
     * Logged on the worker thread and delivered on the main thread through the posted runnable.
     */
    private void setProgress(int progress) {
        Log.d("SCHwSetFileDownloadTask", "setProgress: " + progress);
        handler.post(() -> notifyProgress(progress));
    }

    private void setResultCode(int code) {
        Log.d("SCHwSetFileDownloadTask", "setResultCode: " + code);
        handler.post(() -> notifyResult(code));
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Both methods run on the main looper; progress runs from 0 to 100 and onResult gets the codes
     * set in doInBackground.
     */
    public interface DownloadCallback {
        void onProgress(int progress);
        void onResult(int code);
    }
}
