package app.options;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceServerModel;

/**
 * The picture sources the picture library offers: the local ones, bundled with the app as
 * assets/source/picture (a list.json in the server's format and the files it names), and the
 * source server's list, whose downloaded files are kept by SourceDownloadManager.
 */
public class SourceRepository {
    private static final String LOCAL_ASSET_DIR = "source/picture";

    private static final SourceRepository instance = new SourceRepository();

    private volatile List<DownloadSourceModel> localSources = new ArrayList<>();
    private volatile List<DownloadSourceModel> downloadSources = new ArrayList<>();

    public static SourceRepository getInstance() {
        return instance;
    }

    public List<DownloadSourceModel> getLocalSources() {
        return localSources;
    }

    public List<DownloadSourceModel> getDownloadSources() {
        return downloadSources;
    }

    /**
     * Reads the bundled list and copies each listed file into the local picture folder once. No
     * bundled list leaves the local sources empty. Blocking: run it off the main thread.
     */
    public static void initLocalSource(Context context) {
        List<DownloadSourceModel> sources = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open(LOCAL_ASSET_DIR + "/list.json"),
                StandardCharsets.UTF_8)) {
            List<DownloadSourceServerModel> items = new Gson().fromJson(reader,
                    new TypeToken<List<DownloadSourceServerModel>>() {
                    }.getType());
            String dir = FileUtils.getLocalPicturePath(context);
            if (items != null && dir != null) {
                for (DownloadSourceServerModel item : items) {
                    File file = new File(dir, item.name);
                    if (!file.exists()) {
                        copyAsset(context, LOCAL_ASSET_DIR + "/" + item.name, file);
                    }
                    DownloadSourceModel model = new DownloadSourceModel(item);
                    model.setLocalFile(file.exists());
                    sources.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance.localSources = sources;
    }

    /**
     * Fetches the server's picture list when none is held yet and marks the pictures already
     * downloaded. Blocking: run it off the main thread.
     */
    public static void initDownloadSource(Context context) {
        SourceDownloadManager manager = SourceDownloadManager.getInstance();
        if (manager.getPictureModels().isEmpty()) {
            manager.hasPictureSources();
        }
        SourceDownloadManager.startPictureDownload(context);
        instance.downloadSources = manager.getPictureModels();
    }

    private static void copyAsset(Context context, String asset, File target) {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
        }
    }
}
