package app.cardconfig;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地 HTTP 文件服务器，按 uri 提供已登记的文件
 */
public class FileHttpServer extends NanoHTTPD {
    private Map<String, FileEntry> files = new HashMap<String, FileEntry>();

    public FileHttpServer(int port) {
        super(port);
    }

    /**
     * Registering the same path again replaces the earlier entry.
     */
    public void addFile(String path, String filePath, String mimeType) {
        files.put(path, new FileEntry(filePath, mimeType));
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();
        Log.d("HttpFileServer", "serve: " + method + ", uri: " + uri);

        // Only GET requests whose path exactly matches a key given to addFile are served here.
        // Other methods, unknown paths and files that cannot be opened fall through to super.serve.
        if (Method.GET.equals(method)) {
            FileEntry fileEntry = files.get(uri);
            if (fileEntry != null) {
                File file = new File(fileEntry.path);
                try {
                    // The length is read from disk at request time, not at registration.
                    return newFixedLengthResponse(Response.Status.OK, fileEntry.mimeType, new FileInputStream(file), file.length());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.serve(session);
    }

    private static class FileEntry {
        String path;
        String mimeType;

        public FileEntry(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }
}
