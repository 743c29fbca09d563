/*
 * Tests ReviewAppNoAcc with an applicant filled in by NoAccHelp. The review shows stored codes and
 * dates in readable form, each row opens an editor for a result, and Submit inserts the applicant
 * and makes the reference on EvisaServer. Robolectric does not run the started editors, so open()
 * builds each one from the intent the review sent and done() hands the editor's result code back;
 * the intent is kept in a field between the two calls. Two further tests build the date and time
 * editors straight from their intents.
 */
package com.bralavo.apply_no_acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;

import standin.EvisaServer;

/** The review of one applicant, its editors, and the insert that makes the reference. */
@RunWith(StandInRunner.class)
public class NoAccReviewTest {

	/**
	 * Set by open() and read by done(). Each done must follow the open of the same editor, or the
	 * result goes back against the wrong request.
	 */
	private ShadowActivity.IntentForResult started;

	/** Taps the review's row; returns the editor it opens. */
	@SuppressWarnings("unchecked")
	private Activity open(ReviewAppNoAcc review, int row) throws Exception {
		review.findViewById(row).performClick();
		started = shadowOf(review).getNextStartedActivityForResult();
		// The editor class is read from the intent, so one helper serves every row, whichever
		// editor it opens.
		Class<Activity> editor = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(editor, started.intent).setup().get();
	}

	/** Done on the editor, and its result back to the review. */
	private void done(ReviewAppNoAcc review, Activity editor) {
		shadowOf(editor).clickMenuItem(R.id.action_done);
		assertTrue(editor.isFinishing());
		// Only the result code is handed back, with no data intent, so the review's update cannot
		// depend on one.
		shadowOf(review).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	@Test
	public void reviewEditsAndSubmitsTheFirstApplicant() throws Exception {
		EvisaServer.start();
		String email = NoAccHelp.email();
		NoAccHelp.contact(email);
		NoAccHelp.applicant("Dupont");
		ReviewAppNoAcc review = Robolectric.buildActivity(ReviewAppNoAcc.class).setup().get();
		String shown = TestHelp.screenText(review.getWindow().getDecorView());
		// Stored yyyy-MM-dd dates are expected as long dates, e.g. 1990-01-15 as January 15, 1990;
		// the visa code T is expected as Tourist (T).
		for (String field : new String[] { "Dupont", "Marie", "Female", "January 15, 1990", "France", "1 Rue X, Paris",
				"PDUPONT", "March 01, 2020", "Phnom Penh International Airport", "Tourist (T)", "Flight", "AF274", "10:30 AM" })
			assertTrue(field, shown.contains(field));

		Activity editor = open(review, R.id.tbrSurname);
		((EditText) editor.findViewById(R.id.edit_review_editText)).setText(" Durand ");
		// The padding spaces test trimming: the review must show Durand without them.
		done(review, editor);
		assertEquals("Durand", text(review, R.id.review_surname));
		// The visa type is stored as its code: the editor shows the code's item and keeps the code.
		editor = open(review, R.id.tbrVisaType);
		assertEquals("Tourist (T)", ((Spinner) editor.findViewById(R.id.sp_edit_no_acc)).getSelectedItem().toString());
		done(review, editor);
		assertEquals("T", First.asdconinf.getStTmpVisaType());
		assertEquals("Tourist (T)", text(review, R.id.review_visaType));
		editor = open(review, R.id.tbrEntryDate);
		// The entry date editor shows the stored yyyy-MM-dd text, 30 days from today.
		assertEquals(NoAccHelp.day(30), ((Button) editor.findViewById(R.id.btn_edit_dob)).getText().toString());

		// Queued started activities are cleared, so the only one checked is what Submit starts.
		shadowOf(review).clearNextStartedActivities();
		NoAccHelp.click(review, "Submit");
		TestHelp.waitFor(() -> shadowOf(review).peekNextStartedActivity() != null);
		assertEquals(MultiApplyNoAcc.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, First.arrayListStoreData.size());
		assertEquals("Durand", First.arrayListStoreData.get(0).getStTmpSurname());
		// One applicant is charged exactly one fee.
		assertEquals(String.valueOf(EvisaServer.FEE), First.arrayListStoreData.get(0).getStTmpAmount());

		// The server keeps the applicant, and the contact: the reference can be checked by its e-mail.
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("referenceNo", First.asdconinf.getStTmpRef());
		fields.put("PrimaryEmail", email);
		// checkstatus succeeds with the reference and this e-mail, which shows that the contact
		// was stored with the applicant.
		assertTrue(new JSONObject(TestHelp.post("/api/app/checkstatus", fields)).getBoolean("success"));
		fields.put("Line", First.arrayListStoreData.get(0).getStLine());
		// The applicant is read back by its line, and the server is expected to keep the code T,
		// not the display name.
		JSONObject saved = new JSONObject(TestHelp.post("/api/app/getAppTmp", fields)).getJSONObject("model");
		assertEquals("Durand", saved.getString("SurName"));
		assertEquals("T", saved.getString("VisaType"));
	}

	@Test
	public void dateEditorReadsTheReviewDateAfterALanguageChange() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		NoAccHelp.applicant("Dupont");
		ReviewAppNoAcc review = Robolectric.buildActivity(ReviewAppNoAcc.class).setup().get();
		review.findViewById(R.id.tbrDob).performClick();
		Intent intent = shadowOf(review).getNextStartedActivityForResult().intent;
		// The device's language changes while the editor is open: it is made again from its intent.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			EditDatePickerNoAcc editor = Robolectric.buildActivity(EditDatePickerNoAcc.class, intent).setup().get();
			// The button still shows 1990-01-15 as it was passed, so the editor reads the review's
			// date whatever the locale.
			assertEquals("1990-01-15", ((Button) editor.findViewById(R.id.btn_edit_dob)).getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void arrivalTimeEditorReadsAnyTimeAndPadsMinutes() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// A 24-hour time, unlike the 10:30 AM form that the applicant helper stores; the picker
		// must still open on hour 15, minute 30.
		Intent intent = new Intent().putExtra("timeTxt", "15:30").putExtra("timeTag", "tagArrivalTime");
		EditTimePickerNoAcc editor = Robolectric.buildActivity(EditTimePickerNoAcc.class, intent).setup().get();
		editor.findViewById(R.id.btn_editArrivalTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(15, shadowOf(picker).getHourOfDay());
		assertEquals(30, shadowOf(picker).getMinute());
		// Minute 5 tests the padding: 15:05 must be stored as 3:05 PM, with a 12-hour hour and two
		// minute digits.
		picker.updateTime(15, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(editor).clickMenuItem(R.id.action_done);
		assertEquals("3:05 PM", First.asdconinf.getStTmpArrivalTime());
	}
}
