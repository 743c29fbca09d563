/*
 * Tests for the two-step account creation (Create_new_acc, then Create_new_acc2), for
 * ForgotPassword and for their failure branches. stepOne fills step one and clicks, and the intent
 * it starts is handed to stepTwo. stepTwo builds step two from that intent, fills fixed personal
 * data and picks the country by spinner position. Most tests start EvisaServer, while
 * unreadableRepliesAreNoSuccess runs its clicks inside AccountsHelp.withNonsenseServer. Outcomes
 * are read from started intents, field errors, toasts, alert dialogs and the server's outbox.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralavo.login_fb.FbSignUp;
import com.bralavo.v3.Existing;
import com.bralavo.v3.LoginFirst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.EvisaServer;

/** Create an account, forgot password and their failure branches. */
@RunWith(StandInRunner.class)
public class SignUpTest {

	/**
	 * Returns the screen even when its checks refuse the input, so callers can read the field
	 * errors or the started intent.
	 */
	static Create_new_acc stepOne(String userName, String password, String confirm) {
		Create_new_acc one = Robolectric.buildActivity(Create_new_acc.class).setup().get();
		((EditText) one.findViewById(R.id.edit_cna_user)).setText(userName);
		((EditText) one.findViewById(R.id.edit_cna_pass)).setText(password);
		((EditText) one.findViewById(R.id.edit_cna_retype_pass)).setText(confirm);
		one.findViewById(R.id.btn_cna_cont).performClick();
		return one;
	}

	/**
	 * country is a spinner position: 0 makes step two stop with "Please choose your country",
	 * while 1 lets it send.
	 */
	static Create_new_acc2 stepTwo(Intent intent, int country) {
		Create_new_acc2 two = Robolectric.buildActivity(Create_new_acc2.class, intent).setup().get();
		((EditText) two.findViewById(R.id.edit_cna2_surName)).setText("Lim");
		((EditText) two.findViewById(R.id.edit_cna2_givenName)).setText("Nary");
		((EditText) two.findViewById(R.id.edit_cna2_phone)).setText("077111");
		((EditText) two.findViewById(R.id.edit_cna2_primary_email)).setText("ny@example.com");
		((Spinner) two.findViewById(R.id.spn_country)).setSelection(country);
		two.findViewById(R.id.btn_cna2_cont).performClick();
		return two;
	}

	@Test
	public void createAccountThenLogIn() throws Exception {
		EvisaServer.start();
		Create_new_acc one = stepOne("newuser1", "secret1", "secret1");
		Intent next = shadowOf(one).getNextStartedActivity();
		// Step one starts step two through an implicit action, not a class; resolving it through
		// the package manager shows the action reaches Create_new_acc2.
		assertEquals("com.bralavo.Create_new_acc2", next.getAction());
		assertEquals(Create_new_acc2.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);

		Create_new_acc2 two = stepTwo(next, 1);
		// After completed returns, the latest alert dialog holds the success message checked next.
		AccountsHelp.completed();
		assertEquals("Your account has been created. You can log in now.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog opens LoginFirst.
		assertEquals(LoginFirst.class.getName(), LoginFirstTest.next(two).getComponent().getClassName());

		// The new account logs in, and the contact carries step two's surname "Lim" and e-mail.
		LoginFirst login = LoginFirstTest.typeAndLogIn("newuser1", "secret1");
		assertEquals(Existing.class.getName(), LoginFirstTest.next(login).getComponent().getClassName());
		assertEquals("Lim", LoginFirst.apsContact.getStCfSurname());
		assertEquals("ny@example.com", LoginFirst.apsContact.getStCfPEmail());
	}

	@Test
	public void formChecksAndATakenUserNameAreRefused() throws Exception {
		EvisaServer.start();
		// "a  b" contains spaces, so the user name field gets the symbols-and-space error.
		Create_new_acc one = stepOne("a  b", "secret1", "secret1");
		assertEquals("Not Symbols and space", ((EditText) one.findViewById(R.id.edit_cna_user)).getError());
		// The five-character password "12345" is refused as too short.
		one = stepOne("newuser2", "12345", "12345");
		assertEquals(one.getString(R.string.error_pass_short), ((EditText) one.findViewById(R.id.edit_cna_pass)).getError());
		one = stepOne("newuser2", "secret1", "secret2");
		assertEquals(one.getString(R.string.error_confirm_pass), ((EditText) one.findViewById(R.id.edit_cna_retype_pass)).getError());
		// Only the last refused attempt is checked for a start; it started no step two.
		assertNull(shadowOf(one).getNextStartedActivity());

		AccountsHelp.register("taken1", "secret1", "Lim", "Nary", "taken1@example.com");
		// A taken user name still passes step one; it is refused only after step two reaches the
		// server.
		Intent next = shadowOf(stepOne("taken1", "secret1", "secret1")).getNextStartedActivity();
		// Country position 0 stops step two on the device: a toast, an error on tv_country and no
		// dialog.
		Create_new_acc2 two = stepTwo(next, 0);
		assertEquals("Please choose your country", ShadowToast.getTextOfLatestToast());
		assertNotNull(((android.widget.TextView) two.findViewById(R.id.tv_country)).getError());
		assertNull(ShadowDialog.getLatestDialog());
		// The same intent builds a new step two with a country, which sends the data, and the
		// server reports the name as taken.
		stepTwo(next, 1);
		assertEquals("The user name taken1 is already taken.", AccountsHelp.alert());
	}

	@Test
	public void forgotPasswordKnownAndUnknownUserName() throws Exception {
		final EvisaServer server = EvisaServer.start();
		AccountsHelp.register("forgot1", "secret1", "Lim", "Nary", "forgot1@example.com");
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		final EditText name = (EditText) forgot.findViewById(R.id.username);
		// The empty name is refused at once, without waiting for any reply.
		forgot.findViewById(R.id.recover_button).performClick();
		assertEquals(forgot.getString(R.string.error_field_required), name.getError());

		name.setText("nobody1");
		forgot.findViewById(R.id.recover_button).performClick();
		// The wait ends once the error differs from the required-field error, which is how the
		// server's answer for an unknown name shows.
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getError() != null && !forgot.getString(R.string.error_field_required).equals(name.getError().toString());
			}
		});
		assertEquals(forgot.getString(R.string.error_incorrect_username), name.getError());
		assertFalse(forgot.isFinishing());

		name.setText("forgot1");
		forgot.findViewById(R.id.recover_button).performClick();
		// A known name finishes the screen. The toast confirms it, and the last outbox entry
		// begins with the account's e-mail and ": ".
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forgot.isFinishing();
			}
		});
		assertEquals("A new password has been sent to your e-mail.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.outbox.get(server.outbox.size() - 1).startsWith("forgot1@example.com: "));
	}

	/** A reply that cannot be read is no success, and FbSignUp's action bar comes back. */
	@Test
	public void unreadableRepliesAreNoSuccess() throws Exception {
		// Both screens are built and filled before withNonsenseServer runs, so only the clicks
		// inside it meet the unreadable replies.
		final ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		final EditText name = (EditText) forgot.findViewById(R.id.username);
		name.setText("forgot2");
		final FbSignUp form = Robolectric.buildActivity(FbSignUp.class).setup().get();
		LoginFirstTest.fill(form, "Lim", "Nary", "fbuser3", "secret3");
		((EditText) form.findViewById(R.id.edit_cna2_primary_email)).setText("fbuser3@example.com");
		AccountsHelp.withNonsenseServer(new Callable<Void>() {
			public Void call() throws Exception {
				forgot.findViewById(R.id.recover_button).performClick();
				TestHelp.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return name.getError() != null;
					}
				});
				// For ForgotPassword, an unreadable reply is reported as a connection problem, and
				// the screen stays open.
				assertEquals("Please check your internet connection.", name.getError());
				assertFalse(forgot.isFinishing());

				form.findViewById(R.id.btn_cna2_cont).performClick();
				// For FbSignUp, the same kind of reply shows the generic sign-up failure alert.
				assertEquals("Sorry, the sign up failed. Please try again later.", AccountsHelp.alert());
				return null;
			}
		});
		// Checked after withNonsenseServer has returned.
		assertTrue(form.getActionBar().isShowing());
	}
}
