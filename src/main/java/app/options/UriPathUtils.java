/*
 * Turns an Android content or file Uri into a file-system path string. getPath checks document
 * Uris by provider authority: external storage ids are mapped to a path on the primary volume, and
 * downloads and media ids become queries that queryDataColumn runs against the MediaStore DATA
 * column. Other Uris are read directly when they use the file scheme, or queried the same way
 * otherwise. The result is empty when nothing matches, and can be null when a query finds no row
 * or column.
 */
package app.options;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 根据uri获取对应的文件路径
 *
 */
public class UriPathUtils {
    /**
     * 通过 {@link ContentResolver} 查询指定 Uri 的 {@link MediaStore.MediaColumns#DATA} 的值。
     *
     * @param context       ContentResolver 的宿主
     * @param uri           要查询的 Uri
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     * @return 返回 {@link MediaStore.MediaColumns#DATA} 的值
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // Only the first row is read. A null cursor, no rows or no DATA column leave the
            // result null, and an exception from query reaches the caller after the cursor is
            // closed.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }

        } finally {
            // ContentResolver 的 query 操作，需要及时关闭 Cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * 通过 {@link Uri} 获取对应文件的真实路径
     *
     * @param context ContentResolver 的宿主
     * @param uri     要查询的 Uri
     * @return 返回 Uri 对应文件的真实路径
     */
    public static String getPath(Context context, Uri uri) {
        String filePath = "";

        if (context == null || uri == null) return filePath;

        // Document Uris exist only from API 19, so older devices always take the plain branch
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);

            // 来自外部存储文档
            if (isExternalStorageDocument(uri)) {
                // An id such as primary:DCIM/a.jpg splits into the volume type and the relative
                // path. Only the primary volume is mapped, so other volumes leave the result
                // empty.
                String[] split = documentId.split(":");
                if (split.length >= 2) {
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) { // 外部主设备
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }

            }

            // 来自下载内容提供者文档
            else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a number. A non-numeric id makes
                // Long.valueOf throw NumberFormatException, which leaves the result empty.
                try {
                    // The numeric id is appended to the public downloads content Uri, and that
                    // row's DATA column is queried.
                    Uri uri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(documentId));
                    filePath = queryDataColumn(context, uri2, null, null);
                } catch (NumberFormatException e) {
                    filePath = "";
                }
            }

            // 来自媒体内容提供者文档
            else if (isMediaDocument(uri)) {
                // Media ids look like image:42. The type picks the MediaStore table and the number
                // is matched against _id; any other type leaves the result empty.
                String[] split = documentId.split(":");
                if (split.length >= 2) {
                    String type = split[0];

                    Uri uri2 = null;
                    if ("image".equals(type)) { // 图片
                        uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) { // 视频
                        uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) { // 音频
                        uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    if (uri2 != null) {
                        filePath = queryDataColumn(context, uri2, "_id=?", new String[]{split[1]});
                    }
                }
            }

            // 非文档 Uri，或低于 API 19 的设备
        } else {
            // 来自文件访问器打开的文档
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                // For file Uris, the path part is already the file path.
                filePath = uri.getPath();
            }

            // 来自内容提供者
            else {
                // Any other scheme, content included, is queried directly for its DATA column.
                filePath = queryDataColumn(context, uri, null, null);
            }
        }
        return filePath;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
