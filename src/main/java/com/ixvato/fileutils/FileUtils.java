package com.ixvato.fileutils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Path pieces and display strings for a file. Reading, copying and deleting files live in FileIO.
 */
public class FileUtils {
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * The folder part without a trailing separator: "/a/b/c.doc" gives "/a/b", "/c.doc" gives "/"
	 * and a bare name gives "".
	 */
	public static String getFolderPath(String path) {
		int index = path.lastIndexOf('/');
		if (index < 0)
			return "";
		if (index == 0)
			return "/";
		return path.substring(0, index);
	}

	private static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * "/a/b.c.docx" gives "b.c". A name without a dot, or starting with its only dot, is kept whole.
	 */
	public static String getFileNameWithOutExtension(String path) {
		String name = getFileName(path);
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * The extension of the file name with its dot, lower case: "/a/B.DOCX" gives ".docx". A null
	 * path or a name without an extension gives null.
	 */
	public static String getFileExtension(String path) {
		if (path == null)
			return null;
		String name = getFileName(path);
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index).toLowerCase() : null;
	}

	/**
	 * The size in the largest unit that keeps it at 1 or more, to two decimals without trailing
	 * zeros: 1572864 gives "1.5MB".
	 */
	public static String getSizeString(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(value) + SIZE_UNITS[unit];
	}

	/**
	 * Date and time in the device's formats.
	 */
	public static String getDateString(Context context, long time) {
		Date date = new Date(time);
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}
}
