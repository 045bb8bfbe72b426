/*
 * Helpers for the app's storage: two folder getters that create their folder before returning it,
 * a recursive delete, and writing a bitmap as a PNG file.
 */
package cc.welrinex.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App folders and file helpers.
 */
public class FileUtil {
	static final String ALBUM_NAME = "Welrinex";

	/** &lt;external files dir&gt;/download/&lt;name&gt;, created. */
	public static File getExtPrivateStorageDownloadUserDir(Context context, String name) {
		File dir = new File(new File(context.getApplicationContext().getExternalFilesDir(null), "download"), name);
		// The mkdirs result is not checked, so the returned folder may not exist.
		dir.mkdirs();
		return dir;
	}

	/** The app's folder in the public Pictures dir, created. */
	public static File getAlbumExtPublicPicDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
		dir.mkdirs();
		return dir;
	}

	/** Deletes a file or a whole folder tree. */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file, so only the file itself is deleted; for a folder
		// the children go first, since File.delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}

	public static void saveToPng(Bitmap bitmap, File file) {
		if (bitmap == null || file == null)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect; the boolean result of compress
			// is not checked.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after a failed write; a failure to close is only logged.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
