/*
 * Robolectric tests that drive the LoginFirst screen end to end. Most tests start EvisaServer and
 * register accounts through AccountsHelp. They then type into the fields and click, and check
 * which activity the screen starts next and what the static LoginFirst.apsContact holds. The next
 * helper waits for that start, because it can come after the click returns. The Facebook cases set
 * the profile through SimpleFacebook.signIn before building the screen. The text and fill helpers
 * are also used by SignUpTest.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bralavo.check_status_no_acc.CheckEvisaStatus;
import com.bralavo.login_fb.FbSignUp;
import com.bralavo.login_google.GGLogin;
import com.bralavo.v3.Existing;
import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.EvisaServer;

/** Log in from the home screen and the entries of LoginFirst, and Facebook. */
@RunWith(StandInRunner.class)
public class LoginFirstTest {

	/** The screen that the activity started last, once it has started one. */
	static Intent next(final Activity activity) throws Exception {
		// Polls until some intent is queued; peeking does not consume it, so the get below still
		// finds it.
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity consumes the intent, so a second call of next on the same
		// activity needs another start.
		return shadowOf(activity).getNextStartedActivity();
	}

	static LoginFirst typeAndLogIn(String userName, String password) {
		// setup runs create, start and resume, so the views exist before the fields are typed
		// into; every call builds a fresh screen.
		LoginFirst login = Robolectric.buildActivity(LoginFirst.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_user)).setText(userName);
		((EditText) login.findViewById(R.id.edit_login_pass)).setText(password);
		// The click only begins the login; callers read its outcome through next, the field errors
		// or AccountsHelp.alert.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void logInFromHomeOpensExistingWithTheContact() throws Exception {
		// The server is started before anything registers or logs in.
		EvisaServer.start();
		AccountsHelp.register("login1", "secret1", "Dara", "Sok", "login1@example.com");
		// With no stored cookie, the "Apply to e-Visa" entry leads to LoginFirst, as the next
		// assertion checks.
		AppStoreDatas.setStCookie(null);
		SlideShow home = Robolectric.buildActivity(SlideShow.class).setup().get();
		assertTrue(AccountsHelp.click(home.getWindow().getDecorView(), "Apply to e-Visa"));
		assertEquals(LoginFirst.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		LoginFirst login = typeAndLogIn("login1", "secret1");
		assertEquals(Existing.class.getName(), next(login).getComponent().getClassName());
		assertEquals("login1", LoginFirst.apsContact.getStCfUsername());
		assertEquals("Dara", LoginFirst.apsContact.getStCfSurname());
		assertEquals("login1@example.com", LoginFirst.apsContact.getStCfPEmail());
		// After the login, WebService holds a cookie beginning with "session=".
		assertTrue(WebService.getStCookies().startsWith("session="));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		EvisaServer.start();
		AccountsHelp.register("login2", "secret2", "Dara", "Sok", "login2@example.com");
		// Empty fields put the required-field error on both inputs and show no dialog.
		LoginFirst login = typeAndLogIn("", "");
		assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.edit_login_user)).getError());
		assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.edit_login_pass)).getError());
		assertNull(ShadowDialog.getLatestDialog());

		// A known user name with a wrong password shows the server's message in an alert and
		// starts no screen.
		login = typeAndLogIn("login2", "wrong1");
		assertEquals("The user name or password is incorrect.", AccountsHelp.alert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void entriesOpenTheScreensNothingElseStarts() throws Exception {
		// No server is started, since each of these buttons only starts its screen.
		LoginFirst login = Robolectric.buildActivity(LoginFirst.class).setup().get();
		int[] buttons = { R.id.btn_login_create, R.id.btn_login_forgot, R.id.btn_login_google, R.id.btn_login_no_acc,
				R.id.btn_login_check_status, R.id.btn_login_contact };
		Class<?>[] screens = { Create_new_acc.class, ForgotPassword.class, GGLogin.class, com.bralavo.apply_no_acc.First.class,
				CheckEvisaStatus.class, ContactEvisaTeam.class };
		// buttons[i] is paired with screens[i], so both arrays must keep the same order and
		// length; each check consumes one started intent.
		for (int i = 0; i < buttons.length; i++) {
			login.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void facebookKnownEmailLogsIn() throws Exception {
		EvisaServer.start();
		AccountsHelp.register("face1", "secret1", "Chan", "Vuthy", "face1@example.com");
		// The profile's e-mail matches the account registered as face1, so the Facebook login
		// opens Existing with user name face1.
		SimpleFacebook.signIn(new Profile("Chan", "Vuthy", "face1@example.com"));
		LoginFirst login = Robolectric.buildActivity(LoginFirst.class).setup().get();
		login.findViewById(R.id.btn_login_facebook).performClick();
		assertEquals(Existing.class.getName(), next(login).getComponent().getClassName());
		assertEquals("face1", LoginFirst.apsContact.getStCfUsername());
	}

	@Test
	public void facebookUnknownEmailSignsUpAndUpLogsOut() throws Exception {
		EvisaServer.start();
		// An unregistered e-mail and a null first name lead to FbSignUp instead of Existing.
		SimpleFacebook.signIn(new Profile("Keo", null, "face2@example.com"));
		LoginFirst login = Robolectric.buildActivity(LoginFirst.class).setup().get();
		login.findViewById(R.id.btn_login_facebook).performClick();
		Intent signUp = next(login);
		assertEquals(FbSignUp.class.getName(), signUp.getComponent().getClassName());

		// The form is built from the intent LoginFirst started, and it shows the surname and
		// e-mail of the profile.
		FbSignUp form = Robolectric.buildActivity(FbSignUp.class, signUp).setup().get();
		assertEquals("Keo", text(form, R.id.edit_cna2_surName));
		assertEquals("face2@example.com", text(form, R.id.edit_cna2_primary_email));
		// The suggested user name "Keonull" (no first name) is not shown.
		assertEquals("", text(form, R.id.edit_cna_user));
		// fill replaces the surname, picks country position 1 and sets user name face2 with a
		// matching confirmation.
		fill(form, "Keo", "Sophea", "face2", "secret2");
		form.findViewById(R.id.btn_cna2_cont).performClick();
		// Confirming the completion dialog records an analytics hit labelled SignUpWithFB as the
		// last hit, and opens LoginFirst.
		AccountsHelp.completed().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("SignUpWithFB", EasyTracker.getInstance(form).hits.get(EasyTracker.getInstance(form).hits.size() - 1).get("&el"));
		assertEquals(LoginFirst.class.getName(), next(form).getComponent().getClassName());

		// The Facebook session is still open after the sign-up; the home menu item logs it out and
		// finishes the form.
		assertTrue(SimpleFacebook.getInstance(form).isLogin());
		shadowOf(form).clickMenuItem(android.R.id.home);
		assertFalse(SimpleFacebook.getInstance(form).isLogin());
		assertTrue(form.isFinishing());
	}

	@Test
	public void facebookWithoutAccountShowsTheFailure() throws Exception {
		// With no profile, the Facebook login fails, the alert begins with "Facebook login failed"
		// and nothing starts.
		SimpleFacebook.signIn(null);
		LoginFirst login = Robolectric.buildActivity(LoginFirst.class).setup().get();
		login.findViewById(R.id.btn_login_facebook).performClick();
		assertTrue(AccountsHelp.alert().startsWith("Facebook login failed"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Reads an EditText's content as a String; an empty field gives an empty String.
	 */
	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Fills what the sign-up form needs beside the prefilled values; the country is the first real one. */
	static void fill(Activity form, String surName, String givenName, String userName, String password) {
		((EditText) form.findViewById(R.id.edit_cna2_surName)).setText(surName);
		((EditText) form.findViewById(R.id.edit_cna2_givenName)).setText(givenName);
		((EditText) form.findViewById(R.id.edit_cna2_phone)).setText("099888");
		((android.widget.Spinner) form.findViewById(R.id.spn_country)).setSelection(1);
		((EditText) form.findViewById(R.id.edit_cna_user)).setText(userName);
		((EditText) form.findViewById(R.id.edit_cna_pass)).setText(password);
		((EditText) form.findViewById(R.id.edit_cna_retype_pass)).setText(password);
	}
}
