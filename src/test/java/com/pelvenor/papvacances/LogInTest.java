/*
 * Drives the login screen as a user would. loginScreen() opens it from the menu's login row.
 * submit() fills the fields, taps a button and waits for the toast that follows. menu() lists the
 * side menu's titles followed by the login row's label. The first test follows one account through
 * sign-up, logout and login, with the menu changing to match; the second collects the message for
 * each kind of bad input and checks that a failed login leaves the user logged out.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.MenuItem;
import com.pelvenor.papvacances.fragment.LogInFragment;
import com.pelvenor.papvacances.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Create account, log in, lost password and log out from the menu's login row, against the
 * stand-in server, with the message each answer gives and the menu following the login state.
 */
public class LogInTest extends AppTestCase {

	/** An address no other test uses, as the server keeps its accounts. */
	static String newEmail() {
		// nanoTime gives a different number on each call within a run, so each call gets its own
		// address.
		return "user" + System.nanoTime() + "@mail.example";
	}

	/** Opens the login screen from the menu's login row. */
	static View loginScreen(MainActivity activity) {
		// The first wait gets past the menu's 500 ms guard, and the second lets the switch to the
		// login screen finish.
		idle(600);
		activity.findViewById(R.id.main_menu_login_item).performClick();
		idle(600);
		return ((LogInFragment) shownFragment(activity)).getView();
	}

	/** Types into the fields (null leaves one as it is), taps button and waits for a message. */
	static String submit(View screen, int button, String email, String pass, String repeat) {
		if (email != null)
			((EditText) screen.findViewById(R.id.email)).setText(email);
		if (pass != null)
			((EditText) screen.findViewById(R.id.password)).setText(pass);
		if (repeat != null)
			((EditText) screen.findViewById(R.id.password_repeat)).setText(repeat);
		// Cleared so that the wait below sees only the toast from this click; the latest toast
		// text is null until one appears, and waitFor keeps idling while it is null.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		return waitFor("a message", () -> ShadowToast.getTextOfLatestToast());
	}

	static List<String> menu(MainActivity activity) {
		ListView list = activity.findViewById(R.id.main_menu_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle());
		// The login row sits outside the list, so its label is added last.
		titles.add(((TextView) activity.findViewById(R.id.main_menu_login_item).findViewById(R.id.menu_item_title)).getText().toString());
		return titles;
	}

	@Test
	public void createAccountLogsInThenLogoutAndLogInAgainWithTheMenuFollowing() {
		returningUser();
		MainActivity activity = launch().get();
		String email = newEmail();

		assertEquals("Compte créé", submit(loginScreen(activity), R.id.btnCreateAccount, email, "secret123", "secret123"));
		assertEquals(email, activity.getEmail());
		assertTrue(shownFragment(activity) instanceof MainFragment);
		assertEquals(List.of("Accueil", "Rechercher", "Ma sélection", "Plus", "Se déconnecter"), menu(activity));

		View screen = loginScreen(activity);
		assertEquals(email, ((TextView) screen.findViewById(R.id.email)).getText().toString());
		// With the user logged in, the same button logs out, and the null arguments leave the
		// fields untouched.
		assertEquals("Déconnecté", submit(screen, R.id.btnLogIn, null, null, null));
		assertFalse(activity.isLogin());
		assertEquals(List.of("Accueil", "Rechercher", "Plus", "Se connecter"), menu(activity));

		// A first tap while logged out brings up the Connexion section, checked through its title,
		// before the real login is sent.
		screen.findViewById(R.id.btnLogIn).performClick();
		assertEquals("Connexion", ((TextView) screen.findViewById(R.id.login_section_title)).getText().toString());
		assertEquals("Connecté", submit(screen, R.id.btnLogIn, email, "secret123", null));
		assertTrue(activity.isLogin());
		assertEquals("Se déconnecter", menu(activity).get(4));
	}

	@Test
	public void eachAnswerHasItsMessageAndALoginFailureLeavesTheUserOut() {
		returningUser();
		MainActivity activity = launch().get();
		View screen = loginScreen(activity);
		assertEquals("Champs vides", submit(screen, R.id.btnCreateAccount, "", "secret123", "secret123"));
		((EditText) screen.findViewById(R.id.email)).setText(newEmail());
		((EditText) screen.findViewById(R.id.password_repeat)).setText("secret124");
		// A password mismatch shows a dialog, not a toast, so the click is made directly and the
		// dialog's message is read instead of going through submit().
		screen.findViewById(R.id.btnCreateAccount).performClick();
		assertEquals("Mots de passe différents", shadowMessage());
		assertEquals("E-mail non valide", submit(screen, R.id.btnCreateAccount, "lea.mail.example", "secret123", "secret123"));
		String email = newEmail();
		submit(screen, R.id.btnCreateAccount, email, "secret123", "secret123");
		// Logs out, so that the same address can then be tried again for sign-up while logged out.
		submit(loginScreen(activity), R.id.btnLogIn, null, null, null);
		screen = loginScreen(activity);
		assertEquals("E-mail déjà utilisé", submit(screen, R.id.btnCreateAccount, email, "other", "other"));

		screen.findViewById(R.id.btnLogIn).performClick();
		assertEquals("Identifiants incorrects", submit(screen, R.id.btnLogIn, email, "secret124", null));
		assertFalse(activity.isLogin());
		// Each pair holds the address typed into the lost-password form and the message expected
		// for it.
		String[][] lost = {{"nobody@mail.example", "Erreur inconnue"}, {"nobody", "E-mail non valide"}, {email, "Mot de passe envoyé"}};
		for (String[] answer : lost) {
			// The link switches to the lost-password form, which hides the password field.
			screen.findViewById(R.id.forgetPasswordTV).performClick();
			assertFalse(screen.findViewById(R.id.password).isShown());
			assertEquals(answer[1], submit(screen, R.id.btnLogIn, answer[0], null, null));
			screen.findViewById(R.id.btnLogIn).performClick();
		}
		assertFalse(activity.isLogin());
	}

	private static String shadowMessage() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
