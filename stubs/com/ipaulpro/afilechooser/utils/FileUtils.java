/*
 * Stand-in for the aFileChooser library's FileUtils, which no registry here serves: a small
 * replacement written for this app, with only the two members the app calls.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {
	private FileUtils() {}

	/** The File a file:// Uri points at (its path), or null for no Uri or no path. */
	public static File getFile(Uri uri) {
		if (uri == null || uri.getPath() == null) return null;
		return new File(uri.getPath());
	}

	/** An ACTION_GET_CONTENT intent for any openable file. */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
