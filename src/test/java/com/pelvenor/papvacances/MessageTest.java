/*
 * Tests the message form reached from a place page, using helpers that each drive one step of it.
 * messageScreen opens the form, type fills fields found by the edit_text_<name> id pattern, pick
 * sets a date through the latest DatePickerDialog, wrong lists the containers drawn with the
 * wrong-field background, send taps and waits for the result text, and answer presses a button on
 * the latest alert dialog. The first test checks the draft kept across leaving the form, the JSON
 * the server receives and both branches of the rating dialogs. The second checks validation marks
 * and a refusal by the server.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static com.pelvenor.papvacances.PlaceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.MessageFragment;
import com.pelvenor.papvacances.fragment.PlaceFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The message to an owner from a place page: the kept draft, the date dialogs, each field's check,
 * the post with its success or error text, and the rating dialogs after a sent message.
 */
public class MessageTest extends AppTestCase {

	/**
	 * Each name is both the suffix of an edit_text_ id and the prefix of a _container id, and
	 * wrong reports names in this order.
	 */
	static final String FIELDS = "email first_name name phone start_date end_date adults_count kids_count message";

	static View messageScreen(MainActivity activity) {
		// Uses the first message button of the shown place page and returns the message fragment's
		// view.
		tap(shownFragment(activity).getView().findViewById(R.id.button_message1));
		return ((MessageFragment) shownFragment(activity)).getView();
	}

	static int id(View screen, String name) {
		// Ids are resolved by name at run time; Resources.getIdentifier gives 0 for a name with no
		// such id.
		return screen.getResources().getIdentifier(name, "id", screen.getContext().getPackageName());
	}

	/** Types each text into its field: name, text, name, text... */
	static void type(View screen, String... fieldsAndTexts) {
		// The arguments must come in name/text pairs; with an odd count the last read goes past
		// the array's end.
		for (int i = 0; i < fieldsAndTexts.length; i += 2)
			((EditText) screen.findViewById(id(screen, "edit_text_" + fieldsAndTexts[i]))).setText(fieldsAndTexts[i + 1]);
	}

	/** Picks a day through the date dialog that the field's container opens. */
	static void pick(View screen, int container, LocalDate day) {
		tap(screen.findViewById(container));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0 while java.time counts from 1, so March, month 3 here, is
		// passed as 2.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		// Only the positive button commits the date to the field; idle then lets the field show
		// it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The containers whose background marks a wrong field. */
	static String wrong(View screen) {
		// Builds a space-separated list, such as "email start_date end_date", and gives an empty
		// string when no field is marked.
		String names = "";
		for (String name : FIELDS.split(" "))
			if (shadowOf(screen.findViewById(id(screen, name + "_container")).getBackground()).getCreatedFromResId() == R.drawable.textfield_wrong)
				names += " " + name;
		return names.trim();
	}

	static String send(View screen) {
		tap(screen.findViewById(R.id.button_send_message));
		TextView result = screen.findViewById(R.id.text_view_result_message);
		// Gives null while the result view is hidden, so the wait ends only once a success or
		// error text is shown.
		return waitFor("the result", () -> result.isShown() ? result.getText().toString() : null);
	}

	static void answer(int button) {
		// Acts on the most recently shown alert dialog, so each answer call must follow the step
		// that opens that dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void draftIsKeptDatesArePickedAndASentMessageIsFollowedByTheRatingDialogs() {
		returningUser();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		PlaceFragment place = openPlace(activity, 1, HOUSE);
		// Away from the app and back, on the place page.
		controller.pause().stop().restart().start().resume();
		// Dates are relative to today so they stay in the future: the start is 10 days ahead and
		// the end 7 days after it.
		LocalDate from = LocalDate.now().plusDays(10), to = from.plusDays(7);

		View screen = messageScreen(activity);
		type(screen, "email", "lea@mail.test", "first_name", "Léa");
		pick(screen, R.id.start_date_container, from);
		// Leaves the half-filled form through the header button; the same place fragment instance
		// must come back.
		tap(screen.findViewById(R.id.header_left_btn));
		assertSame(place, shownFragment(activity));

		screen = messageScreen(activity);
		assertEquals("Léa", ((TextView) screen.findViewById(R.id.edit_text_first_name)).getText().toString());
		// The kept date reads day/month/year with two-digit day and month, so a 5th of March shows
		// as 05/03 followed by the year.
		assertEquals(String.format("%02d/%02d/%d", from.getDayOfMonth(), from.getMonthValue(), from.getYear()),
				((TextView) screen.findViewById(R.id.edit_text_start_date)).getText().toString());
		pick(screen, R.id.end_date_container, to);
		type(screen, "name", "Martin", "phone", "0600000000", "adults_count", "2", "kids_count", "1", "message", "Libre ?");
		// Counting the messages before sending makes get(before) the message this send produced.
		int before = server().getMessages().size();
		assertEquals("Message envoyé", send(screen));
		assertEquals("", wrong(screen));
		Object sent = server().getMessages().get(before);
		// Dates are posted in ISO form through LocalDate.toString, both counts are numbers, and
		// the house is announce 101.
		assertEquals("{\"email\":\"lea@mail.test\",\"telephone\":\"0600000000\",\"nom\":\"Martin\",\"prenom\":\"Léa\",\"date_debut\":\""
				+ from + "\",\"date_fin\":\"" + to + "\",\"message\":\"Libre ?\",\"nb_adultes\":2,\"nb_enfants\":1,\"annonce_id\":101}", sent.toString());

		// Leaving after the message was sent: do you like the app? No: write to us.
		shadowOf(activity).clearNextStartedActivities();
		tap(screen.findViewById(R.id.header_left_btn));
		assertEquals("Aimez-vous l'application ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No on the first question opens a second dialog, whose positive button starts the mail.
		answer(DialogInterface.BUTTON_NEGATIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The started intent is a chooser, so the mail intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"contact@rentals.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Yes: rate it in the store.
		activity.initiateDialog();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("La noter ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes to both questions opens the app's store page, found by its package id.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("details?id=com.pelvenor.papvacances"));
		tap(place.getView().findViewById(R.id.back_button));
	}

	@Test
	public void eachWrongFieldIsMarkedAndARefusedMessageShowsTheError() {
		returningUser();
		MainActivity activity = launch().get();
		openPlace(activity, 1, HOUSE);
		View screen = messageScreen(activity);
		int before = server().getMessages().size();

		// An empty form marks all nine fields.
		tap(screen.findViewById(R.id.button_send_message));
		assertEquals(FIELDS, wrong(screen));
		// The email lacks a domain suffix, but a phone of "06" and zero adults pass the app's own
		// checks, as the next assertion shows.
		type(screen, "email", "lea@mail", "first_name", "Léa", "name", "Martin", "phone", "06", "adults_count", "0",
				"kids_count", "0", "message", "Bonjour");
		pick(screen, R.id.start_date_container, LocalDate.now().plusDays(20));
		// An end date 13 days ahead, before a start 20 days ahead, marks both date fields.
		pick(screen, R.id.end_date_container, LocalDate.now().plusDays(13));
		tap(screen.findViewById(R.id.button_send_message));
		assertEquals("email start_date end_date", wrong(screen));
		// A start in the past still marks both dates, even though the end now follows the start.
		pick(screen, R.id.start_date_container, LocalDate.now().minusDays(1));
		tap(screen.findViewById(R.id.button_send_message));
		assertEquals("email start_date end_date", wrong(screen));
		assertEquals(before, server().getMessages().size());

		// Valid for the app, refused by the server (no adult).
		type(screen, "email", "lea@mail.test");
		// A start 6 days ahead, before the end 13 days ahead, clears the app's checks and leaves
		// zero adults for the server to refuse.
		pick(screen, R.id.start_date_container, LocalDate.now().plusDays(6));
		assertEquals("Une erreur est survenue", send(screen));
		assertTrue("the message can be sent again", screen.findViewById(R.id.button_send_message).isShown());
		assertEquals("", wrong(screen));
		// The refused message was never stored on the server.
		assertEquals(before, server().getMessages().size());
	}
}
