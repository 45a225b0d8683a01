/*
 * Stand-in for the expansion downloader library's helpers, written for this project: the names of
 * the expansion files and whether such a file is in the app's expansion folder.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	/**
	 * For example main.3.net.example.app.obb, or patch.3.net.example.app.obb.
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * The expansion folder: Android/obb/<package> on the shared storage.
	 */
	public static File getSaveFilePath(Context c) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
	}

	/**
	 * True when the file is in the expansion folder with the given size; a file of another size
	 * is deleted when asked.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
