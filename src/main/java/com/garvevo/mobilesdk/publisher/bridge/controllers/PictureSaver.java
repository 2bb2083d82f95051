/*
 * Saves images for a rich media view, but only after the user confirms a dialog. storePicture
 * reads the url and picks one of three actions: a screenshot of the current activity's window,
 * opening a camera app, or downloading the url into the shared pictures folder on external
 * storage. Files this code writes are passed to the media scanner through notifyGallery. Failures
 * arrive as CannotSavePictureException and are caught in the dialog's button listeners, which
 * inject an error-event script through the callback and log the error. Declining the dialog
 * injects an error event too.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

public class PictureSaver {

	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int PICTURE_QUALITY = 90;

	/**
	 * MessageFormat pattern where {0} receives the counter, so counter 1 gives "Screenshot1.jpg".
	 */
	private static final String SCREENSHOT_NAME = "Screenshot{0}.jpg";

	/**
	 * Computed once when the class loads, and both the screenshot and download paths write here.
	 */
	private static final String PICTURES_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Pictures";

	/**
	 * Compared with the trimmed url in storePicture, as is SCREENSHOT_URL; any other url is
	 * treated as a download address.
	 */
	private static final String PICTURE_URL = "mraid://photo";

	private static final String SCREENSHOT_URL = "mraid://screenshot";

	private static final SDKLogger LOGGER = SDKLogger.getInstance(PictureSaver.class);

	private RichMediaViewCallback richMediaViewCallback;

	/**
	 * Set by each notifyGallery call and read by that call's scanner client callbacks, so a later
	 * call replaces it.
	 */
	private MediaScannerConnection mediaScannerConnection;

	private LocalizedTextsProvider localizedTextsProvider = new LocalizedTextsProvider();

	public PictureSaver(RichMediaViewCallback richMediaViewCallback) {

		this.richMediaViewCallback = richMediaViewCallback;
	}

	/**
	 * Captures the root view through its drawing cache and copies it into a bitmap of its own. It
	 * then writes that bitmap as JPEG under the first unused ScreenshotN.jpg name.
	 */
	private synchronized void takeScreenShot(View v, Context context) throws CannotSavePictureException {

		// Take screenshot
		View rootView = v.getRootView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap screenShotBitmap = rootView.getDrawingCache();

		// getDrawingCache returns null when no cache could be built, which is reported as a
		// failure instead of writing a file.
		if (screenShotBitmap == null) {

			throw new CannotSavePictureException("Cannot access drawing cache.");
		}

		// Draw bitmap to a new bitmap to have it mutable
		Bitmap bmp = Bitmap.createBitmap(screenShotBitmap.getWidth(), screenShotBitmap.getHeight(),
				screenShotBitmap.getConfig());
		// The copy is needed because the cached bitmap belongs to the view and is destroyed a few
		// lines below.
		new Canvas(bmp).drawBitmap(screenShotBitmap, new Matrix(), null);

		// Release drawing cache
		rootView.setDrawingCacheEnabled(false);
		// The cache is released before the storage check, so it is freed even when storage is not
		// mounted.
		rootView.destroyDrawingCache();

		// Save screenshot as image
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			initPicturesDir();
			try {

				// Probes names upward from 1, so if Screenshot1.jpg and Screenshot2.jpg exist, the
				// counter stops at 3.
				int counter = 1;
				String newName = MessageFormat.format(SCREENSHOT_NAME, counter);
				while (new File(PICTURES_FOLDER + "/" + newName).exists()) {
					newName = MessageFormat.format(SCREENSHOT_NAME, ++counter);
				}

				String path = PICTURES_FOLDER + "/" + newName;
				OutputStream fOutputStream = new FileOutputStream(new File(path));
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOutputStream);

					fOutputStream.flush();
				} finally {
					// Closing in finally releases the file even when compress or flush throws;
					// that exception is then wrapped below.
					fOutputStream.close();
				}

				// Scanning happens only after the stream is closed, so the scanner sees the
				// complete file.
				notifyGallery(context, path);

				v.postInvalidate();

			} catch (Exception ex) {

				// Any failure, including a missing folder or an I/O error, reaches JavaScript as a
				// CannotSavePictureException.
				throw new CannotSavePictureException("An exception occurred while shooting the screen.", ex);
			}

		} else {

			throw new CannotSavePictureException("Removable storage is not mounted. Cannot save screenshot.");
		}

	}

	private void savePictureFromWeb(String url, Context context) throws CannotSavePictureException {

		HttpRequester httpRequester = new HttpRequester();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			initPicturesDir();
			try {

				// downloadFile writes into the pictures folder and returns the saved file's path,
				// which is handed to the scanner.
				String path = httpRequester.downloadFile(url, PICTURES_FOLDER);

				notifyGallery(context, path);

			} catch (HttpRequesterException httpRequesterException) {

				throw new CannotSavePictureException("Picture cannot be saved.", httpRequesterException);

			}

		} else {

			throw new CannotSavePictureException("External storage not mounted.");
		}
	}

	/**
	 * If the folder cannot be created, the later write fails and surfaces as
	 * CannotSavePictureException.
	 */
	private void initPicturesDir() {

		File fPicturesFolder = new File(PICTURES_FOLDER);

		if (!fPicturesFolder.exists()) {
			fPicturesFolder.mkdirs();
		}

	}

	/**
	 * connect is asynchronous: onMediaScannerConnected starts the scan of the captured path, and
	 * onScanCompleted disconnects.
	 */
	private void notifyGallery(Context context, final String path) {

		MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnectionClient() {

			public void onMediaScannerConnected() {

				// With a null MIME type, the scanner infers the type from the file extension.
				mediaScannerConnection.scanFile(path, null);
			}

			public void onScanCompleted(String path, Uri uri) {

				if (path.equals(path)) {

					mediaScannerConnection.disconnect();
				}
			}
		};

		mediaScannerConnection = new MediaScannerConnection(context, mediaScannerConnectionClient);
		mediaScannerConnection.connect();

	}

	/**
	 * A null url does nothing. Otherwise the dialog text and confirm action depend on the url, and
	 * nothing is saved unless the user confirms.
	 */
	public void storePicture(final String url, final Context context) throws CannotSavePictureException {

		if (url != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			OnClickListener positiveButtonClickListener;

			if (url.trim().equals(SCREENSHOT_URL)) {
				builder.setMessage(localizedTextsProvider.getText(context,
						LocalizedTextsProvider.TextResources.TXT_STORE_SCREENSHOT_ALERT));

				positiveButtonClickListener = new OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						try {

							// For screenshots the context must be an Activity; a failed cast is
							// outside the exception type caught below.
							Activity activity = (Activity) context;
							// The content view's root view is captured, so the screenshot covers
							// the whole window.
							View view = activity.findViewById(android.R.id.content);

							takeScreenShot(view, context);

						}
						catch (CannotSavePictureException cannotSavePictureException) {
							// On failure the dialog is closed and an error event named
							// "storePicture" is fired, so the ad script learns the action failed.
							dialog.dismiss();
							richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture",
									cannotSavePictureException);
						}

					}
				};
			} else if (url.trim().equals(PICTURE_URL)) {
				builder.setMessage(localizedTextsProvider.getText(context,
						LocalizedTextsProvider.TextResources.TXT_TAKE_PHOTO_ALERT));

				positiveButtonClickListener = new OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						try {

							takePicture(context);

						}
						catch (CannotSavePictureException cannotSavePictureException) {
							dialog.dismiss();
							richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture",
									cannotSavePictureException);
						}

					}
				};

			}
			else {
				// Any url other than the two mraid values, for example an http address, is
				// downloaded as a file.
				builder.setMessage(localizedTextsProvider.getText(context,
						LocalizedTextsProvider.TextResources.TXT_STORE_PICTURE_ALERT));
				positiveButtonClickListener = new OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						try {

							savePictureFromWeb(url, context);

						}
						catch (CannotSavePictureException cannotSavePictureException) {
							dialog.dismiss();
							richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture",
									cannotSavePictureException);
						}
					}
				};
			}

			builder.setPositiveButton(localizedTextsProvider.getText(context,
					LocalizedTextsProvider.TextResources.TXT_CONFIRM), positiveButtonClickListener);

			builder.setNegativeButton(localizedTextsProvider.getText(context,
					LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Declining is reported to the ad script as an error event, the same
							// way a failure is.
							richMediaViewCallback.injectJavaScript(JavaScriptLibrary.
									getFireErrorEventJS("Cancelled by user.", "storePicture"));
							dialog.dismiss();
						}
					});
			// The dialog cannot be cancelled, so the back key cannot close it without one of the
			// two buttons running.
			builder.setCancelable(false);
			builder.create().show();

		}

	}

	/**
	 * Only opens a camera app and does not save anything itself. If the still-image intent cannot
	 * start, it tries one explicitly named camera activity, and only when both fail does it throw.
	 */
	private void takePicture(Context context) throws CannotSavePictureException {

		try {
			context.startActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"));
		} catch (Throwable stillImageError) {

			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setComponent(new ComponentName(
						"com.motorola.Camera",
						"com.motorola.Camera.Camera"));
				context.startActivity(i);
			} catch (Throwable cameraError) {
				throw new CannotSavePictureException("Cannot start camera.", cameraError);
			}
		}
	}

	/**
	 * The single failure type this class throws; storePicture's listeners catch it and turn it
	 * into a JavaScript error event.
	 */
	public static class CannotSavePictureException extends BaseException {

		private static final long serialVersionUID = -3036321071287036244L;

		public CannotSavePictureException() {
		}

		public CannotSavePictureException(String message, Throwable throwable) {
			super(message, throwable);

		}

		public CannotSavePictureException(String message) {
			super(message);

		}

		public CannotSavePictureException(Throwable throwable) {
			super(throwable);

		}

	}

}
