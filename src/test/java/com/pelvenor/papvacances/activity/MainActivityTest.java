/*
 * Launches MainActivity under Robolectric and checks its shell: menu entries and login row, home
 * themes, first-run help, splash timing, permission requests and the explanation shown for each
 * refusal. Each test writes its preferences, the first-run flag or returningUser, before launch,
 * so that start-up sees them. The home test reads the themes JSON and the first result title from
 * the server given by server(), so its expected counts and titles follow the served data. The
 * helpers read the menu through its adapter, read the login row's title, and send full back-key
 * presses.
 */
package com.pelvenor.papvacances.activity;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvenor.papvacances.AppTestCase;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.adapter.MenuItem;
import com.pelvenor.papvacances.fragment.HelpFragment;
import com.pelvenor.papvacances.fragment.LogInFragment;
import com.pelvenor.papvacances.fragment.MainFragment;
import com.pelvenor.papvacances.fragment.PlusFragment;
import com.pelvenor.papvacances.fragment.SearchFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The start of the app, one test per job of its shell: start, home themes, side menu, first run,
 * splash, permissions.
 */
public class MainActivityTest extends AppTestCase {

	@Test
	public void startBringsUpApplicationMenuHomeAndSplash() {
		// With the first-run flag false, home rather than help is the first fragment.
		prefs().edit().putBoolean("pap_first_run", false).commit();
		MainActivity activity = launch().get();

		assertTrue(activity.getApplication() instanceof PAPApplication);
		assertEquals(List.of("Accueil", "Rechercher", "Plus"), menuTitles(activity));
		assertEquals("Se connecter", loginRowText(activity));
		assertTrue(shownFragment(activity) instanceof MainFragment);
		// Never stopped before: the splash is loaded and shown, once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void homeShowsEachThemeOnceAndATapOpensItsResults() throws Exception {
		returningUser();
		MainActivity activity = launch().get();
		// The expected theme count and the first theme's link come from thematiques.json itself.
		JsonObject themes = json(server().getBaseUrl() + "RestApi/V1/thematiques.json");
		// Returns the container only once it is shown, and null until then.
		LinearLayout list = waitFor("the themes", () -> activity.findViewById(R.id.main_container).isShown()
				? (LinearLayout) activity.findViewById(R.id.main_container) : null);
		idle(500);
		assertEquals(themes.getAsJsonArray("thematiques").size(), list.getChildCount());
		ImageView first = list.getChildAt(0).findViewById(R.id.main_first_image);
		assertNotNull(first.getDrawable());

		first.performClick();
		idle();
		Fragment results = shownFragment(activity);
		assertTrue(results instanceof SearchResultsFragment);
		// The expected title is found by following the first theme's self link and reading the
		// first embedded annonce of that response.
		String href = themes.getAsJsonArray("thematiques").get(0).getAsJsonObject()
				.getAsJsonObject("_links").getAsJsonObject("self").get("href").getAsString();
		String title = json(href).getAsJsonObject("_embedded").getAsJsonArray("annonce").get(0)
				.getAsJsonObject().get("title").getAsString();
		waitFor("the theme's first result", () -> screen(results.getView()).contains(title));
	}

	@Test
	public void menuEntriesOpenTheirSectionsAndBackOpensThenClosesMenu() {
		returningUser();
		MainActivity activity = launch().get();

		activity.findViewById(R.id.header_menu_button).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		pickMenu(activity, "Rechercher");
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertTrue(shownFragment(activity) instanceof SearchFragment);
		pickMenu(activity, "Plus");
		assertTrue(shownFragment(activity) instanceof PlusFragment);
		// Help is reached from a button inside Plus, not from the menu.
		shownFragment(activity).getView().findViewById(R.id.help).performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof HelpFragment);
		pickMenu(activity, "Plus");
		assertTrue(shownFragment(activity) instanceof PlusFragment);
		// Going from Help back to Plus through the menu leaves the back stack empty, so menu picks
		// replace the current fragment rather than stacking on it.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		idle(600);
		activity.findViewById(R.id.main_menu_login_item).performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof LogInFragment);
		pickMenu(activity, "Accueil");
		assertTrue(shownFragment(activity) instanceof MainFragment);

		// Once logged in, the login row changes to "Se déconnecter" and "Ma sélection" becomes
		// pickable; after logout the menu is back to three entries.
		activity.setEmailAndToken("lea@mail.example", "token");
		activity.loginStateChanged(true);
		assertEquals("Se déconnecter", loginRowText(activity));
		pickMenu(activity, "Ma sélection");
		assertTrue(shownFragment(activity) instanceof SearchResultsFragment);
		activity.logout();
		activity.loginStateChanged(false);
		assertEquals(List.of("Accueil", "Rechercher", "Plus"), menuTitles(activity));

		// With nothing on the back stack, the first back press opens the menu instead of leaving,
		// and only the second one finishes the activity.
		pressBack(activity);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunShowsHelpOnceAndItsLastPageGoesHome() {
		// No preferences are set, so this is a first run and help is shown first.
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		Fragment help = shownFragment(activity);
		assertTrue(help instanceof HelpFragment);
		ViewPager pager = help.getView().findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());

		// Passing false jumps to the last of the seven pages (index 6) without a smooth scroll.
		pager.setCurrentItem(6, false);
		// The home button exists only on the last page, so it is found by searching the whole
		// pager.
		View toHome = waitFor("the last help page", () -> pager.findViewById(R.id.btn_to_home));
		waitFor("its image", () -> ((ImageView) ((View) toHome.getParent()).findViewById(R.id.image_place)).getDrawable());
		toHome.performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof MainFragment);

		// A full stop and restart after leaving help still shows home, so help appears only on the
		// first run.
		controller.pause().stop().restart().resume();
		idle();
		assertTrue(shownFragment(activity) instanceof MainFragment);
	}

	@Test
	public void splashIsShownOnlyAfterTwoMinutesAway() {
		returningUser();
		ActivityController<MainActivity> controller = launch();
		// With returningUser's setup, no splash shows at launch or after a quick stop and restart.
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		controller.pause().stop().restart().resume();
		idle();
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		controller.pause().stop();
		// Written between stop and restart, 121000 ms in the past is one second over two minutes,
		// so the restart shows exactly one splash dialog.
		prefs().edit().putLong("SPLASH_TIMEOUT_KEY", System.currentTimeMillis() - 121000).commit();
		controller.restart().resume();
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void startRequestsThePermissionsAndARefusalIsExplained() {
		returningUser();
		MainActivity activity = launch().get();
		// All three permissions are requested at once, in this order.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, asked);

		int[] explanations = {R.string.msg_call_permission, R.string.msg_storage_permission,
				R.string.msg_location_service_permission};
		// Each pass denies one permission and grants the other two, then expects that permission's
		// message; for example refused = 1 expects msg_storage_permission. The dialog is dismissed
		// before the next pass.
		for (int refused = 0; refused < 3; refused++) {
			int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
					PackageManager.PERMISSION_GRANTED};
			results[refused] = PackageManager.PERMISSION_DENIED;
			activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_CODE, asked, results);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(explanations[refused]), shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
	}

	/**
	 * Titles are read from the adapter, so rows that are not laid out are counted too.
	 */
	private static List<String> menuTitles(MainActivity activity) {
		ListView list = activity.findViewById(R.id.main_menu_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static String loginRowText(MainActivity activity) {
		View row = activity.findViewById(R.id.main_menu_login_item);
		return ((TextView) row.findViewById(R.id.menu_item_title)).getText().toString();
	}

	/**
	 * Sends a full press, key down then key up, as a real back key does, then lets the result
	 * settle.
	 */
	private static void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Reads the whole body as UTF-8; a body that is not a JSON object makes getAsJsonObject throw.
	 */
	private static JsonObject json(String url) throws Exception {
		return JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), UTF_8)).getAsJsonObject();
	}
}
