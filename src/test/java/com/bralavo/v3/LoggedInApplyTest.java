/*
 * Walks a logged-in user through the v3 apply flow by building every screen from the intent the
 * previous one started, fetched with V3Help.next, and by handing results back with receiveResult
 * wherever a screen was started for a result. Data moves between screens through statics such as
 * Existing.apsExiting and Existing.arrayListStoreDataAppTmp, while the EvisaServer returned by
 * V3Help.login holds what was saved; TestHelp.post reads that back as an independent check. The
 * first test follows the contact, the three steps, the review, the list, the confirmation and the
 * payment results, then checks that a second application starts empty. The second test covers the
 * MultiApply list: adding through the steps, editing, deleting and the cap of nine applicants.
 */
package com.bralavo.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.EvisaServer;

/** Apply while logged in, from the account's contact through the steps, the review and the list to the payment. */
@RunWith(StandInRunner.class)
public class LoggedInApplyTest {

	@Test
	public void applyFromTheContactThroughTheStepsToThePayment() throws Exception {
		// The server is kept so that the test can later read its reference numbers and change
		// whether payment is accepted.
		EvisaServer server = V3Help.login("apply1");
		Second second = Robolectric.buildActivity(Second.class).setup().get();
		assertTrue(V3Help.screen(second).contains("j@apply1.example.com"));
		// The contact's edit opens First, which changes LoginFirst.apsContact and returns.
		shadowOf(second).clickMenuItem(R.id.action_no_acc_cont_info);
		// The menu item starts First for a result; reusing that intent gives First the same extras
		// the real launch would carry.
		IntentForResult edit = shadowOf(second).getNextStartedActivityForResult();
		First first = Robolectric.buildActivity(First.class, edit.intent).setup().get();
		V3Help.type(first, R.id.txt_phone_number, "099");
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		// Reconfirming must set RESULT_OK; delivering it to Second must then refresh the shown
		// phone number.
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		shadowOf(second).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("099", ((TextView) second.findViewById(R.id.tvPhoneNo)).getText().toString());

		second.findViewById(R.id.btnFistContacInfoContinue).performClick();
		Step1 step1 = Robolectric.buildActivity(Step1.class, V3Help.next(second, Step1.class)).setup().get();
		V3Help.type(step1, R.id.txt_surname, "Smith");
		V3Help.type(step1, R.id.txt_givenname, "John");
		V3Help.type(step1, R.id.btn_dobDate, "1990-05-01");
		V3Help.pick(step1, R.id.spn_country, "France");
		V3Help.pick(step1, R.id.spn_country_nationality, "France");
		// The click handler is called directly, with a null view.
		step1.clickNext(null);

		// Step2: the test plays the camera and the crop.
		Step2 step2 = Robolectric.buildActivity(Step2.class, V3Help.next(step1, Step2.class)).setup().get();
		step2.findViewById(R.id.image_upload).performClick();
		// The first item of the source chooser is the camera, as the action check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result carrying a content Uri makes Step2 start a crop for that image.
		shadowOf(step2).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns its bitmap in the "data" extra, which Step2 uses as the photo.
		shadowOf(step2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888)));
		V3Help.type(step2, R.id.txt_passport_number, "P123");
		V3Help.type(step2, R.id.btn_ppIssueDate, "2020-01-01");
		// An expiry 2000 days ahead is far more than 6 months after the entry date, which is 10
		// days ahead.
		V3Help.type(step2, R.id.btn_ppExpireDate, V3Help.day(2000));
		V3Help.pick(step2, R.id.spn_countryOfIssue, "France");
		step2.verifyToNext(null);

		Step3 step3 = Robolectric.buildActivity(Step3.class, V3Help.next(step2, Step3.class)).setup().get();
		V3Help.type(step3, R.id.btn_entryDate, V3Help.day(10));
		V3Help.pick(step3, R.id.spn_portOfEntry, "Siem Reap International Airport");
		V3Help.pick(step3, R.id.spn_visaType, "Tourist (T)");
		V3Help.pick(step3, R.id.spn_modTravel, "Flight");
		step3.verifyToNextReviewApp(null);

		// The review stays open while an editor runs and shows its change on return.
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class, V3Help.next(step3, ReviewApp.class)).setup().get();
		assertTrue(V3Help.screen(review).contains("Siem Reap International Airport"));
		review.findViewById(R.id.tbrSurname).performClick();
		// Tapping a row opens the app's own EditText activity for a result, not the Android widget
		// of that name.
		IntentForResult editor = shadowOf(review).getNextStartedActivityForResult();
		EditText editText = Robolectric.buildActivity(EditText.class, editor.intent).setup().get();
		V3Help.type(editText, R.id.edit_review_editText, "Smyth");
		// Done saves the typed value; the RESULT_OK that follows must refresh the review without
		// closing it.
		shadowOf(editText).clickMenuItem(R.id.action_done);
		shadowOf(review).receiveResult(editor.intent, Activity.RESULT_OK, null);
		assertFalse(review.isFinishing());
		assertTrue(V3Help.screen(review).contains("Smyth"));
		review.verifyToNextConfirmBeforePaymentApp(null);
		// Saving runs in the background, and the review finishes only once it has ended.
		TestHelp.waitFor(() -> review.isFinishing());
		String ref = Existing.apsExiting.getStTmpRef();
		// The reference kept in Existing.apsExiting must exist on the server.
		assertTrue(server.referenceNumbers().contains(ref));
		// The reference keeps the contact as edited on First.
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("referenceNo", ref);
		// The server must hold the phone number typed on First, so the contact edit reached the
		// saved reference.
		assertEquals("099", new JSONObject(TestHelp.post("/api/app/getContactApplicant", f)).getJSONObject("model").getString("PhoneNo"));

		MultiApply list = Robolectric.buildActivity(MultiApply.class, V3Help.next(review, MultiApply.class)).setup().get();
		assertTrue(V3Help.screen(list).contains("Smyth"));
		// The list's Next menu item opens ConfirmBeforePayment.
		shadowOf(list).clickMenuItem(R.id.next);
		ConfirmBeforePayment confirm = Robolectric.buildActivity(ConfirmBeforePayment.class, V3Help.next(list, ConfirmBeforePayment.class)).setup().get();
		assertTrue(V3Help.screen(confirm).contains(ref));
		// The total shown is for the single applicant on this reference.
		assertTrue(V3Help.screen(confirm).contains("Total: 36 USD"));
		confirm.findViewById(R.id.btn_confirm_pay).performClick();
		V3Help.next(confirm, Payment2C2P.class);

		// The gateway answers unpaid by default: the old status screen is closed (CLEAR_TOP) and the new one shows Failed.
		Intent status = V3Help.pay();
		assertTrue((status.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(V3Help.screen(Robolectric.buildActivity(MultiStatus.class, status).setup().get()).contains("Failed"));
		// Paid after the test's own call: the rows show PENDING, not Failed.
		server.setPayAccepted(true);
		String paid = V3Help.screen(Robolectric.buildActivity(MultiStatus.class, V3Help.pay()).setup().get());
		assertTrue(paid.contains("PENDING"));
		assertFalse(paid.contains("Failed"));
		// A page without fields and without a code (a redirect) carries no result and is passed over.
		Payment2C2P redirect = Robolectric.buildActivity(Payment2C2P.class).get();
		redirect.new PaymentJavaScriptInterface().processHTML("<html><body>Redirecting</body></html>");
		redirect.new PaymentJavaScriptInterface().processHTML("<html><body>Please wait while we process your payment</body></html>");
		// Neither page may finish the screen, because neither carries a payment result.
		assertFalse(redirect.isFinishing());

		// A second "Apply for an e-Visa" from the account home starts a fresh application.
		Existing home = Robolectric.buildActivity(Existing.class).setup().get();
		home.findViewById(R.id.btn_existing_apply).performClick();
		Second again = Robolectric.buildActivity(Second.class, V3Help.next(home, Second.class)).setup().get();
		again.findViewById(R.id.btnFistContacInfoContinue).performClick();
		Step1 next1 = Robolectric.buildActivity(Step1.class, V3Help.next(again, Step1.class)).setup().get();
		V3Help.type(next1, R.id.txt_surname, "Brown");
		V3Help.type(next1, R.id.txt_givenname, "Amy");
		V3Help.type(next1, R.id.btn_dobDate, "1991-05-01");
		V3Help.pick(next1, R.id.spn_country, "France");
		V3Help.pick(next1, R.id.spn_country_nationality, "France");
		next1.clickNext(null);
		Step2 next2 = Robolectric.buildActivity(Step2.class, V3Help.next(next1, Step2.class)).setup().get();
		// An empty passport number and an image tag other than NEW_TAG_NAME show that nothing from
		// the first applicant is carried into the new application.
		assertEquals("", ((TextView) next2.findViewById(R.id.txt_passport_number)).getText().toString());
		assertFalse(Step2.NEW_TAG_NAME.equals(next2.findViewById(R.id.image_upload).getTag()));
	}

	/** The logged-in getAppTmp of one line, as a test's own check of what the server holds. */
	static JSONObject applicant(String ref, String line) throws Exception {
		// Posts referenceNo and Line to getAppTmp and parses the JSON; the tests read "success" to
		// see whether that line exists and "model" for its fields.
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("referenceNo", ref);
		f.put("Line", line);
		return new JSONObject(TestHelp.post("/api/app/getAppTmp", f));
	}

	@Test
	public void theListAddsThroughTheStepsEditsDeletesAndStopsAtNine() throws Exception {
		V3Help.login("apply2");
		// Saves one applicant and returns its reference number.
		String ref = V3Help.save("First");
		ActivityController<MultiApply> shown = Robolectric.buildActivity(MultiApply.class).setup();
		MultiApply list = shown.get();

		// Add: the steps get the extra, and once ReviewApp has saved they close themselves back to the list.
		list.findViewById(R.id.imv_addMore).performClick();
		// Step1 gets the add extra from the list's intent; Step3 is built without one.
		ActivityController<Step1> step1 = Robolectric.buildActivity(Step1.class, V3Help.next(list, Step1.class)).setup();
		ActivityController<Step3> step3 = Robolectric.buildActivity(Step3.class).setup();
		// The second applicant is saved under the same reference.
		assertEquals(ref, V3Help.save("Second"));
		// After the save, a stop and restart must make each step close itself so that the user
		// returns to the list.
		step3.stop().restart();
		assertTrue(step3.get().isFinishing());
		step1.stop().restart();
		assertTrue(step1.get().isFinishing());
		// The report-view marker must be reset to empty once the steps close.
		assertEquals("", Step1.STATUS_TRANSACTION_REPORT_VIEW);
		// Pausing and resuming the list reloads it, now with two rows.
		shown.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.lv_add_multi_appy);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(applicant(ref, "2").getBoolean("success"));

		// Edit: the saved applicant is fetched and reviewed; an editor's change is saved on its line.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_edit).performClick();
		TestHelp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class, V3Help.next(list, ReviewApp.class)).setup().get();
		assertTrue(V3Help.screen(review).contains("Second"));
		review.findViewById(R.id.tbrGivenName).performClick();
		IntentForResult editor = shadowOf(review).getNextStartedActivityForResult();
		EditText editText = Robolectric.buildActivity(EditText.class, editor.intent).setup().get();
		V3Help.type(editText, R.id.edit_review_editText, "Bea");
		shadowOf(editText).clickMenuItem(R.id.action_done);
		shadowOf(review).receiveResult(editor.intent, Activity.RESULT_OK, null);
		review.verifyToNextConfirmBeforePaymentApp(null);
		TestHelp.waitFor(() -> review.isFinishing());
		assertEquals("Data update successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("Bea", applicant(ref, "2").getJSONObject("model").getString("GivenName"));
		assertEquals("Bea", Existing.arrayListStoreDataAppTmp.get(1).getStTmpGivenName());

		// Delete: asked through AlertSms, then deleteAppTmp.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_delete).performClick();
		// The delete is confirmed with the OK button of the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOKAlD1).performClick();
		TestHelp.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertFalse(applicant(ref, "2").getBoolean("success"));

		// At most 9 applicants.
		while (Existing.arrayListStoreDataAppTmp.size() < 9) Existing.arrayListStoreDataAppTmp.add(new AppStoreDatas());
		// Earlier starts are cleared so that the null check below covers only this tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		list.findViewById(R.id.imv_addMore).performClick();
		assertEquals("Sorry, you can't add more", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		// Leaving returns RESULT_OK with data, so MultiStatus reloads.
		list.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(shadowOf(list).getResultIntent() != null);
	}
}
