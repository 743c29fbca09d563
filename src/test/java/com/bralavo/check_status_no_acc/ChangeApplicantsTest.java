/*
 * Exercises changes to the applicants of an unpaid reference, reached through the check-status
 * screens. The tests add an applicant through CheckEvisaStatusStep1 to Step3 and the review, edit
 * one through the field editors and a new photo, and delete one. They also check the date rules
 * that Step3 and the review share. CheckStatusTest's helpers create references on EvisaServer,
 * open each screen from the intent the previous one started, and read the server's model back. The
 * screens share static state (LoginFirst.apsContact, CheckEvisaStatusMultiApply.apsdt,
 * CheckEvisaStatus.arrayListStoreData), so some tests set apsdt directly to drive one screen
 * alone. Result code 123 is how the review tells the steps behind it to close.
 */
package com.bralavo.check_status_no_acc;

import static com.bralavo.TestHelp.waitFor;
import static com.bralavo.check_status_no_acc.CheckStatusTest.alertSays;
import static com.bralavo.check_status_no_acc.CheckStatusTest.check;
import static com.bralavo.check_status_no_acc.CheckStatusTest.date;
import static com.bralavo.check_status_no_acc.CheckStatusTest.email;
import static com.bralavo.check_status_no_acc.CheckStatusTest.newReference;
import static com.bralavo.check_status_no_acc.CheckStatusTest.next;
import static com.bralavo.check_status_no_acc.CheckStatusTest.open;
import static com.bralavo.check_status_no_acc.CheckStatusTest.row;
import static com.bralavo.check_status_no_acc.CheckStatusTest.serverModel;
import static com.bralavo.check_status_no_acc.CheckStatusTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;

import standin.EvisaServer;

/** Changing the applicants of an unpaid reference: add one through the steps, edit one, delete one. */
@RunWith(StandInRunner.class)
public class ChangeApplicantsTest {

	@Before
	public void start() throws Exception {
		// Resets the cookie and the shared contact so that no test sees what an earlier test left
		// in these static fields.
		EvisaServer.start();
		AppStoreDatas.setStCookie(null);
		LoginFirst.apsContact = new AppStoreDatas();
	}

	/** The list of applicants, from the status list's "next". */
	static CheckEvisaStatusMultiApply multiApply(String ref, String email) throws Exception {
		CheckDetailsMultiStatus list = check(ref, email);
		// The status list's "next" menu item starts CheckEvisaStatusMultiApply. open then checks
		// that the intent names that class before building it.
		shadowOf(list).clickMenuItem(R.id.next);
		return open(CheckEvisaStatusMultiApply.class, shadowOf(list).getNextStartedActivity());
	}

	static void select(Activity screen, int spinnerId, String item) {
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		// Selects each position whose text equals item, so an absent item leaves the spinner
		// unchanged. Idling lets the selection listener run.
		for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes a photo on Step2: the test plays the camera and the crop screen. */
	static void takePhoto(CheckEvisaStatusStep2 step2) {
		step2.findViewById(R.id.image_upload).performClick();
		// Item 0 of the chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(step2).getNextStartedActivityForResult().intent;
		// The camera reply is answered with a content Uri in its data, and the screen must then
		// start the crop intent.
		shadowOf(step2).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop reply carries a 40x35 bitmap under "data", which becomes the applicant's new
		// photo.
		shadowOf(step2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 35, Bitmap.Config.ARGB_8888)));
	}

	static void entryDateIn(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calls the fragment's onDateSet directly with a null picker, so no dialog is shown.
		// Calendar's month is zero-based, as onDateSet expects. For example, entryDateIn(10) sets
		// the entry date to ten days after today.
		new CheckEvisaStatusStep3.EntryDatePickerFragment().onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Saves on the review and waits until it closes with 123 and opens the list again. */
	static CheckEvisaStatusMultiApply save(final CheckEvisaStatusReview review) throws Exception {
		// The null argument stands where a clicked view would be passed.
		review.verifyToNextConfirmBeforePaymentApp(null);
		// The save runs in the background, so the test polls until the review closes. Only then
		// are its result code and the list it started readable.
		waitFor(() -> review.isFinishing());
		assertEquals(123, shadowOf(review).getResultCode());
		return open(CheckEvisaStatusMultiApply.class, shadowOf(review).getNextStartedActivity());
	}

	@Test
	public void addApplicantThroughTheSteps() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara", "Sok");
		CheckEvisaStatusMultiApply multi = multiApply(ref, email);
		// The add-more button starts an empty CheckEvisaStatusStep1 for the new applicant.
		multi.findViewById(R.id.imv_addMore).performClick();

		CheckEvisaStatusStep1 step1 = open(CheckEvisaStatusStep1.class, shadowOf(multi).getNextStartedActivity());
		((EditText) step1.findViewById(R.id.txt_surname)).setText("Vann");
		((EditText) step1.findViewById(R.id.txt_givenname)).setText("Lina");
		step1.findViewById(R.id.rd_f).performClick();
		// Month 2 is March, because onDateSet counts months from 0. The review later shows this
		// date as "March 07, 1992".
		new CheckEvisaStatusStep1.DatePickerFragment().onDateSet(null, 1992, 2, 7);
		select(step1, R.id.spn_country, "Cambodia");
		select(step1, R.id.spn_country_nationality, "France");
		// Next starts Step2 for a result, so a later 123 can close the steps in turn.
		step1.clickNext(null);

		CheckEvisaStatusStep2 step2 = open(CheckEvisaStatusStep2.class, shadowOf(step1).getNextStartedActivityForResult().intent);
		takePhoto(step2);
		((EditText) step2.findViewById(R.id.txt_passport_number)).setText("N123");
		new CheckEvisaStatusStep2.PPIssuedDatePickerFragment().onDateSet(null, 2020, 0, 1);
		new CheckEvisaStatusStep2.PPExpiryDatePickerFragment().onDateSet(null, 2034, 0, 1);
		select(step2, R.id.spn_countryOfIssue, "France");
		step2.verifyToNext(null);

		// A controller is kept so that Step3 can be paused after it moves on to the review.
		ActivityController<CheckEvisaStatusStep3> controller = Robolectric.buildActivity(CheckEvisaStatusStep3.class,
				shadowOf(step2).getNextStartedActivityForResult().intent).setup();
		CheckEvisaStatusStep3 step3 = controller.get();
		entryDateIn(10);
		select(step3, R.id.spn_portOfEntry, "Siem Reap International Airport");
		select(step3, R.id.spn_visaType, "Tourist (T)");
		select(step3, R.id.spn_modTravel, "Bus");
		step3.verifyToNextReviewApp(null);
		controller.pause();

		Intent toReview = shadowOf(step3).getNextStartedActivityForResult().intent;
		CheckEvisaStatusReview review = open(CheckEvisaStatusReview.class, toReview);
		assertEquals("Vann", text(review, R.id.review_surname));
		assertEquals("Female", text(review, R.id.review_sex));
		assertEquals("March 07, 1992", text(review, R.id.review_dob));
		assertEquals("Siem Reap International Airport", text(review, R.id.review_portOfEntry));
		// save returns the applicant list that the review opened after closing.
		multi = save(review);

		// The steps close in turn on the review's 123.
		shadowOf(step3).receiveResult(toReview, 123, null);
		assertTrue(step3.isFinishing());
		assertEquals(123, shadowOf(step3).getResultCode());

		// newReference made two applicants, so the list shows three after the addition.
		assertEquals(3, ((ListView) multi.findViewById(R.id.lv_add_multi_appy)).getAdapter().getCount());
		// Index 2 is the third entry in the server's ListRef, the applicant added here.
		JSONObject added = serverModel(ref, email).getJSONArray("ListRef").getJSONObject(2);
		assertEquals("Vann", added.getString("SurName"));
		assertEquals("N123", added.getString("PassportNo"));
		// The thumbnail URL is built from the server's Path and Photo fields with a "Thumbnail_"
		// prefix. Non-empty content there shows that the cropped photo was uploaded.
		assertNotEquals("", new WebService().executeHttpGet(UrlConstant.MAIN_URL + EvisaServer.PHOTO_PATH
				+ added.getString("Path") + "Thumbnail_" + added.getString("Photo"), null));
	}

	@Test
	public void editApplicantWithTheEditorsAndANewPhoto() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara", "Sok");
		CheckEvisaStatusMultiApply multi = multiApply(ref, email);
		row(multi, R.id.lv_add_multi_appy, 0).findViewById(R.id.img_edit).performClick();
		// Loading the applicant runs in the background, so next waits for the review it starts.
		CheckEvisaStatusReview first = open(CheckEvisaStatusReview.class, next(multi));
		assertEquals("Dara", text(first, R.id.review_surname));
		assertEquals("January 05, 1990", text(first, R.id.review_dob));

		// The date editor closes the review and opens a new one when it is done.
		first.findViewById(R.id.tbrDob).performClick();
		assertTrue(first.isFinishing());
		EditDatePicker editDate = open(EditDatePicker.class, shadowOf(first).getNextStartedActivity());
		// The editor shows the review's "January 05, 1990" in year-month-day form.
		assertEquals("1990-01-05", text(editDate, R.id.btn_edit_dob));
		// Month 1 is February, so the review later shows "February 02, 1991".
		new EditDatePicker.DatePickerFragment().onDateSet(null, 1991, 1, 2);
		shadowOf(editDate).clickMenuItem(R.id.action_done);
		Intent again = shadowOf(editDate).getNextStartedActivity();
		// Text in other month names opens at today, not at the date of the editor before.
		EditDatePicker other = Robolectric.buildActivity(EditDatePicker.class, new Intent()
				.putExtra("dateTxt", "janvier 05, 1990").putExtra("dateTag", "tagDob")).setup().get();
		// date(0) is today in yyyy-MM-dd form.
		assertEquals(date(0), text(other, R.id.btn_edit_dob));
		// FLAG_ACTIVITY_FORWARD_RESULT hands the new review's result to whatever screen waited for
		// the review that closed.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		ActivityController<CheckEvisaStatusReview> controller = Robolectric.buildActivity(CheckEvisaStatusReview.class, again).setup();
		CheckEvisaStatusReview review = controller.get();
		assertEquals("February 02, 1991", text(review, R.id.review_dob));

		review.findViewById(R.id.tbrSurname).performClick();
		Intent edit = shadowOf(review).getNextStartedActivityForResult().intent;
		EditTextStatus editText = open(EditTextStatus.class, edit);
		((EditText) editText.findViewById(R.id.edit_review_editText)).setText(" Dane ");
		shadowOf(editText).clickMenuItem(R.id.action_done);
		assertEquals(Activity.RESULT_OK, shadowOf(editText).getResultCode());

		review.findViewById(R.id.tbrArrivalTime).performClick();
		Intent time = shadowOf(review).getNextStartedActivityForResult().intent;
		EditTime editTime = open(EditTime.class, time);
		// 21:05 is shown in 12-hour form as "9:05 PM".
		new EditTime.ArrivalTimePickerFragment().onTimeSet(null, 21, 5);
		shadowOf(editTime).clickMenuItem(R.id.action_done);
		// The time editor's result is delivered between a pause and a resume, as it would be when
		// the review comes back to the front.
		controller.pause();
		shadowOf(review).receiveResult(time, Activity.RESULT_OK, null);
		controller.resume();
		assertEquals("Dane", text(review, R.id.review_surname));
		assertEquals("9:05 PM", text(review, R.id.review_arrivalTime));

		// A new photo goes through the passport step and Step3 back to a review.
		review.findViewById(R.id.review_image_upload).performClick();
		CheckEvisaStatusStep2 step2 = open(CheckEvisaStatusStep2.class, shadowOf(review).getNextStartedActivityForResult().intent);
		// newReference gives each applicant the passport number "P" plus the surname, so Dara's is
		// "PDara".
		assertEquals("PDara", text(step2, R.id.txt_passport_number));
		takePhoto(step2);
		step2.verifyToNext(null);
		CheckEvisaStatusStep3 step3 = open(CheckEvisaStatusStep3.class, shadowOf(step2).getNextStartedActivityForResult().intent);
		select(step3, R.id.spn_visaType, "Tourist (T)");
		step3.verifyToNextReviewApp(null);
		save(open(CheckEvisaStatusReview.class, shadowOf(step3).getNextStartedActivityForResult().intent));

		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("referenceNo", ref);
		// Line "1" asks getAppTmp for the first applicant of the reference.
		fields.put("Line", "1");
		JSONObject saved = new JSONObject(TestHelp.post("/api/app/getAppTmp", fields)).getJSONObject("model");
		assertEquals("Dane", saved.getString("SurName"));
		assertEquals("9:05 PM", saved.getString("ArrivalTime"));
		// The server keeps the date of birth as a date-time string, "1991-02-02T00:00:00".
		assertEquals("1991-02-02T00:00:00", saved.getString("DOB"));
		// The second applicant, Sok, must be left as it was.
		assertEquals("Sok", serverModel(ref, email).getJSONArray("ListRef").getJSONObject(1).getString("SurName"));
		// newReference uploaded the bytes "old photo". Different content at the stored image URL
		// means the new photo replaced it.
		assertNotEquals("old photo", new WebService().executeHttpGet(CheckEvisaStatus.arrayListStoreData.get(0).getStTmpImagUrl(), null));
		assertEquals("Dane", CheckEvisaStatus.arrayListStoreData.get(0).getStTmpSurname());
	}

	@Test
	public void deleteApplicantButNotTheLast() throws Exception {
		String email = email();
		String ref = newReference(email, "Dara", "Sok");
		final CheckEvisaStatusMultiApply multi = multiApply(ref, email);
		// Deletes row 1 (Sok) and confirms. The list then closes and reopens once the server has
		// removed the applicant.
		row(multi, R.id.lv_add_multi_appy, 1).findViewById(R.id.img_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> multi.isFinishing());
		assertEquals(1, serverModel(ref, email).getJSONArray("ListRef").length());

		CheckEvisaStatusMultiApply again = open(CheckEvisaStatusMultiApply.class, shadowOf(multi).getNextStartedActivity());
		assertEquals(1, ((ListView) again.findViewById(R.id.lv_add_multi_appy)).getAdapter().getCount());
		// Deleting the only applicant left shows the title_info_worning_remove warning and removes
		// nothing on the server.
		row(again, R.id.lv_add_multi_appy, 0).findViewById(R.id.img_delete).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.title_info_worning_remove), ((TextView) warning.findViewById(R.id.tvTitleCtAlDailog1)).getText().toString());
		assertEquals(1, serverModel(ref, email).getJSONArray("ListRef").length());
	}

	@Test
	public void editOfAnUnreadableApplicantShowsAFailure() throws Exception {
		String email = email();
		CheckEvisaStatusMultiApply multi = multiApply(newReference(email, "Dara"), email);
		// While AccountsHelp.withNonsenseServer runs the lambda, the edit click must end in the
		// failure alert and start no screen.
		AccountsHelp.withNonsenseServer(() -> {
			row(multi, R.id.lv_add_multi_appy, 0).findViewById(R.id.img_edit).performClick();
			alertSays("Sorry, the applicant could not be loaded. Please try again.");
			return null;
		});
		assertNull(shadowOf(multi).getNextStartedActivity());
	}

	@Test
	public void entryAndPassportDatesCountFromTheEntryDate() throws Exception {
		// apsdt is filled directly, so Step3 and the review check dates with no server data.
		CheckEvisaStatusMultiApply.apsdt = new AppStoreDatas();
		CheckEvisaStatusMultiApply.apsdt.setStTmpPPExpire(date(400));
		CheckEvisaStatusStep3 step3 = Robolectric.buildActivity(CheckEvisaStatusStep3.class).setup().get();
		select(step3, R.id.spn_portOfEntry, "Siem Reap International Airport");
		select(step3, R.id.spn_visaType, "Tourist (T)");
		// Entry in 75 days is within 3 months. An expiry on day 400 leaves 325 days after entry,
		// so the fields pass.
		entryDateIn(75);
		assertTrue(step3.validateFields());
		// A passport of five and a half months is too short for an entry in ten days.
		CheckEvisaStatusMultiApply.apsdt.setStTmpPPExpire(date(170));
		// 170 minus 10 leaves 160 days of passport after entry, which is short of six months, so
		// the fields fail.
		entryDateIn(10);
		assertFalse(step3.validateFields());

		// The review checks the same: an entry in 75 days passes, the passport does not.
		CheckEvisaStatusMultiApply.apsdt.setStTmpEntryDate(date(75));
		Robolectric.buildActivity(CheckEvisaStatusReview.class).setup().get().verifyToNextConfirmBeforePaymentApp(null);
		alertSays("Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.");
	}

	@Test
	public void stepsKeepTheSavedSexAndVehicleNumber() throws Exception {
		AppStoreDatas apsdt = new AppStoreDatas();
		CheckEvisaStatusMultiApply.apsdt = apsdt;
		apsdt.setStTmpSurname("Vann");
		apsdt.setStTmpGivenName("Lina");
		apsdt.setStTmpSex("Female");
		apsdt.setStTmpDob("1992-03-07");
		apsdt.setStTmpCOB("France");
		apsdt.setStTmpNationality("France");
		apsdt.setStTmpVehicleNo("KA123");
		// A new Step1 (e.g. after rotation) shows the saved sex and stores it again, left or not.
		Robolectric.buildActivity(CheckEvisaStatusStep1.class).setup().pause().stop();
		assertEquals("Female", apsdt.getStTmpSex());
		CheckEvisaStatusStep1 step1 = Robolectric.buildActivity(CheckEvisaStatusStep1.class).setup().get();
		// Next on a Step1 that was never touched must keep the saved sex rather than clear it.
		step1.clickNext(null);
		assertEquals("Female", apsdt.getStTmpSex());

		// Leaving Step3 before Next keeps the vehicle number it showed.
		ActivityController<CheckEvisaStatusStep3> step3 = Robolectric.buildActivity(CheckEvisaStatusStep3.class).setup();
		assertEquals("KA123", text(step3.get(), R.id.txt_arrivalVehicleNo));
		// Up is pressed before the pause, so the vehicle number is kept even though Next was never
		// reached.
		shadowOf(step3.get()).clickMenuItem(android.R.id.home);
		step3.pause();
		assertEquals("KA123", apsdt.getStTmpVehicleNo());
	}
}
