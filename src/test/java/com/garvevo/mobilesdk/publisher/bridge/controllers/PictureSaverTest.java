/*
 * Tests PictureSaver's storePicture: a confirm dialog, then a downloaded picture or a screenshot
 * saved under a Pictures folder and handed to a media scan, or an mraid error script on refusal or
 * failure. A test ContentProvider registered under the "media" authority puts each path it is
 * asked to scan into a static queue. The store helper answers the dialog and idles the main
 * looper, and the scripts sent back are collected in scripts.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.LocalHttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureSaverTest {

	/** Stands for the system's media provider, which takes the scan requests. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; a blocking queue lets the test
		 * wait for the save done in the background.
		 */
		static final BlockingQueue<String> scanned = new LinkedBlockingQueue<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The scanned file's path arrives as arg.
			scanned.add(arg);
			return new Bundle();
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private final LocalHttpServer server = new LocalHttpServer();
	private final List<String> scripts = new CopyOnWriteArrayList<String>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	public PictureSaverTest() throws Exception {
		// Mounted external storage lets the saver write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Asks to store the url and answers the confirm dialog with the given button. */
	private String store(String url, int button) throws Exception {
		// Shows the dialog; the latest dialog is taken, its message kept, the given button
		// clicked, and the looper idled to run what the click queued.
		new PictureSaver(script -> scripts.add(script)).storePicture(url, activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void savesDownloadedPicturesAndScreenshotsAfterConfirming() throws Exception {
		byte[] picture = { 1, 2, 3 };
		server.answer("/pic.jpg", picture);
		assertEquals("Save this picture to your pictures?", store(server.url("/pic.jpg"), AlertDialog.BUTTON_POSITIVE));
		// The saver's folder is fixed when its class loads, so the scanned path tells where it is.
		File saved = new File(MediaProvider.scanned.poll(10, TimeUnit.SECONDS));
		assertEquals("Pictures/pic.jpg", saved.getParentFile().getName() + "/" + saved.getName());
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));

		// The leading space does not stop the url from being taken as a screenshot request; the
		// file is Screenshot1.jpg in the same folder.
		assertEquals("Save a screenshot to your pictures?", store(" mraid://screenshot", AlertDialog.BUTTON_POSITIVE));
		File screenshot = new File(MediaProvider.scanned.poll(10, TimeUnit.SECONDS));
		assertEquals(new File(saved.getParent(), "Screenshot1.jpg"), screenshot);
		assertTrue(screenshot.length() > 0);
		// No error script is sent when both saves succeed.
		assertEquals(0, scripts.size());
	}

	@Test
	public void refusalOrFailureFiresTheErrorEvent() throws Exception {
		store(server.url("/pic.jpg"), AlertDialog.BUTTON_NEGATIVE);
		store(server.url("/missing.jpg"), AlertDialog.BUTTON_POSITIVE);
		// Only the second call downloads: refusing the dialog sends no request, and the 404 that
		// follows gives "Error occurred.".
		assertEquals(1, server.requests.size());
		assertEquals("mraid.fireErrorEvent(\"Cancelled by user.\", \"storePicture\");", scripts.get(0));
		assertEquals("mraid.fireErrorEvent(\"Error occurred.\", \"storePicture\");", scripts.get(1));
		assertEquals(2, scripts.size());
	}
}
