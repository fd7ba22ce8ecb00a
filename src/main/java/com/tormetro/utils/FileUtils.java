package com.tormetro.utils;

import android.content.Context;
import android.os.Environment;

import com.tormetro.MyApplication;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * Sets Constants.path to the external storage root and creates the app's folders under it.
	 * The folders may not be created yet (no storage permission on first start); the path is
	 * set anyway.
	 */
	public static void createCacheFolder() {
		File root = Environment.getExternalStorageDirectory();
		if (root == null && MyApplication.getContext() != null) {
			root = MyApplication.getContext().getFilesDir();
		}
		if (root == null) {
			return;
		}
		Constants.path = root.getAbsolutePath();
		String[] dirs = {Constants._image, Constants._anex, Constants._audio, Constants._video, Constants._log};
		for (String dir : dirs) {
			new File(Constants.path + dir).mkdirs();
		}
	}

	/** Size of the app's cache folders, e.g. "1.2MB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** Deletes the contents of the app's cache folders. */
	public static void deleteCacheFile() {
		Context context = MyApplication.getContext();
		if (context == null) {
			return;
		}
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/** Deletes the file or folder (with its contents) at the path. */
	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		deleteContents(file);
		file.delete();
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteContents(f);
			f.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static String getFormatSize(long size) {
		double mb = size / 1024.0 / 1024.0;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024.0);
	}
}
