package app.options;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.card.FontManager;
import cn.fenvinor.hdscapp.HDApplication;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import okhttp3.ResponseBody;

/**
 * Fetches from the font server its font list (FontsSetting.json) and, one at a time, the font
 * files the user asks for, into the font folder. A font's progress, success or failure is posted
 * as a FontDownloadEvent; on success the face is loaded into the font list.
 */
public class FontDownloader {

    public static final String BASE_URL = "https://service2.fonts.example/font/";
    private static final String TAG = "FontDownloader";

    private static volatile FontDownloader instance;

    private final HttpClient client = new HttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Set once the server's list has been fetched in this run of the app. */
    private volatile boolean listFetched;

    public static FontDownloader getInstance() {
        if (instance == null) {
            synchronized (FontDownloader.class) {
                if (instance == null) {
                    instance = new FontDownloader();
                }
            }
        }
        return instance;
    }

    /** True until the server's font list has been fetched in this run of the app. */
    public boolean needsRefresh() {
        return !listFetched;
    }

    /** True when a font list from the server is on the phone, so the font list can be loaded. */
    public boolean isReady() {
        Context context = HDApplication.getAppContext();
        return new File(FontManager.getFontFolder(context), FontManager.CONFIG_NAME).isFile();
    }

    /** Fetches the server's font list into the font folder; blocks, so not on the main thread. */
    public boolean downloadFontSetting(Context context) {
        File target = new File(FontManager.getFontFolder(context), FontManager.CONFIG_NAME);
        try {
            fetch(BASE_URL + FontManager.CONFIG_NAME, target, null);
            listFetched = true;
            return true;
        } catch (IOException e) {
            Log.w(TAG, "downloadFontSetting failed", e);
            return false;
        }
    }

    /** Queues the download of one font; the outcome arrives as FontDownloadEvents. */
    public void startDownload(final FontTypefaceModel model) {
        if (model == null || model.getFontPath() == null || model.getFontPath().isEmpty()) {
            return;
        }
        model.setDownloading(true);
        executor.execute(() -> {
            Context context = HDApplication.getAppContext();
            File target = new File(FontManager.getFontFolder(context), model.getFontPath());
            try {
                fetch(BASE_URL + model.getFontPath(), target, model);
                if (!FontManager.getInstance(context).loadDownloadedFont(model)) {
                    target.delete();
                    throw new IOException("not a font file");
                }
                FontDownloadEvent event = new FontDownloadEvent();
                event.model = model;
                event.progress = 100;
                event.success = true;
                EventBus.getDefault().post(event);
            } catch (IOException e) {
                Log.w(TAG, "startDownload failed: " + model.getFontName(), e);
                model.setDownloading(false);
                FontDownloadEvent event = new FontDownloadEvent();
                event.model = model;
                event.error = true;
                event.errMsg = e.getMessage();
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Writes the body to a temporary file and renames it when complete, so a file in the font
     * folder is always whole. With a model, progress events are posted as it goes.
     */
    private void fetch(String url, File target, FontTypefaceModel model) throws IOException {
        HttpRequest request = new HttpRequest.HttpRequestBuilder().url(url).get().build();
        HttpResponse response = client.newCall(request).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            File temp = new File(target.getPath() + ".tmp");
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (model != null && progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        model.setProgress(progress);
                        FontDownloadEvent event = new FontDownloadEvent();
                        event.model = model;
                        event.progress = progress;
                        EventBus.getDefault().post(event);
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }
}
