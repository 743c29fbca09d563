/*
 * Tests GGLogin and GGSignUp, with GoogleApiClient.signIn choosing which Person the sign-in
 * returns, or none when given null. A known email goes straight to Existing with the session
 * cookie set. An unknown one leads through GGSignUp, its Completed dialog and LoginFirst, after
 * which the same Person signs in. The last test uses AccountsHelp's plain-text server to check
 * what happens when the reply cannot be read.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bralavo.login_google.GGLogin;
import com.bralavo.login_google.GGSignUp;
import com.bralavo.v3.Existing;
import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.EvisaServer;

/** Sign in with Google through the Play Services stand-in. */
@RunWith(StandInRunner.class)
public class GoogleSignInTest {

	@Test
	public void knownEmailLogsIn() throws Exception {
		EvisaServer.start();
		AccountsHelp.register("google1", "secret1", "Heng", "Rith", "google1@example.com");
		// The email matches the account registered just above, which is what sends GGLogin to
		// Existing.
		GoogleApiClient.signIn(new Person("Heng", "Rith", "google1@example.com"));
		GGLogin gg = Robolectric.buildActivity(GGLogin.class).setup().get();
		assertEquals(Existing.class.getName(), LoginFirstTest.next(gg).getComponent().getClassName());
		assertEquals("google1", LoginFirst.apsContact.getStCfUsername());
		assertTrue(WebService.getStCookies().startsWith("session="));
	}

	@Test
	public void unknownEmailSignsUpWithTheGoogleProfile() throws Exception {
		EvisaServer.start();
		GoogleApiClient.signIn(new Person("Heng", "Dara", "google2@example.com"));
		GGLogin gg = Robolectric.buildActivity(GGLogin.class).setup().get();
		Intent next = LoginFirstTest.next(gg);
		assertEquals(GGSignUp.class.getName(), next.getComponent().getClassName());

		GGSignUp form = Robolectric.buildActivity(GGSignUp.class, next).setup().get();
		assertEquals("Heng", LoginFirstTest.text(form, R.id.edit_cna2_surName));
		assertEquals("Dara", LoginFirstTest.text(form, R.id.edit_cna2_givenName));
		assertEquals("google2@example.com", LoginFirstTest.text(form, R.id.edit_cna2_primary_email));
		// The suggested user name joins the surname and the given name with no space.
		assertEquals("HengDara", LoginFirstTest.text(form, R.id.edit_cna_user));
		LoginFirstTest.fill(form, "Heng", "Dara", "HengDara", "secret2");
		form.findViewById(R.id.btn_cna2_cont).performClick();
		// The positive button of the Completed dialog is what moves on to LoginFirst.
		AccountsHelp.completed().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginFirst.class.getName(), LoginFirstTest.next(form).getComponent().getClassName());
		List<Map<String, String>> hits = EasyTracker.getInstance(form).hits;
		// The last analytics hit records this sign-up under the label SignUpWithGG.
		assertEquals("SignUpWithGG", hits.get(hits.size() - 1).get("&el"));

		// The new account now signs in with Google.
		GoogleApiClient.signIn(new Person("Heng", "Dara", "google2@example.com"));
		gg = Robolectric.buildActivity(GGLogin.class).setup().get();
		assertEquals(Existing.class.getName(), LoginFirstTest.next(gg).getComponent().getClassName());
		assertEquals("HengDara", LoginFirst.apsContact.getStCfUsername());
	}

	@Test
	public void noGoogleAccountEndsWhenThePickerIsCancelled() throws Exception {
		// null stands for no Google account, so GGLogin opens an account picker and waits for its
		// result.
		GoogleApiClient.signIn(null);
		final GGLogin gg = Robolectric.buildActivity(GGLogin.class).setup().get();
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(gg).peekNextStartedActivityForResult() != null;
			}
		});
		Intent picker = shadowOf(gg).getNextStartedActivityForResult().intent;
		// Cancelling the picker finishes GGLogin.
		shadowOf(gg).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(gg.isFinishing());
	}

	/** A reply that cannot be read shows a message, not a blank screen without its action bar. */
	@Test
	public void unreadableReplyShowsAMessage() throws Exception {
		GoogleApiClient.signIn(new Person("Heng", "Rith", "google3@example.com"));
		AccountsHelp.withNonsenseServer(new Callable<Void>() {
			public Void call() throws Exception {
				GGLogin gg = Robolectric.buildActivity(GGLogin.class).setup().get();
				assertEquals("Please check your internet connection.", AccountsHelp.alert());
				// The action bar is still showing after the alert.
				assertTrue(gg.getActionBar().isShowing());
				return null;
			}
		});
	}
}
