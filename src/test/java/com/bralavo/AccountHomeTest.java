/*
 * Tests the screens around a logged-in account against EvisaServer: the home screen's navigation
 * and logout, the password change form, and the account details view and edit pair. The helpers
 * log in directly through TestHelp.post and fill the ChangePassword form. Each server test
 * registers its own user name, so accounts never collide.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.v3.Existing;
import com.bralavo.v3.LoginFirst;
import com.bralavo.v3.Second;
import com.bralavo.v3.TransactionReport;
import com.bralavo.v3.UpdateAccountUserFirst;
import com.bralavo.v3.UpdateAccountUserSecond;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.EvisaServer;

/** The logged-in home, change password and account details. */
@RunWith(StandInRunner.class)
public class AccountHomeTest {

	@Test
	public void homeOpensTheAccountScreensAndLogsOut() throws Exception {
		AppStoreDatas.setStCookie("session=home");
		Existing home = Robolectric.buildActivity(Existing.class).setup().get();
		// Parallel arrays: the button at index i must start the screen at index i.
		int[] buttons = { R.id.btn_existing_apply, R.id.btn_existing_report, R.id.btn_existing_account, R.id.btn_existing_password };
		Class<?>[] screens = { Second.class, TransactionReport.class, UpdateAccountUserFirst.class, ChangePassword.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so every click is checked
			// against the intent it started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.btn_existing_logout).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginFirst.class.getName(), login.getComponent().getClassName());
		// CLEAR_TOP is tested as a bit, because other flags may be set on the same intent.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Logout leaves an empty cookie string, not null.
		assertEquals("", WebService.getStCookies());
		assertTrue(home.isFinishing());

		// Entered application data counts until it is cleared.
		Existing.clear();
		Existing.arrayListStoreDataAppTmp.clear();
		assertFalse(Existing.isExistData());
		Existing.apsExiting.setStTmpSurname("Sok");
		assertTrue(Existing.isExistData());
		Existing.clear();
		assertFalse(Existing.isExistData());
		// clear resets the fields but keeps an object, so code that reads Existing.apsExiting
		// afterwards gets no null.
		assertNotNull(Existing.apsExiting);
	}

	/**
	 * Builds a fresh ChangePassword screen on each call, types the three fields and presses the
	 * button; the caller then checks the errors, the alert or whether the screen is finishing.
	 */
	static ChangePassword change(String oldPassword, String newPassword, String confirm) {
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		((EditText) change.findViewById(R.id.old_password)).setText(oldPassword);
		((EditText) change.findViewById(R.id.new_password)).setText(newPassword);
		((EditText) change.findViewById(R.id.confirm_password)).setText(confirm);
		change.findViewById(R.id.change_button).performClick();
		return change;
	}

	/**
	 * Logs in directly through TestHelp.post without the screens, so the test checks what the
	 * server itself holds for the password or the contact.
	 */
	static JSONObject logIn(String userName, String password) throws Exception {
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("UserName", userName);
		f.put("Password", password);
		return new JSONObject(TestHelp.post("/api/account/login", f));
	}

	@Test
	public void changePasswordChecksTheFormAndTheOldPassword() throws Exception {
		EvisaServer.start();
		AccountsHelp.register("change1", "secret1", "Ly", "Mony", "change1@example.com");
		assertTrue(logIn("change1", "secret1").getBoolean("success"));
		// One submit shows all three errors at once: an empty old password, "abc" rejected as a
		// new password, and a confirmation that differs.
		ChangePassword change = change("", "abc", "abcd");
		assertEquals(change.getString(R.string.error_field_required), ((EditText) change.findViewById(R.id.old_password)).getError());
		assertEquals(change.getString(R.string.error_invalid_password), ((EditText) change.findViewById(R.id.new_password)).getError());
		assertEquals(change.getString(R.string.error_not_same_field), ((EditText) change.findViewById(R.id.confirm_password)).getError());

		// The form passes here, so the server refuses the wrong old password and the screen shows
		// that in an AlertSms dialog.
		change("wrong1", "secret9", "secret9");
		assertEquals("The old password is incorrect.", AccountsHelp.alert());

		// Declared final so the anonymous Callable can read it; the screen finishes only after the
		// server replies.
		final ChangePassword right = change("secret1", "secret9", "secret9");
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right.isFinishing();
			}
		});
		assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn("change1", "secret9").getBoolean("success"));
		// Once the password is changed, the old one no longer logs in.
		assertFalse(logIn("change1", "secret1").getBoolean("success"));
	}

	@Test
	public void accountDetailsEditSavesTheContact() throws Exception {
		EvisaServer.start();
		AccountsHelp.register("details1", "secret1", "Ly", "Mony", "ly@details1.example.com");
		// Logging in through the screens fills LoginFirst.apsContact, which UpdateAccountUserFirst
		// shows; 012345 and Australia are the values AccountsHelp.register sends.
		LoginFirstTest.next(LoginFirstTest.typeAndLogIn("details1", "secret1"));
		UpdateAccountUserFirst first = Robolectric.buildActivity(UpdateAccountUserFirst.class).setup().get();
		assertEquals("Ly", ((TextView) first.findViewById(R.id.tvSurname)).getText().toString());
		assertEquals("012345", ((TextView) first.findViewById(R.id.tvPhoneNo)).getText().toString());

		// Unlike UpdateContactFirst, this screen opens its form as a separate activity and waits
		// for its result.
		shadowOf(first).clickMenuItem(R.id.action_no_acc_cont_info);
		ShadowActivity.IntentForResult edit = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(UpdateAccountUserSecond.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(UpdateAccountUserFirst.REQUEST_CODE_UPDATE_USER, edit.requestCode);

		final UpdateAccountUserSecond second = Robolectric.buildActivity(UpdateAccountUserSecond.class, edit.intent).setup().get();
		assertEquals("Ly", LoginFirstTest.text(second, R.id.txt_surname));
		assertEquals("Australia", ((Spinner) second.findViewById(R.id.spn_country)).getSelectedItem().toString());
		((EditText) second.findViewById(R.id.txt_phone_number)).setText("055000");
		second.findViewById(R.id.btn_reconfirm_cont).performClick();
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return second.isFinishing();
			}
		});
		// The saved phone is checked in three places: the result bundle, LoginFirst.apsContact and
		// the server's login reply.
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		Intent result = shadowOf(second).getResultIntent();
		assertEquals("055000", result.getBundleExtra("data").getString("PhoneNo"));
		assertEquals("055000", LoginFirst.apsContact.getStCfPhoneNo());
		assertEquals("055000", logIn("details1", "secret1").getJSONObject("model").getString("PhoneNo"));

		// Delivering the result back is what makes the first screen redraw the new phone number.
		shadowOf(first).receiveResult(edit.intent, Activity.RESULT_OK, result);
		assertEquals("055000", ((TextView) first.findViewById(R.id.tvPhoneNo)).getText().toString());

		UpdateAccountUserSecond cancelled = Robolectric.buildActivity(UpdateAccountUserSecond.class, edit.intent).setup().get();
		// The up arrow cancels the edit: the result is RESULT_CANCELED and there is no result
		// intent.
		shadowOf(cancelled).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
