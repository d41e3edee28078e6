/*
 * Measures and empties the app's internal and external cache folders. Both paths walk the tree
 * recursively, and a null or unreadable folder counts as empty.
 */
package com.example.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** The app's cache: its size as a text, and clearing it. */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		// getExternalCacheDir can be null when storage is unavailable; getFolderSize then adds 0.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	/** Empties dir and its subfolders; dir itself stays. */
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory.
				deleteDir(file);
			}
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** 0 gives "0K", 1536 "1.50KB", 3 MB "3.00MB". */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		int i = 0;
		// Divides by 1024 per unit and stops at TB. 1048575 bytes is 1023.999 KB, which is under
		// 1024, so it stays in KB and rounds to "1024.00KB".
		while (kiloByte >= 1024 && i < units.length - 1) {
			kiloByte /= 1024;
			i++;
		}
		return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
