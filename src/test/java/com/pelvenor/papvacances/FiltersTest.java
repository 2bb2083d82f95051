/*
 * Runs the filter screen end to end on the results of destination 1. account() and call() create a
 * user directly on the server, and its email and token are handed to the activity. Filters are set
 * through the screen's own dialogs: date pickers, the persons number picker, option lists and the
 * budget seek bar. After they are applied, annonceRequests() settles and then reads the announce
 * searches the server logged after a recorded count, and these are compared with the expected
 * query. Every date picker is opened through openDate(), which calls lateInTheDay() first.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.FilterFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

/** Filters (FilterFragment) of a destination's results. */
public class FiltersTest extends AppTestCase {

	@Test
	public void validatedFiltersReloadTheResultsWithTheirQuery() throws Exception {
		returningUser();
		MainActivity activity = launch().get();
		// The account is made on the server, not through the login screen, so the searches carry a
		// known email and token.
		String email = "leo@mail.example", token = account(email);
		activity.setEmailAndToken(email, token);
		activity.setSearchResultsFragment(1, "Port-Lanvec (29)", null, null);
		idle();
		SearchResultsFragment results = (SearchResultsFragment) shownFragment(activity);
		TextView count = results.getView().findViewById(R.id.subheader_text);
		waitFor("the results", () -> count.getText().toString().equals("2 annonces"));

		// Set 1: a stay in a free week of the first announce, 5 persons, a house, a promotion, 500 €.
		View filters = openFilters(activity);
		// Takes the Saturday on or before today and adds 22 days; on Wednesday the 10th, for
		// example, that Saturday is the 6th, so arrival is Sunday the 28th and departure is the
		// 31st.
		LocalDate arrival = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY)).plusDays(22);
		LocalDate departure = arrival.plusDays(3);
		pickDate(filters, R.id.on_arrival_clicked, arrival);
		assertEquals(arrival.format(DateTimeFormatter.ofPattern("dd/MM/yy")), text(filters, R.id.arrivalDateTextView));
		// The picker's answers: a past date and a departure before the arrival are refused.
		DatePickerDialog picker = openDate(filters, R.id.on_departure_clicked);
		// The picker counts months from 0, so this answer is 1 January 2020, a past date.
		activity.onDateSet(picker.getDatePicker(), 2020, 0, 1);
		assertEquals("Date passée", lastMessage());
		LocalDate before = arrival.minusDays(1);
		// getMonthValue() counts from 1 and the picker from 0, hence the minus one; the date is
		// the day before arrival.
		activity.onDateSet(picker.getDatePicker(), before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
		assertEquals("Départ avant l'arrivée", lastMessage());
		picker.dismiss();
		// Neither refused answer may have filled in the departure field.
		assertEquals("", text(filters, R.id.departureDateTextView));
		pickDate(filters, R.id.on_departure_clicked, departure);
		assertEquals(departure.format(DateTimeFormatter.ofPattern("dd/MM/yy")), text(filters, R.id.departureDateTextView));

		filters.findViewById(R.id.on_number_of_person).performClick();
		idle();
		AlertDialog persons = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) persons.findViewById(R.id.numberPicker)).setValue(5);
		persons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("5", text(filters, R.id.capacityNumber));
		choose(filters, R.id.on_type_of_stay_clicked, 0);
		choose(filters, R.id.on_special_options_clicked, 0);
		((SeekBar) filters.findViewById(R.id.seekBar)).setProgress(500);
		assertEquals("500", text(filters, R.id.choosedBudgetView));

		// The count of requests received so far, so that only what is sent after applying gets
		// checked.
		int sent = server().getRequests().size();
		PlaceTest.fingerOn(activity, "Valider");
		// Applying keeps the same results fragment instance rather than showing a new one.
		assertSame(results, shownFragment(activity));
		waitFor("the filtered results", () -> count.getText().toString().equals("1 annonces")
				&& screen(results.getView()).contains("Maison de pêcheur près du port"));
		// LocalDate's toString gives yyyy-MM-dd. Option 0 of the stay types must come out as
		// maison and option 0 of the special options as promo, and the budget as tarif_max with
		// the unit semaine.
		assertEquals(List.of("GET /RestApi/V1/annonces.json?filter[destination]=1&filter[date_debut]=" + arrival
				+ "&filter[date_fin]=" + departure + "&filter[capacite]=5&filter[tarif_max]=500&filter[tarif_unite]=semaine"
				+ "&filter[typebien][0]=maison&filter[specials][0]=promo&email=" + email + "&token=" + token),
				annonceRequests(sent));

		// Cancel keeps the results; set 2, after a reset: flats only.
		filters = openFilters(activity);
		// The persons count set before survives closing and reopening the screen.
		assertEquals("5", text(filters, R.id.capacityNumber));
		filters.findViewById(R.id.resetFiltersTextView).performClick();
		// Reset followed by Annuler must leave the same results shown; the screen is then reset
		// again, so the second query holds only the destination and the type.
		PlaceTest.fingerOn(activity, "Annuler");
		assertSame(results, shownFragment(activity));
		filters = openFilters(activity);
		filters.findViewById(R.id.resetFiltersTextView).performClick();
		assertEquals("", text(filters, R.id.arrivalDateTextView) + text(filters, R.id.capacityNumber));
		choose(filters, R.id.on_type_of_stay_clicked, 1);
		sent = server().getRequests().size();
		// This time the filters are applied with the bottom button instead of the Valider action.
		filters.findViewById(R.id.button_apply_bottom).performClick();
		idle();
		waitFor("the flats", () -> count.getText().toString().equals("1 annonces")
				&& screen(results.getView()).contains("Appartement face à la mer"));
		// Option 1 of the stay types must come out as appartement.
		assertEquals(List.of("GET /RestApi/V1/annonces.json?filter[destination]=1&filter[typebien][0]=appartement&email="
				+ email + "&token=" + token), annonceRequests(sent));
	}

	private static View openFilters(MainActivity activity) {
		PlaceTest.fingerOn(activity, "Filtres");
		Fragment shown = shownFragment(activity);
		assertTrue(shown instanceof FilterFragment);
		return shown.getView();
	}

	private static DatePickerDialog openDate(View filters, int row) throws InterruptedException {
		// Must run before the click, because the click is what builds the dialog.
		lateInTheDay();
		filters.findViewById(row).performClick();
		idle();
		return (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pickDate(View filters, int row, LocalDate date) throws InterruptedException {
		DatePickerDialog picker = openDate(filters, row);
		// The picker counts months from 0 and LocalDate from 1.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Robolectric's framework clock starts in 1970 and runs only as the looper idles. The date
	 * picker takes its time of day from that clock and its minimum from the app's real clock; on
	 * the same day it would find itself before its minimum and throw. So the framework clock is
	 * moved on to 23:59:50 of a later day, after any time of day the real clock reads (in the
	 * day's last 20 s, the real clock is first let pass midnight).
	 */
	private static void lateInTheDay() throws InterruptedException {
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime now = LocalDateTime.now(zone);
		if (now.toLocalTime().isAfter(LocalTime.of(23, 59, 40)))
			Thread.sleep(Duration.between(now, now.toLocalDate().plusDays(1).atTime(0, 0, 1)).toMillis());
		// The day is read from whichever clock is later, so repeated calls keep moving forward. If
		// the real clock reads day D, the framework clock goes to D+1 at 23:59:50; on the next
		// call the framework clock is the later one, giving D+1, so it moves to D+2.
		LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(Math.max(System.currentTimeMillis(), ShadowSystem.currentTimeMillis())), zone);
		SystemClock.setCurrentTimeMillis(day.plusDays(1).atTime(23, 59, 50).atZone(zone).toInstant().toEpochMilli());
	}

	/** Opens the options dialog of row and ticks the option at index. */
	private static void choose(View filters, int row, int index) {
		filters.findViewById(row).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView options = dialog.getListView();
		// Clicks the row through a view taken from the list's adapter, which ticks the option; the
		// positive button then confirms the choice.
		options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read first, and then the dialog is dismissed so that it no longer covers
		// the filter screen.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The announce searches the server received from request number from on. */
	private static List<String> annonceRequests(int from) {
		// Settles first, so that searches still in flight are in the log before it is read.
		settle();
		List<String> all = server().getRequests();
		// Keeps only the announce searches received from index from onwards; any other request is
		// ignored.
		return all.subList(from, all.size()).stream().filter(r -> r.startsWith("GET /RestApi/V1/annonces.json")).toList();
	}

	/** A new account on the server, with the first announce in its selection; gives its token. */
	static String account(String email) throws Exception {
		// The POST answer is JSON with a token field, and that token is what allows the PUT that
		// adds announce 101 to the selection.
		String token = call("POST", "utilisateurs.json", "{\"email\":\"" + email + "\",\"pass\":\"x\"}");
		token = JsonParser.parseString(token).getAsJsonObject().get("token").getAsString();
		call("PUT", "utilisateurs/" + email + "/annonces/101.json?token=" + token, "{}");
		return token;
	}

	static String call(String method, String path, String body) throws Exception {
		// HttpURLConnection throws from getInputStream on a status of 400 or more, so a refused
		// call fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + "RestApi/V1/" + path).openConnection();
		c.setRequestMethod(method);
		// With a null body nothing is written and the request goes out without a body.
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}
}
