/*
 * Turns files and content Uris into filesystem paths and removes directory trees. getPath sorts a
 * Uri by its document-provider authority or by its content or file scheme. It then either cuts the
 * path out of the Uri itself or builds a query Uri for getDataColumn, which reads the _data column
 * of the first matching row. No method keeps state, so they can be called in any order.
 */
package app.animtext;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import app.util.FileHasher;

public class FileUtils {
	private static final String TAG = "h";
	
	/**
	 * Deletes children depth-first before the directory itself and stops at the first child that
	 * cannot be deleted, returning false with the rest left in place. A null argument yields
	 * false, and a directory whose list() returns null falls through to a plain delete().
	 */
	public static boolean deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			if (children != null) {
				for (String child : children) {
					boolean success = deleteRecursively(new File(
							fileOrDirectory, child));
					if (!success) {
						return false;
					}
				}
				return fileOrDirectory.delete();
			}
		}

		return fileOrDirectory != null ? fileOrDirectory.delete() : false;
	}

	@SuppressLint("NewApi")
	public static String getPath(Uri uri, Context context) {

		if (uri == null || context == null)
			return null;
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		// DocumentProvider
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);

			// A raw: document id carries the path itself, so the prefix is stripped and the rest
			// is returned without any query.
			if (documentId.startsWith("raw:")) {

				return documentId.substring("raw:".length());

			} else if (isExternalStorageDocument(uri)) {
				// ExternalStorageProvider
				String[] split = documentId.split(":");
				String type = split[0];

				// Only the primary volume is mapped: an id of primary:Movies/a.mp4 becomes the
				// external storage directory plus /Movies/a.mp4, and other volume ids fall through
				// to the final null.
				if ("primary".equalsIgnoreCase(type)) {
					return Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			} else if (isExternalDownloadsDocument(uri)) {
				// DownloadsProvider
				final long id;
				// A download id must parse as a long to be appended to the public downloads Uri;
				// any other id returns null.
				try {
					id = Long.valueOf(documentId);
				} catch (Exception e) {
					return null;
				}

				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						id);

				return getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				// MediaProvider
				String[] split = documentId.split(":");
				String type = split[0];

				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null)
					return null;
				String selection = "_id=?";
				// For an id such as image:42, the second part, 42, becomes the _id argument
				// queried against the image collection.
				String[] selectionArgs = new String[] { split[1] };
				return getDataColumn(context, contentUri, selection,
						selectionArgs);

			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}

	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			// Only the first row is read, and a missing cursor or an empty result gives null. The
			// finally block closes the cursor on every path, including when getColumnIndexOrThrow
			// throws.
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return null;
	}

	public static String getFilePath(File file) {
		return FileHasher.computeHash(file);

	}

	public static long getFileLength(File file) {
		if(file != null && file.exists()){
			return file.length();
		}
		// Null and nonexistent files both report -1, which callers can tell apart from an empty
		// file's 0.
		Log.e(TAG, "file is not exists");
		return -1;
	}

	public static boolean isExternalDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
}
