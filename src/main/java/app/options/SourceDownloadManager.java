/*
 * Keeps the server's picture and video lists and fetches the files they name. hasPictureSources
 * and hasVideoSources block on the network and replace the held list, carrying over the download
 * flags of models with the same name. startPictureDownload and startVideoDownload only check the
 * download folder and mark the models whose files are there and pass the MD5 check.
 * downloadPictureModel and downloadVideoModel queue a fetch on one background thread, which writes
 * a temp file, checks it and renames it, and then posts an event whether it succeeded or failed.
 * The same model objects are changed from both the caller's thread and the worker.
 */
package app.options;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.FileHasher;
import app.util.FileUtils;
import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.entity.event.SourceFileDownloadEvent;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceServerModel;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import okhttp3.ResponseBody;

/**
 * The pictures and videos that the source server offers for programs. The lists come from the
 * server (a JSON array of DownloadSourceServerModel at /source/picture/list.json and
 * /source/video/list.json); each file is fetched from the server at its path into the phone's
 * download folder for its kind, where a file whose MD5 matches the list's counts as local. The end of
 * each download is posted as a SourceFileDownloadEvent.
 */
public class SourceDownloadManager {

    public static final String SERVER = "http://service2.media.example";
    public static final String PICTURE_LIST_PATH = "/source/picture/list.json";
    public static final String VIDEO_LIST_PATH = "/source/video/list.json";
    private static final String TAG = "SourceDownloadManager";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SourceDownloadManager instance;

    private final HttpClient client = new HttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * One worker thread, so queued downloads run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced whole by hasPictureSources rather than edited, so a caller of the getter may keep
     * an older list after a refresh.
     */
    private volatile List<DownloadSourceModel> pictureModels = new ArrayList<>();
    private volatile List<DownloadSourceModel> videoModels = new ArrayList<>();

    public static SourceDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SourceDownloadManager.class) {
                if (instance == null) {
                    instance = new SourceDownloadManager();
                }
            }
        }
        return instance;
    }

    public List<DownloadSourceModel> getPictureModels() {
        return pictureModels;
    }

    public List<DownloadSourceModel> getVideoModels() {
        return videoModels;
    }

    /** Fetches the picture list (blocking); true when the server offers any picture. */
    public boolean hasPictureSources() {
        // A failed fetch gives null and the previous list stays, so the result then reflects the
        // old list.
        List<DownloadSourceModel> models = fetchList(PICTURE_LIST_PATH, pictureModels);
        if (models != null) {
            pictureModels = models;
        }
        return !pictureModels.isEmpty();
    }

    /** Fetches the video list (blocking); true when the server offers any video. */
    public boolean hasVideoSources() {
        List<DownloadSourceModel> models = fetchList(VIDEO_LIST_PATH, videoModels);
        if (models != null) {
            videoModels = models;
        }
        return !videoModels.isEmpty();
    }

    /** Marks the listed pictures whose files are in the download folder as local. */
    public static void startPictureDownload(Context context) {
        // Checks only files already on disk; with an empty model list nothing is marked.
        getInstance().markLocalFiles(getInstance().pictureModels, FileUtils.getDownloadPicturePath(context));
    }

    /** Marks the listed videos whose files are in the download folder as local. */
    public static void startVideoDownload(Context context) {
        getInstance().markLocalFiles(getInstance().videoModels, FileUtils.getDownloadVideoPath(context));
    }

    public void downloadPictureModel(DownloadSourceModel model) {
        download(model, FileUtils.getDownloadPicturePath(HDApplication.getAppContext()));
    }

    public void downloadVideoModel(DownloadSourceModel model) {
        download(model, FileUtils.getDownloadVideoPath(HDApplication.getAppContext()));
    }

    /**
     * The server's list, keeping the download state of models already listed under the same name;
     * null when the server cannot be reached.
     */
    private List<DownloadSourceModel> fetchList(String path, List<DownloadSourceModel> previous) {
        // The URL is SERVER followed by the list path.
        HttpRequest request = new HttpRequest.HttpRequestBuilder().url(SERVER + path).get().build();
        try {
            HttpResponse response = client.newCall(request).execute();
            // try-with-resources closes the body on every return, including the early null return.
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                List<DownloadSourceServerModel> items = new Gson().fromJson(body.charStream(),
                        new TypeToken<List<DownloadSourceServerModel>>() {
                        }.getType());
                List<DownloadSourceModel> models = new ArrayList<>();
                if (items != null) {
                    for (DownloadSourceServerModel item : items) {
                        DownloadSourceModel model = new DownloadSourceModel(item);
                        // Matching is by name: if previous holds a name twice, the later entry's
                        // flags win. A null name throws, and the catch below turns that into a
                        // null result.
                        for (DownloadSourceModel old : previous) {
                            if (old.getName().equals(model.getName())) {
                                model.setDownloading(old.isDownloading());
                                model.setLocalFile(old.isLocalFile());
                            }
                        }
                        models.add(model);
                    }
                }
                return models;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "fetchList " + path + " failed", e);
            return null;
        }
    }

    private void markLocalFiles(List<DownloadSourceModel> models, String folder) {
        for (DownloadSourceModel model : models) {
            File file = new File(folder, fileName(model));
            // A file that is present but has the wrong hash counts as not local, so it can be
            // downloaded again.
            model.setLocalFile(file.isFile() && matches(file, model));
        }
    }

    private static String fileName(DownloadSourceModel model) {
        String path = model.getPath() == null ? model.getName() : model.getPath();
        // Keeps the last path segment: "/source/picture/a.jpg" gives "a.jpg". With no slash,
        // lastIndexOf is -1 and the whole string is kept.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean matches(File file, DownloadSourceModel model) {
        // A model with no MD5 accepts any file. The hex comparison ignores case.
        return model.getMd5() == null || model.getMd5().equalsIgnoreCase(FileHasher.computeHash(file));
    }

    private void download(final DownloadSourceModel model, final String folder) {
        // Set on the caller's thread before queuing, so the model shows as downloading at once.
        // The worker clears the flag.
        model.setDownloading(true);
        executor.execute(() -> {
            SourceFileDownloadEvent event = new SourceFileDownloadEvent();
            event.sourceModel = model;
            File target = new File(folder, fileName(model));
            // Writing under a .tmp name first means a failed or partial transfer never replaces
            // the target file.
            File temp = new File(folder, fileName(model) + ".tmp");
            HttpRequest request = new HttpRequest.HttpRequestBuilder().url(SERVER + model.getPath()).get().build();
            try {
                // The mkdirs result is ignored; a missing folder shows up as an exception from
                // FileOutputStream below.
                new File(folder).mkdirs();
                HttpResponse response = client.newCall(request).execute();
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                if (!matches(temp, model)) {
                    throw new IOException("MD5 does not match " + model.getName());
                }
                // The old target is removed first because File.renameTo can fail when the
                // destination exists.
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                model.setLocalFile(true);
                event.success = true;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "download " + model.getName() + " failed", e);
                // Runs for every failure: HTTP status, IO error, hash mismatch or failed rename.
                temp.delete();
                model.setLocalFile(false);
                event.error = true;
            }
            model.setDownloading(false);
            // Posted from the worker thread on both outcomes. Subscribers get it on that thread
            // unless their ThreadMode says otherwise.
            EventBus.getDefault().post(event);
        });
    }
}
