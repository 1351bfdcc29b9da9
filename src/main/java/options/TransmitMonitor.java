/*
 * One shared instance runs every list check and download on a single worker thread, so they
 * execute one at a time in submission order. The worker writes the volatile progress field that
 * getProgress reads from other threads. It reports results by posting to the main looper, where
 * each registered listener is called in turn. Each task opens its own FirmwareDbManager, and both
 * share one HTTP client.
 */
package options;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import app.util.FileHasher;
import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.entity.model.FirmwareModel;
import firmware.Firmware;
import firmware.FirmwareDbManager;
import firmware.FirmwareVersion;
import firmware.FirmwareXmlParser;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import okhttp3.ResponseBody;

/**
 * Keeps the firmware of the single-colour cards up to date on the phone. reset fetches the update
 * server's firmware lists (the files per card model, and the versions with their update logs) into
 * the firmware database; startDownload fetches the files of one version into the firmware folder.
 * Listeners hear, on the main thread, the list's progress (100 when the list or a download has
 * changed the database, -1 on failure) and each version's download progress.
 */
public class TransmitMonitor {

    public static final String BASE_URL = "https://update-server.example/Firmware/";
    public static final String FIRMWARE_LIST = "SCFirmware.xml";
    public static final String VERSION_LIST = "SCFirmwareVersion.xml";
    /** getProgress while no list check is running. */
    public static final int PROGRESS_NONE = 1000;
    private static final String TAG = "TransmitMonitor";

    private static volatile TransmitMonitor instance;

    /**
     * Copy-on-write so the main-thread notification loops iterate a snapshot while listeners are
     * added or removed, even from inside a callback.
     */
    private final List<TransmitListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final HttpClient client = new HttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Written by reset (0) and by the worker (50, then PROGRESS_NONE); volatile so getProgress on
     * another thread sees the latest value.
     */
    private volatile int progress = PROGRESS_NONE;

    public static TransmitMonitor getInstance() {
        if (instance == null) {
            synchronized (TransmitMonitor.class) {
                if (instance == null) {
                    instance = new TransmitMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(TransmitListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TransmitListener listener) {
        listeners.remove(listener);
    }

    /** The progress of the running list check, or PROGRESS_NONE when none runs. */
    public int getProgress() {
        return progress;
    }

    /** Checks the update server's firmware lists again. */
    public void reset() {
        progress = 0;
        executor.execute(this::fetchLists);
    }

    private void fetchLists() {
        try {
            // Both lists must be fetched and parsed before anything is saved; a failure in either
            // fetch jumps to the catch before the database is touched.
            List<Firmware> firmwares = FirmwareXmlParser.parseFirmwareItems(fetchXml(FIRMWARE_LIST));
            progress = 50;
            List<FirmwareVersion> versions = FirmwareXmlParser.parseFirmwareVersions(fetchXml(VERSION_LIST));
            FirmwareDbManager manager = new FirmwareDbManager();
            // Versions are saved before the firmware rows, so an exception during the firmware
            // loop leaves the versions and the rows already written in place.
            for (FirmwareVersion version : versions) {
                manager.saveVersion(version);
            }
            for (Firmware firmware : firmwares) {
                Firmware known = manager.findFirmware(firmware.getModelId(), firmware.getVersionId());
                // The match is by model id plus version id; the entry parsed from the server then
                // carries the stored row's id, path and download state into upsertFirmware.
                if (known != null) {
                    // A file already fetched keeps its place on the phone.
                    firmware.setId(known.getId());
                    firmware.setFilePath(known.getFilePath());
                    firmware.setDownloadState(known.getDownloadState());
                }
                manager.upsertFirmware(firmware);
            }
            progress = PROGRESS_NONE;
            notifyProgress(100);
        } catch (Exception e) {
            Log.w(TAG, "fetchLists failed", e);
            progress = PROGRESS_NONE;
            notifyProgress(-1);
        }
    }

    private Document fetchXml(String name) throws Exception {
        HttpResponse response = client.newCall(new HttpRequest.HttpRequestBuilder().url(BASE_URL + name).get().build()).execute();
        try (ResponseBody body = response.body()) {
            // A non-2xx status or a missing body becomes an IOException naming the code and file.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + name);
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body.byteStream());
        }
    }

    /** Fetches every file of the version (one per card model) unless it is on the phone already. */
    public void startDownload(FirmwareModel model, String version) {
        executor.execute(() -> download(model, version));
    }

    private void download(FirmwareModel model, String version) {
        Context context = HDApplication.getAppContext();
        File folder = new File(context.getFilesDir(), "firmware");
        folder.mkdirs();
        FirmwareDbManager manager = new FirmwareDbManager();
        List<Firmware> files = model.list;
        try {
            for (int i = 0; i < files.size(); i++) {
                Firmware firmware = files.get(i);
                File target = new File(folder, firmware.getFileName());
                // A file is fetched again unless its row says 100 and the file is still there, so
                // a file deleted from the phone is fetched again.
                if (firmware.getDownloadState() != 100 || !target.isFile()) {
                    fetchFile(firmware.getFileName(), target);
                    String md5 = firmware.getFileMd5();
                    // The check runs only when the row has a non-empty MD5, compared ignoring
                    // case; a mismatch deletes the file and ends the whole download, leaving
                    // earlier files recorded.
                    if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(FileHasher.computeHash(target))) {
                        target.delete();
                        throw new IOException("MD5 does not match " + firmware.getFileName());
                    }
                }
                firmware.setFilePath(target.getAbsolutePath());
                firmware.setDownloadState(100);
                manager.upsertFirmware(firmware);
                // Integer percent of files done: with 3 files it reports 33, 66, 100; with 200
                // files the first gives 0, raised to 1, and only the last file reports 100.
                int percent = (i + 1) * 100 / files.size();
                notifyItem(percent < 100 ? Math.max(1, percent) : 100, version);
            }
            // Reached only when every file succeeded; an empty list skips the loop and sends only
            // this, with no per-version progress.
            notifyProgress(100);
        } catch (IOException e) {
            Log.w(TAG, "download " + version + " failed", e);
            notifyItem(-1, version);
        }
    }

    private void fetchFile(String name, File target) throws IOException {
        HttpResponse response = client.newCall(new HttpRequest.HttpRequestBuilder().url(BASE_URL + name).get().build()).execute();
        // Data goes to a .tmp file beside the target, and the old target is deleted only after a
        // complete transfer, so a failed transfer leaves it in place.
        File temp = new File(target.getPath() + ".tmp");
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + name);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        // Deleting first leaves the rename a free name; a failed rename is reported as an
        // IOException.
        target.delete();
        if (!temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private void notifyProgress(int value) {
        mainHandler.post(() -> {
            for (TransmitListener listener : listeners) {
                listener.onDownloadProgress(value);
            }
        });
    }

    private void notifyItem(int value, String version) {
        mainHandler.post(() -> {
            for (TransmitListener listener : listeners) {
                listener.onItemDownloadProgress(value, version);
            }
        });
    }

    /**
     * In the shown code onDownloadProgress receives 100 or -1, and onItemDownloadProgress receives
     * 1 to 100 or -1 with the version string startDownload was given.
     */
    public interface TransmitListener {
        void onDownloadProgress(int progress);

        void onItemDownloadProgress(int progress, String version);
    }
}
