package com.garvevo.mobilesdk.commons.utils;

import android.content.Context;

import com.garvevo.mobilesdk.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped on the class path into the app's private storage, where they can be read
 * by path.
 */
public class AssetsUtils {

	private Context context;

	public AssetsUtils(Context context) {
		this.context = context;
	}

	/**
	 * Copies the class-path resource byte for byte into the app's files directory under the alias,
	 * unless a file is already there.
	 * @param alias relative path of the copy in the files directory
	 * @param source class-path name of the resource
	 * @return the absolute path of the copy
	 * @throws IOException if the resource is missing or cannot be copied
	 */
	public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
		File file = new File(context.getFilesDir(), alias);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		InputStream input = AssetsUtils.class.getClassLoader().getResourceAsStream(source);
		if (input == null) {
			throw new IOException("Resource not found: " + source);
		}
		file.getParentFile().mkdirs();
		// Written under a temporary name, so a failed copy never passes for a finished one.
		File partial = new File(file.getPath() + ".part");
		OutputStream output = null;
		try {
			output = new FileOutputStream(partial);
			IOUtils.copyLarge(input, output);
			output.close();
			if (!partial.renameTo(file)) {
				throw new IOException("Cannot create " + file);
			}
		} finally {
			IOUtils.closeQuietly(output);
			input.close();
			partial.delete();
		}
		return file.getAbsolutePath();
	}
}
