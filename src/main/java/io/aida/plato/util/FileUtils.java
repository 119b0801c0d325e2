/*
 * Locates and creates this app's per-level folders under the app's external files directory,
 * writes bitmaps and streams to files, and turns content and file Uris into display names or
 * filesystem paths. Folder getters build <external files dir>/plato/<level resource path>/<name>
 * and pass it through ensureDir. They therefore throw IOException when external storage is
 * unavailable or the folder can't be made. The Uri helpers query the ContentResolver and fall back
 * to the Uri's own path. The last four methods are aliases of earlier ones.
 */
package io.aida.plato.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.amazonaws.util.IOUtils;
import com.koushikdutta.async.util.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import io.aida.plato.OrganisationLevel;

public class FileUtils {

	public static File getSurveyFile(Context context, OrganisationLevel level, String filename) throws IOException {
		File file = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/surveys/" + filename);
		return ensureDir(file);
	}


    private static File getExternalDir(Context context) throws IOException {
        // getExternalFilesDir returns null when shared storage is not available. That case becomes
        // an IOException here, so every caller fails in the same checked way.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            throw new IOException("Cannot get access to external files dir");
        }
        return externalDir;
    }

	public static File getDocumentsDir(Context context, OrganisationLevel level) throws IOException {
        File dir =  new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/documents");
		return ensureDir(dir);
	}

	public static File getUserImagesDir(Context context, OrganisationLevel level) throws IOException {
        File dir = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/local_user_images");
		return ensureDir(dir);
    }

    public static File getMainSplashDir(Context context, OrganisationLevel level) throws IOException {
        File dir = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/main_splash");
        return ensureDir(dir);
    }

	public static File getNotesDir(Context context, OrganisationLevel level) throws IOException {
        File dir = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/notes");
		return ensureDir(dir);
    }

    public static File getSplashDir(Context context, OrganisationLevel level) throws IOException {
        File dir =  new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/splash");
        return ensureDir(dir);
    }

	public static File getTempDir(Context context, OrganisationLevel level) throws IOException {
        File dir = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/temp");
		return ensureDir(dir);
	}

	public static void clearTempDir(Context context, OrganisationLevel level) throws IOException {
        File dir = new File(getExternalDir(context) + "/plato/" + level.getResourcePath() + "/temp");
        File dirDir = ensureDir(dir);
        // ensureDir first creates the folder if it is absent, so FileUtility.deleteDirectory
        // receives an existing directory.
        FileUtility.deleteDirectory(dirDir);
	}

	public static File createTempImageFile(Context context, OrganisationLevel level) throws IOException {
		// A random UUID prefix, plus createTempFile's own random part, keeps file names from
		// colliding in the user images folder.
		return File.createTempFile(UUID.randomUUID().toString(), "png", getUserImagesDir(context, level));
	}

	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static File getNoMediaFile(Context context) throws IOException {
		// Only builds the path; neither the file nor the plato folder is created here.
		return new File(getExternalDir(context) + "/plato/.nomedia");
	}

	private static File ensureDir(File dir) throws IOException {
		// An existing path is returned unchanged, and mkdirs also creates any missing parent
		// folders; a false result becomes an IOException.
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (!result) {
				throw new IOException("Cannot create file.");
			}
		}
		return dir;
	}


	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		// A null bitmap writes nothing and leaves any existing file untouched. Otherwise the
		// bitmap is written as JPEG at quality 100, replacing the file's contents.
		if (bitmap != null) {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
	}

	public static void copyStream(InputStream stream, File file) throws IOException {
		// A null stream creates no file; try-with-resources closes the output even if the copy
		// fails.
		if (stream != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(stream, out);
            }
		}
	}

	public static String getDisplayName(ContentResolver contentResolver, Uri uri) {
		String displayName = null;
		// For content Uris the provider's DISPLAY_NAME is read from the first row, and the cursor
		// is closed in finally.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					displayName =
							cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (displayName == null) {
			// When no content name was found, the last path segment is used, so /docs/report.pdf
			// gives report.pdf.
			displayName = uri.getPath();
			int cut = displayName.lastIndexOf('/');
			if (cut != -1) {
				displayName = displayName.substring(cut + 1);
			}
		}
		return displayName;
	}


	/**
	 * Get a file path from a Uri. This will get the path for Storage Access
	 * Framework Documents, as well as the _data field for the MediaStore and
	 * other file-based ContentProviders.
	 *
	 * @param context The context.
	 * @param uri The Uri to query.
	 */
	public static String getPathFromUri(final Context context, Uri uri) {
		String selection = null;
		String[] selectionArgs = null;

		// DocumentProvider
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// ExternalStorageProvider
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// A document id such as primary:Download/a.txt splits into the volume and the
				// relative path; only the relative part is appended to the external storage
				// directory.
				final String[] split = docId.split(":");
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// The document id is read as a number and appended as an id to the public
				// downloads Uri.
				uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				// The prefix before the colon picks the image, video or audio collection; the part
				// after it becomes the _id filter.
				final String type = split[0];

				if ("image".equals(type)) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
			}
		}

		// Asks the provider for its _data column and returns the first row's value. Schemes other
		// than content and file give null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Files.FileColumns.DATA };
			try {
				Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	private static boolean isDownloadsDocument(final Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static String getFileName(ContentResolver contentResolver, Uri uri) {
		return getDisplayName(contentResolver, uri);
	}

	public static String getPath(Context context, Uri uri) {
		return getPathFromUri(context, uri);
	}

	public static File getImageDirectory(Context context, OrganisationLevel level) throws IOException {
		return getUserImagesDir(context, level);
	}

	public static File getCacheDirectory(Context context, OrganisationLevel level) throws IOException {
		return getTempDir(context, level);
	}
}
