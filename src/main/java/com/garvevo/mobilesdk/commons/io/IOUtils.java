package com.garvevo.mobilesdk.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

	private static final int BUFFER_SIZE = 4096;

	private IOUtils() {
	}

	/**
	 * Copies every byte of the input to the output. Neither stream is closed.
	 * @return the number of bytes copied
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int read;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
			count += read;
		}
		return count;
	}

	/**
	 * Closes the stream, ignoring a null stream and any exception.
	 */
	public static void closeQuietly(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ignored) {
		}
	}
}
