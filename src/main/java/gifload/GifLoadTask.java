/*
 * Streams the response body of the URL in params[0] into a ".part" file in the app cache
 * directory, then renames it to the file name set earlier and hands the final path to the listener
 * on the main thread. Call setFileName before execute, because doInBackground builds the target
 * path from it. A failure, a cancel or a failed rename yields null, and then the listener is not
 * called.
 */
package gifload;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.FileUtils;
import cn.fenvinor.hdscapp.HDApplication;

/**
 * Downloads a remote GIF into the app cache directory under the given file name. Parameters are
 * the URL and the image node it belongs to; the listener gets the local path once it is written.
 */
public class GifLoadTask extends AsyncTask<Object, Void, String> {

    public interface Listener {
        void onLoaded(String path);
    }

    private String fileName;
    private Listener listener;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        String url = (String) params[0];
        File file = new File(FileUtils.getCacheDirectory(HDApplication.getAppContext()), fileName);
        // The data goes to a separate name first, so a file at the target path only ever appears
        // complete, through the rename.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checking once per 8 KB chunk lets cancel() stop a long download between
                    // reads. AsyncTask then skips onPostExecute for the cancelled task.
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                }
            }
            // If the rename fails, the result is null, so the listener hears nothing even though
            // the data was received.
            return part.renameTo(file) ? file.getPath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any half-written data after a network or file error.
            part.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && listener != null) {
            listener.onLoaded(path);
        }
    }
}
