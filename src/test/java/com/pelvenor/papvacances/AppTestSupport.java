package com.pelvenor.papvacances;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import papserver.PapServer;

/**
 * Runs the app under Robolectric against the stand-in server: starts the server once and points
 * the app at it, starts MainActivity, waits for what the network and the main looper deliver,
 * and lists what a screen shows.
 */
public final class AppTestSupport {

	private static PapServer server;

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-in server once and points the app's settings pap.api.server and
	 * pap.web.server at it. PAPApplication reads them when its class loads, so call this first,
	 * e.g. from a @BeforeClass method.
	 */
	public static synchronized PapServer server() {
		if (server == null) {
			server = PapServer.start(0);
			System.setProperty("pap.api.server", server.getBaseUrl());
			System.setProperty("pap.web.server", server.getBaseUrl());
		}
		return server;
	}

	/** MainActivity's preferences ("pap_app_prefs"). */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pap_app_prefs", Context.MODE_PRIVATE);
	}

	/** As after an earlier visit that ended just now: no help pages, no splash. */
	public static void returningUser() {
		prefs().edit().putBoolean("pap_first_run", false)
				.putLong("SPLASH_TIMEOUT_KEY", System.currentTimeMillis()).commit();
	}

	/** Creates, starts, resumes and shows MainActivity, then runs what the main looper holds. */
	public static ActivityController<MainActivity> launch() {
		if (!PAPApplication.BASE_URL.startsWith(server().getBaseUrl()))
			throw new IllegalStateException("PAPApplication was loaded before server(): " + PAPApplication.BASE_URL);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, e.g. past a debounce delay. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Idles the main looper until probe gives something other than null or false (answers come
	 * from other threads); fails after 20 s.
	 */
	public static <T> T waitFor(String what, Supplier<T> probe) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle(10);
			T value = probe.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets answers still on their way arrive, so that they land in the test that asked for them. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			idle(10);
			sleep(40);
		}
	}

	/** The fragment visible in the content frame, or null. */
	public static Fragment shownFragment(MainActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.getId() == R.id.content_frame && f.isVisible())
				return f;
		return null;
	}

	/**
	 * What the views under root show, in view order: the text of each shown TextView with text,
	 * "[image id WxH]" for each shown ImageView with a drawable (with its centre's colour if a
	 * bitmap).
	 */
	public static List<String> screen(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static String idName(View v) {
		try {
			return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (d != null)
			out.add("[image " + idName(v) + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()
					+ (b != null ? String.format(" #%06x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff) : "")
					+ "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Swipes the view to the right across its whole width, as a finger would, and lets the
	 * animations that follow run.
	 */
	public static void swipe(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f, end = view.getWidth();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, end * i / 4, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, end, y, 0));
		idle(1000);
	}

	/** Taps the side menu's entry with this title, past the 500 ms guard of the previous switch. */
	public static void pickMenu(MainActivity activity, String title) {
		idle(600);
		ListView list = activity.findViewById(R.id.main_menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(title))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}
}
