/*
 * Tests the payment end of the no-account flow against EvisaServer. A reference is made through
 * NoAccHelp; then the confirm screen, the payment page and the status screen are opened one after
 * another from the intents each one starts. The server's pay switch decides whether a payment
 * succeeds. Each test turns it back off in a finally, so later tests start from an unpaid gateway.
 * Further tests cover the payment page ignoring pages with no result, editing the contact after
 * paying, and a failed contact update.
 */
package com.bralavo.apply_no_acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;

import standin.EvisaServer;

/** Confirm and pay through the stand-in gateway, then the reference after paying. */
@RunWith(StandInRunner.class)
public class NoAccPaymentTest {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A wrong navigation fails here, naming both the expected and the actual class, instead of
		// later with a cast or a null view.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		// Idling lets work posted during setup finish before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** The next screen the activity starts, once its background work is done. */
	private static Intent next(Activity screen) throws Exception {
		TestHelp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** Confirm's pay, the gateway's page, and the status screen it ends on. */
	private static MultiStatusNoAcc pay(Intent confirm) throws Exception {
		ConfirmBeforePaymentNoAcc screen = open(ConfirmBeforePaymentNoAcc.class, confirm);
		screen.findViewById(R.id.btn_confirm_pay).performClick();
		Payment2C2P payment = open(Payment2C2P.class, shadowOf(screen).getNextStartedActivity());
		// The payment page's result comes from background work, so it is waited for instead of
		// read at once.
		Intent status = next(payment);
		// Masking checks that both new-task and clear-task are set, whatever other flags there
		// are, so the status screen replaces the back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				status.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		return open(MultiStatusNoAcc.class, status);
	}

	private static View row(Activity status, int position) {
		// getChildAt counts the rows that are laid out, so a position only works for rows
		// currently on screen.
		return ((ListView) status.findViewById(R.id.lv_check_status_multi)).getChildAt(position);
	}

	@Test
	public void confirmAndPayUnpaidThenPaid() throws Exception {
		EvisaServer server = EvisaServer.start();
		// Two applicants give two confirm rows and a doubled total.
		MultiApplyNoAcc list = open(MultiApplyNoAcc.class, NoAccHelp.reference("Dupont", "Martin"));
		shadowOf(list).clickMenuItem(R.id.next);
		Intent confirm = shadowOf(list).getNextStartedActivity();
		ConfirmBeforePaymentNoAcc screen = open(ConfirmBeforePaymentNoAcc.class, confirm);
		assertEquals("Reference number: " + First.asdconinf.getStTmpRef(), text(screen, R.id.tv_confirm_ref));
		assertEquals("E-mail: " + First.asdconinf.getStCfPEmail(), text(screen, R.id.tv_confirm_email));
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv_confirm_applicants)).getCount());
		// The total is the applicant count times EvisaServer.FEE, here 2 × FEE for Dupont and
		// Martin.
		assertEquals("Total: USD " + 2 * EvisaServer.FEE, text(screen, R.id.tv_confirm_total));

		// Unpaid (the gateway's default): failed, with a resubmit.
		MultiStatusNoAcc status = pay(confirm);
		assertEquals("Failed", text(status, R.id.tv_multi_check_payment_status));
		assertEquals(View.VISIBLE, status.findViewById(R.id.tv_reSubmitPayment).getVisibility());
		assertEquals("Failed", ((TextView) row(status, 0).findViewById(R.id.tv_evisaStatus1)).getText().toString());
		// A failed row shows no next arrow.
		assertEquals(View.GONE, row(status, 0).findViewById(R.id.imgNext).getVisibility());

		// Paid on the resubmit.
		server.setPayAccepted(true);
		try {
			status.findViewById(R.id.tv_reSubmitPayment).performClick();
			// Resubmit starts a new confirm screen, and the whole pay path runs again from it.
			status = pay(shadowOf(status).getNextStartedActivity());
		} finally {
			server.setPayAccepted(false);
		}
		assertEquals(View.GONE, status.findViewById(R.id.tv_reSubmitPayment).getVisibility());
		for (int i = 0; i < 2; i++)
			assertEquals("PENDING", ((TextView) row(status, i).findViewById(R.id.tv_evisaStatus1)).getText().toString());
	}

	@Test
	public void pagesWithoutAResponseCodeAreNoResult() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// The screen is built without setup, so only the JavaScript bridge is exercised, with no
		// page loaded.
		Payment2C2P payment = Robolectric.buildActivity(Payment2C2P.class).get();
		Payment2C2P.PaymentJavaScriptInterface bridge = payment.new PaymentJavaScriptInterface();
		// Neither page holds a response code, so the bridge must neither finish the screen nor
		// start another.
		bridge.processHTML("<html><body>Loading</body></html>");
		bridge.processHTML("<html><body>Please wait while we process your payment</body></html>");
		assertFalse(payment.isFinishing());
		assertEquals(null, shadowOf(payment).getNextStartedActivity());
	}

	/** The contact form's save: its slide runs, then the call to the server. */
	private static void save(DownloadNoAccSecond form, String phone) {
		((EditText) form.findViewById(R.id.txt_phone_number)).setText(phone);
		form.findViewById(R.id.btn_reconfirm_cont).performClick();
		// Idling alone would not pass the slide's timed delay; advancing the looper clock by 700
		// ms does, and the server call follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void afterPayingTheContactIsEditedAndADetailShown() throws Exception {
		EvisaServer server = EvisaServer.start();
		MultiApplyNoAcc list = open(MultiApplyNoAcc.class, NoAccHelp.reference("Dupont"));
		shadowOf(list).clickMenuItem(R.id.next);
		MultiStatusNoAcc status = pay(shadowOf(list).getNextStartedActivity());
		// After the failed first payment, resubmit opens confirm and the next menu opens the
		// applicant list; each is checked only by its target class.
		status.findViewById(R.id.tv_reSubmitPayment).performClick();
		assertEquals(ConfirmBeforePaymentNoAcc.class.getName(), next(status).getComponent().getClassName());
		shadowOf(status).clickMenuItem(R.id.next);
		assertEquals(MultiApplyNoAcc.class.getName(), next(status).getComponent().getClassName());

		// The contact is loaded from the server, edited and saved there.
		First.asdconinf.setStCfPhoneNo(null);
		status.findViewById(R.id.img_edit).performClick();
		DownloadNoAccFirst contact = open(DownloadNoAccFirst.class, next(status));
		assertEquals("+33 1 23 45", text(contact, R.id.tvPhoneNo));
		shadowOf(contact).clickMenuItem(R.id.action_no_acc_cont_info);
		// The contact screen finishes as it opens the form.
		assertTrue(contact.isFinishing());
		DownloadNoAccSecond form = open(DownloadNoAccSecond.class, shadowOf(contact).getNextStartedActivity());
		save(form, "+855 12 345 678");
		Intent saved = next(form);
		// Clear-top with single-top means the saved contact goes back to the existing contact
		// screen instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				saved.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals("+855 12 345 678", text(open(DownloadNoAccFirst.class, saved), R.id.tvPhoneNo));
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("referenceNo", First.asdconinf.getStTmpRef());
		// Reading the contact back through TestHelp.post shows that the server stored the change,
		// not only the screen.
		assertEquals("+855 12 345 678", new JSONObject(TestHelp.post("/api/app/getContactApplicant", fields))
				.getJSONObject("model").getString("PhoneNo"));

		// Paid: a row opens its detail, whose Up opens the status again.
		server.setPayAccepted(true);
		try {
			status.findViewById(R.id.tv_reSubmitPayment).performClick();
			status = pay(next(status));
		} finally {
			server.setPayAccepted(false);
		}
		ListView rows = (ListView) status.findViewById(R.id.lv_check_status_multi);
		rows.performItemClick(row(status, 0), 0, 0);
		DetailNoAcc detail = open(DetailNoAcc.class, next(status));
		// Opening a detail finishes the status screen, which is why Up from the detail must start
		// it again.
		assertTrue(status.isFinishing());
		assertEquals(First.asdconinf.getStTmpRef(), text(detail, R.id.tv_ref_no));
		assertEquals("Dupont", text(detail, R.id.review_surname));
		assertEquals("PENDING-PASS", detail.getActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_detail).getVisibility());
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertEquals(MultiStatusNoAcc.class.getName(), next(detail).getComponent().getClassName());
	}

	@Test
	public void failedContactUpdateShowsTheFormAgain() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// The server holds no such reference, so the update fails.
		First.asdconinf.setStTmpRef("KH000000");
		DownloadNoAccSecond form = Robolectric.buildActivity(DownloadNoAccSecond.class).setup().get();
		save(form, "+855 12 345 678");
		// The error dialog appears only after the background call, so it is polled for.
		TestHelp.waitFor(() -> "Error of updating data!".equals(NoAccHelp.alertText()));
		// The form stays shown and nothing is started, so the user can try again.
		assertEquals(View.VISIBLE, form.findViewById(R.id.sc_conf_info).getVisibility());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}
}
