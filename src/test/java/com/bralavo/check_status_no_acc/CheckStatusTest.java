/*
 * Drives the no-account status check against EvisaServer. It covers CheckEvisaStatus, the status
 * list, an applicant's detail, the contact editor and the payment. The static helpers here are
 * shared with ChangeApplicantsTest. newReference posts applicants to PostFile, check opens the
 * status list as a user would, serverModel reads the reference back through checkstatus, and pay
 * settles a reference. Much of the screen work runs in the background, so next and alertSays poll
 * with waitFor instead of asserting at once. Payment acceptance is a switch on EvisaServer, and a
 * finally always sets it back to refused so later tests start unpaid.
 */
package com.bralavo.check_status_no_acc;

import static com.bralavo.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AccountsHelp;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.v3.LoginFirst;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import standin.EvisaServer;

/** Checking a reference without an account: the status list, an applicant's detail, the contact and the payment. */
@RunWith(StandInRunner.class)
public class CheckStatusTest {

	@Before
	public void start() throws Exception {
		// Clears the cookie and the shared contact left by an earlier test.
		EvisaServer.start();
		AppStoreDatas.setStCookie(null);
		LoginFirst.apsContact = new AppStoreDatas();
	}

	static String email() {
		// nanoTime gives each call its own address, so one test's references are not found under
		// another test's e-mail.
		return "ck@" + System.nanoTime() + ".example.com";
	}

	static String date(int daysFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromNow);
		// For example, date(10) is the day ten days after today in yyyy-MM-dd form. Locale.US
		// keeps the digits and format fixed whatever the default locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** A new unpaid reference on the stand-in, posted to PostFile as the app's no-account form does, one applicant a surname. */
	static String newReference(String email, String... surnames) throws Exception {
		// The reference starts empty, so the first post creates a new one. Each later post carries
		// the number that came back, which joins every surname to one reference. ("Dara", "Sok")
		// gives two applicants.
		String ref = "";
		for (String surname : surnames) {
			JSONObject app = new JSONObject().put("ReferenceNo", ref).put("SurName", surname).put("MiddleName", "")
					.put("GivenName", "Ana").put("Sex", "Female").put("DOB", "1990-01-05").put("CountryOfBirth", "France")
					.put("Nationality", "France").put("ResidentialAddress", "Lyon").put("PassportNo", "P" + surname)
					.put("PassportIssueDate", "2020-01-01").put("PassportExpiryDate", "2035-01-01").put("PassportCountry", "France")
					.put("EntryDate", date(10)).put("PointOfEntry", "PP").put("VisaType", "T").put("TravelMode", "Flight")
					.put("ArrivalVehicleNo", "KA123").put("ArrivalTime", "9:05 AM");
			JSONObject contact = new JSONObject().put("SurName", "Dupont").put("GivenName", "Ana").put("Country", "France")
					.put("PhoneNo", "+33 1").put("PrimaryEmail", email).put("SecondEmail", "").put("HeardFrom", "Other");
			// The form goes through EvisaServer.wrap and the reply through unwrap. The photo bytes
			// "old photo" are what the photo tests later compare against.
			String reply = new WebService().executeHttpPostSaveAppTempString(UrlConstant.MAIN_URL + "/api/app/PostFile",
					EvisaServer.wrap(new JSONObject().put("AppTmp", app).put("Contact", contact).toString()), "", "old photo".getBytes());
			ref = new JSONObject(EvisaServer.unwrap(reply)).getString("referenceNo");
		}
		return ref;
	}

	/** The reference as the server now holds it (checkstatus). */
	static JSONObject serverModel(String ref, String email) throws Exception {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("referenceNo", ref);
		fields.put("PrimaryEmail", email);
		// The "model" object holds the reference's ListRef of applicants and its PaymentStatus.
		return new JSONObject(TestHelp.post("/api/app/checkstatus", fields)).getJSONObject("model");
	}

	/** The activity that the screen opened next, once its background work has opened one. */
	static Intent next(final Activity screen) throws Exception {
		// peek leaves the intent queued while polling. Only after it appears does
		// getNextStartedActivity take it off the queue.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class first makes a wrong screen fail here, not later at a missing
		// view.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the reference and e-mail on CheckEvisaStatus, checks, and opens the status list. */
	static CheckDetailsMultiStatus check(String ref, String email) throws Exception {
		CheckEvisaStatus screen = Robolectric.buildActivity(CheckEvisaStatus.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_checkStatusReferenceNo)).setText(ref);
		((EditText) screen.findViewById(R.id.edit_checkStatusReferencePrimaryEmail)).setText(email);
		screen.findViewById(R.id.btn_checkReference).performClick();
		return open(CheckDetailsMultiStatus.class, next(screen));
	}

	/** Waits until the latest dialog shows the message (AlertSms and the screens' warnings share its layout). */
	static void alertSays(final String message) throws Exception {
		// Polls until the latest dialog has the message view and shows exactly this text. A
		// different message keeps waiting rather than failing at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageCtAlDialog1) != null
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageCtAlDialog1)).getText().toString()));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static View row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// Builds the row from the adapter with no view to reuse. The row can then be read without
		// the ListView being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Pays for the reference on the stand-in gateway through Payment2C2P, with the gateway accepting. */
	static void pay(String ref, String email, int applicants) throws Exception {
		EvisaServer.start().setPayAccepted(true);
		try {
			CheckEvisaStatus.asdcvs = new AppStoreDatas();
			CheckEvisaStatus.arrayListStoreData = new ArrayList<AppStoreDatas>();
			CheckEvisaStatus.asdcvs.setStTmpRef(ref);
			CheckEvisaStatus.asdcvs.setStCfPEmail(email);
			// The amount is EvisaServer.FEE times the number of applicants, so one applicant pays
			// one fee.
			CheckEvisaStatus.asdcvs.setStTmpAmount(Integer.toString(EvisaServer.FEE * applicants));
			final Payment2C2P payment = Robolectric.buildActivity(Payment2C2P.class).setup().get();
			// The payment screen works in the background and closes when it is done, so the test
			// polls for that.
			waitFor(() -> payment.isFinishing());
			// The result screen it opened is not the test's next screen.
			shadowOf(payment).getNextStartedActivity();
		} finally {
			// Runs even when the payment fails, so the switch never stays on for later tests.
			EvisaServer.start().setPayAccepted(false);
		}
	}

	@Test
	public void checkShowsTheApplicantsOnceAndTheDoneKeyChecks() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara", "Sok");
		CheckEvisaStatus screen = Robolectric.buildActivity(CheckEvisaStatus.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_checkStatusReferenceNo)).setText(ref);
		EditText mail = (EditText) screen.findViewById(R.id.edit_checkStatusReferencePrimaryEmail);
		mail.setText(email);
		// The editor action edt_checkStatus on the e-mail field must start the same check as the
		// button.
		mail.onEditorAction(R.id.edt_checkStatus);
		CheckDetailsMultiStatus list = open(CheckDetailsMultiStatus.class, next(screen));

		assertEquals(ref, text(list, R.id.tv_multi_check_ref));
		assertEquals(email, text(list, R.id.tv_multi_check_email));
		// An unpaid reference shows "Failed" and offers to resubmit the payment.
		assertEquals("Failed", text(list, R.id.tv_multi_check_payment_status));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_reSubmitPayment).getVisibility());
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_check_status_multi)).getAdapter().getCount());
		View row = row(list, R.id.lv_check_status_multi, 1);
		assertEquals("Sok", ((TextView) row.findViewById(R.id.tv_surname1)).getText().toString());
		assertEquals("Failed", ((TextView) row.findViewById(R.id.tv_evisaStatus1)).getText().toString());
		String photo = CheckEvisaStatus.arrayListStoreData.get(1).getStTmpImagUrl();
		// The photo URL kept for row 1 returns the bytes that newReference uploaded.
		assertEquals("old photo", new WebService().executeHttpGet(photo, null));

		// Back on the same search screen, a second check shows the rows once.
		screen.findViewById(R.id.btn_checkReference).performClick();
		// Two rows again shows that the second check did not add to the rows of the first.
		list = open(CheckDetailsMultiStatus.class, next(screen));
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_check_status_multi)).getAdapter().getCount());
	}

	@Test
	public void emptyFieldsUnknownReferencesAndUnpaidRowsOpenNothing() throws Exception {
		CheckEvisaStatus screen = Robolectric.buildActivity(CheckEvisaStatus.class).setup().get();
		EditText refField = (EditText) screen.findViewById(R.id.edit_checkStatusReferenceNo);
		// With both fields empty, only the reference field gets the required error.
		screen.findViewById(R.id.btn_checkReference).performClick();
		assertEquals(screen.getString(R.string.error_field_required), refField.getError().toString());
		refField.setText("KH999999");
		// With a reference but no e-mail, the error moves to the e-mail field.
		screen.findViewById(R.id.btn_checkReference).performClick();
		assertEquals(screen.getString(R.string.error_field_required),
				((EditText) screen.findViewById(R.id.edit_checkStatusReferencePrimaryEmail)).getError().toString());

		((EditText) screen.findViewById(R.id.edit_checkStatusReferencePrimaryEmail)).setText("nobody@example.com");
		// An unknown reference and e-mail pair gives a "No application" alert and starts no
		// screen.
		screen.findViewById(R.id.btn_checkReference).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageCtAlDialog1) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageCtAlDialog1)).getText().toString().startsWith("No application"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The rows of an unpaid reference show Failed and open no detail.
		String email = email();
		CheckDetailsMultiStatus list = check(newReference(email, "Dara"), email);
		View row = row(list, R.id.lv_check_status_multi, 0);
		// A hidden arrow and false from both clicks mean no listener handles an unpaid row.
		assertEquals(View.GONE, row.findViewById(R.id.imgNext).getVisibility());
		assertFalse(row.performClick());
		assertFalse(((ListView) list.findViewById(R.id.lv_check_status_multi)).performItemClick(row, 0, 0));
		// Idling for a second lets any delayed posts run before the test asserts that nothing
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void rowOfPaidReferenceOpensTheApplicantsDetail() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara");
		// Paying first makes the list show "Approved" and the applicant "PENDING".
		pay(ref, email, 1);
		CheckDetailsMultiStatus list = check(ref, email);
		assertEquals("Approved", text(list, R.id.tv_multi_check_payment_status));
		View row = row(list, R.id.lv_check_status_multi, 0);
		assertEquals("PENDING", ((TextView) row.findViewById(R.id.tv_evisaStatus1)).getText().toString());
		((ListView) list.findViewById(R.id.lv_check_status_multi)).performItemClick(row, 0, 0);

		CheckEvisaStatusDetail detail = open(CheckEvisaStatusDetail.class, next(list));
		assertEquals(ref, text(detail, R.id.tv_ref_no));
		assertEquals("Dara", text(detail, R.id.review_surname));
		assertEquals("January 05, 1990", text(detail, R.id.review_dob));
		// The entry code "PP" set by newReference is shown in full as the Phnom Penh airport.
		assertEquals("Phnom Penh International Airport", text(detail, R.id.tv_point_of_entry));
		assertEquals("PENDING-PASS", detail.getActionBar().getTitle());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_detail).getVisibility());
	}

	@Test
	public void contactIsLoadedEditedAndShown() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara");
		CheckDetailsMultiStatus list = check(ref, email);
		// The edit icon on the list opens the contact screen CheckEvisaStatus1.
		list.findViewById(R.id.img_edit).performClick();
		CheckEvisaStatus1 contact = open(CheckEvisaStatus1.class, next(list));
		assertEquals("Dupont", text(contact, R.id.tvSurname));
		assertEquals(email, text(contact, R.id.tvPEmail));

		shadowOf(contact).clickMenuItem(R.id.action_no_acc_cont_info);
		Intent edit = shadowOf(contact).getNextStartedActivityForResult().intent;
		final CheckEvisaStatus2 form = open(CheckEvisaStatus2.class, edit);
		assertEquals("Dupont", text(form, R.id.txt_surname));
		((EditText) form.findViewById(R.id.txt_surname)).setText("Martin");

		// A refused update brings the form back.
		CheckEvisaStatus.asdcvs.setStTmpRef("KH999999");
		form.findViewById(R.id.btn_reconfirm_cont).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the refusal the form view sc_conf_info is shown again and the screen stays open.
		waitFor(() -> form.findViewById(R.id.sc_conf_info).getVisibility() == View.VISIBLE);
		alertSays("No application has this reference number.");
		assertFalse(form.isFinishing());

		// With the real reference back in place, the same update succeeds and closes the form with
		// RESULT_OK.
		CheckEvisaStatus.asdcvs.setStTmpRef(ref);
		form.findViewById(R.id.btn_reconfirm_cont).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The contact screen gets the form's result as it would on return and must show the new
		// surname.
		shadowOf(contact).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("Martin", text(contact, R.id.tvSurname));
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("referenceNo", ref);
		// getContactApplicant confirms that the server stored the new surname.
		assertEquals("Martin", new JSONObject(TestHelp.post("/api/app/getContactApplicant", fields)).getJSONObject("model").getString("SurName"));
		// Up sends 123 before it closes, so a screen waiting for it would close too.
		shadowOf(contact).clickMenuItem(android.R.id.home);
		assertEquals(123, shadowOf(contact).getResultCode());
	}

	@Test
	public void repliesThatCannotBeReadShowAFailure() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara");
		pay(ref, email, 1);
		CheckEvisaStatus screen = Robolectric.buildActivity(CheckEvisaStatus.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_checkStatusReferenceNo)).setText(ref);
		((EditText) screen.findViewById(R.id.edit_checkStatusReferencePrimaryEmail)).setText(email);
		screen.findViewById(R.id.btn_checkReference).performClick();
		CheckDetailsMultiStatus list = open(CheckDetailsMultiStatus.class, next(screen));
		// Each action inside withNonsenseServer must show its own failure text and start no
		// screen.
		AccountsHelp.withNonsenseServer(() -> {
			screen.findViewById(R.id.btn_checkReference).performClick();
			alertSays("Sorry, the status could not be checked. Please try again.");
			list.findViewById(R.id.img_edit).performClick();
			alertSays("Sorry, the contact could not be loaded. Please try again.");
			((ListView) list.findViewById(R.id.lv_check_status_multi)).performItemClick(row(list, R.id.lv_check_status_multi, 0), 0, 0);
			alertSays("Sorry, the application could not be loaded. Please try again.");
			return null;
		});
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void pagesWithoutAResponseCodeAreNoResult() throws Exception {
		// The activity is built without setup, so only the JavaScript bridge is exercised.
		Payment2C2P payment = Robolectric.buildActivity(Payment2C2P.class).get();
		Payment2C2P.PaymentJavaScriptInterface bridge = payment.new PaymentJavaScriptInterface();
		// Pages without a response code must neither close the payment screen nor start another.
		bridge.processHTML("<html><body>Loading</body></html>");
		bridge.processHTML("<html><body>Please wait while we process your payment</body></html>");
		assertFalse(payment.isFinishing());
		assertNull(shadowOf(payment).getNextStartedActivity());
	}

	@Test
	public void payShowsUnpaidThenPaidOnTheStatusList() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara", "Sok");
		CheckDetailsMultiStatus list = check(ref, email);
		// The same reference is paid twice on one list, first with the gateway refusing and then
		// accepting.
		for (boolean accepted : new boolean[] { false, true }) {
			EvisaServer.start().setPayAccepted(accepted);
			try {
				list.findViewById(R.id.tv_reSubmitPayment).performClick();
				CheckEvisaStatusConfirm confirm = open(CheckEvisaStatusConfirm.class, next(list));
				assertEquals("Reference No: " + ref, text(confirm, R.id.tv_confirm_ref));
				assertEquals("Primary email: " + email, text(confirm, R.id.tv_confirm_email));
				assertEquals("Total amount: USD 72", text(confirm, R.id.tv_confirm_total));
				assertEquals(2, ((ListView) confirm.findViewById(R.id.lv_confirm_applicants)).getAdapter().getCount());

				confirm.findViewById(R.id.btn_confirm_pay).performClick();
				Intent pay = shadowOf(confirm).getNextStartedActivityForResult().intent;
				final Payment2C2P payment = open(Payment2C2P.class, pay);
				waitFor(() -> payment.isFinishing());
				// The payment closes with 123 whether it was accepted or refused. It also opens a
				// fresh status list in a new task that clears the old one.
				assertEquals(123, shadowOf(payment).getResultCode());
				Intent result = next(payment);
				int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
				// Masking compares only the three flags, so other flags on the intent do not
				// matter.
				assertEquals(flags, result.getFlags() & flags);
				// The confirm screen closes when it receives the payment's 123.
				shadowOf(confirm).receiveResult(pay, 123, null);
				assertTrue(confirm.isFinishing());
				list = open(CheckDetailsMultiStatus.class, result);
			} finally {
				EvisaServer.start().setPayAccepted(false);
			}
			String status = text(list, R.id.tv_multi_check_payment_status);
			View row = row(list, R.id.lv_check_status_multi, 0);
			// A refused payment leaves "Failed" on the list and the row. An accepted one shows
			// "SUCCESS" on the list and "PENDING" on the row.
			assertEquals(accepted ? "SUCCESS" : "Failed", status);
			assertEquals(accepted ? "PENDING" : "Failed", ((TextView) row.findViewById(R.id.tv_evisaStatus1)).getText().toString());
		}
		// After the accepted payment the server's own PaymentStatus is "Approved".
		assertEquals("Approved", serverModel(ref, email).getString("PaymentStatus"));
	}
}
