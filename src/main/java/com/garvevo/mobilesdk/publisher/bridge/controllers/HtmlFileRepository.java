package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's cache that hold ad pages loaded into web views.
 */
public class HtmlFileRepository {

	private static final String DIRECTORY = "garvevo_html";

	private Context context;

	public HtmlFileRepository(Context context) {
		this.context = context;
	}

	/**
	 * Creates, or reuses, the page file of the given id.
	 * @param id the id of the page's owner
	 * @return the file, existing and empty unless it was written before
	 * @throws IOException if the file cannot be created
	 */
	public File createFile(int id) throws IOException {
		File directory = new File(context.getCacheDir(), DIRECTORY);
		directory.mkdirs();
		File file = new File(directory, "ad_" + id + ".html");
		file.createNewFile();
		return file;
	}
}
