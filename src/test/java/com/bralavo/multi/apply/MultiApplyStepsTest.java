/*
 * Drives the earlier multi-apply screens (Step1, Step3, ReviewApp and MultiApply) under
 * Robolectric by building each activity directly, after seeding the shared static records it
 * reads: Step1.asdconinf, First.asdconinf, DownloadNoAcc.asdEdit and DynamicData.child, mostly
 * through NoAccHelp. The tap helper clicks a button by its label, runs pending main-thread work,
 * waits out any progress dialog and reports which activity was started, so each test can check
 * either the navigation or its absence together with the alert text. Tests whose Submit reaches
 * the server start EvisaServer first, and date rules are checked with NoAccHelp.day offsets
 * counted from today.
 */
package com.bralavo.multi.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;
import com.bralavo.apply_no_acc.DownloadNoAcc;
import com.bralavo.apply_no_acc.First;
import com.bralavo.apply_no_acc.NoAccHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import standin.EvisaServer;

/** The earlier multi-apply flow: its Step1, Step3, ReviewApp and MultiApply, started directly. */
@RunWith(StandInRunner.class)
public class MultiApplyStepsTest {

	/**
	 * Reads the spinner's current selection as text; with no selection getSelectedItem returns
	 * null and the toString call throws.
	 */
	private static String selected(Activity screen, int spinner) {
		return ((Spinner) screen.findViewById(spinner)).getSelectedItem().toString();
	}

	/** Taps the screen's button; returns the screen it opens, after the upload (if any) has ended. */
	private static String tap(Activity screen, String button) throws Exception {
		// Earlier started activities are cleared so that the result below reflects only this tap.
		shadowOf(screen).clearNextStartedActivities();
		NoAccHelp.click(screen, button);
		// Running the main looper lets the click handler and any dialog it posts take effect
		// before the dialog and started activity are read.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog shown = ShadowDialog.getLatestDialog();
		// Only a progress dialog is waited on: an alert dialog stays up, so waiting for it to
		// close would never end.
		if (shown instanceof ProgressDialog) TestHelp.waitFor(() -> !shown.isShowing());
		Intent started = shadowOf(screen).getNextStartedActivity();
		// Returns the short class name relative to the app package, e.g. ".apply_no_acc.Step2", or
		// null when the tap started nothing.
		return started == null ? null : started.getComponent().getShortClassName();
	}

	/**
	 * Compresses a blank bitmap that is width pixels wide and 40 high to JPEG at quality 85, then
	 * Base64-encodes it; different widths give different strings, so two photos can be told apart.
	 */
	private static String jpeg(int width) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	@Test
	public void step1RestoresTheStoredCountryAndSex() throws Exception {
		NoAccHelp.contact(NoAccHelp.email());
		// Only create runs here, so the stored fields below are in place before start and resume,
		// where Step1 fills its spinners from them.
		ActivityController<Step1> screen = Robolectric.buildActivity(Step1.class).create();
		AppStoreDatas stored = Step1.asdconinf;
		stored.setStApplyEdit("Apply");
		stored.setStTmpSurname("Dupont");
		stored.setStTmpGivenName("Marie");
		stored.setStTmpSex("Female");
		stored.setStTmpDob("1990-01-15");
		stored.setStTmpCOB("France");
		stored.setStTmpNationality("France");
		stored.setStTmpResidentAdd("1 Rue X, Paris");
		Step1 step1 = screen.start().resume().get();
		assertEquals("France", selected(step1, R.id.spn_country));
		// Next must open Step2 of apply_no_acc and copy the chosen sex into First.asdconinf.
		assertEquals(".apply_no_acc.Step2", tap(step1, "Next"));
		assertEquals("Female", First.asdconinf.getStTmpSex());

		// The edit branch reads the application being edited.
		screen.pause().stop();
		// Stopping and restarting runs the restore again; in "Edit" mode the country must come
		// from DownloadNoAcc.asdEdit, not from the stored "Apply" record.
		DownloadNoAcc.asdEdit = new AppStoreDatas();
		DownloadNoAcc.asdEdit.setStTmpCOB("Japan");
		stored.setStApplyEdit("Edit");
		screen.restart().resume();
		assertEquals("Japan", selected(step1, R.id.spn_country));
	}

	@Test
	public void step3DatesFollowTheirMessagesAndTheVehicleNumberStays() throws Exception {
		NoAccHelp.contact(NoAccHelp.email());
		NoAccHelp.applicant("Dates");
		// A fresh record, so an edit mode left by another test does not leak into this one.
		Step1.asdconinf = new AppStoreDatas();
		ActivityController<Step3> screen = Robolectric.buildActivity(Step3.class).setup();
		Step3 step3 = screen.get();
		((Spinner) step3.findViewById(R.id.spn_portOfEntry)).setSelection(1);
		((Spinner) step3.findViewById(R.id.spn_visaType)).setSelection(1);
		// Running the looper lets the spinners' selection listeners fire before the dates are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Button entry = (Button) step3.findViewById(R.id.btn_entryDate);
		// About 2 and a half months ahead is within 3 months.
		entry.setText(NoAccHelp.day(80));
		assertEquals(".multi.apply.ReviewApp", tap(step3, "Next"));
		// 100 days ahead is past about 3 months, so nothing opens and the alert explains why.
		entry.setText(NoAccHelp.day(100));
		assertNull(tap(step3, "Next"));
		assertTrue(NoAccHelp.alertText().startsWith("Your entry date must be within 3 months from now."));
		// The passport must stay valid more than 6 months after the entry date, not after today.
		entry.setText(NoAccHelp.day(60));
		// 200 days ahead is more than 6 months from today, but only 140 days after the 60-day
		// entry date, so Next must still refuse.
		First.asdconinf.setStTmpPPExpire(NoAccHelp.day(200));
		assertNull(tap(step3, "Next"));
		assertTrue(NoAccHelp.alertText().endsWith("Your passport expiry date must be more than 6 months from entry date."));
		// 260 - 60 = 200 days after entry is over 6 months, so ReviewApp opens.
		First.asdconinf.setStTmpPPExpire(NoAccHelp.day(260));
		assertEquals(".multi.apply.ReviewApp", tap(step3, "Next"));

		// In "Apply" mode a pause and resume must leave the typed vehicle number in place.
		Step1.asdconinf.setStApplyEdit("Apply");
		EditText vehicle = (EditText) step3.findViewById(R.id.txt_arrivalVehicleNo);
		vehicle.setText("AF274");
		screen.pause().resume();
		assertEquals("AF274", vehicle.getText().toString());
	}

	@Test
	public void reviewChecksTheDatesAsStep3Does() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		NoAccHelp.applicant("Review");
		// The multi-apply update flag is set here, as in the other tests that press Submit.
		First.asdconinf.setBMultiApplyUpdate(true);
		First.asdconinf.setStTmpEntryDate(NoAccHelp.day(80));
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class).setup().get();
		assertEquals(".multi.apply.MultiApply", tap(review, "Submit"));
		// An expiry 5 and a half months ahead ends within 6 months of a 30-day entry date.
		First.asdconinf.setStTmpEntryDate(NoAccHelp.day(30));
		First.asdconinf.setStTmpPPExpire(NoAccHelp.day(165));
		// A new ReviewApp is built so that it reads the changed dates during setup.
		review = Robolectric.buildActivity(ReviewApp.class).setup().get();
		assertNull(tap(review, "Submit"));
		assertTrue(NoAccHelp.alertText().endsWith("Your passport expiry date must be more than 6 months from entry date."));
	}

	@Test
	public void aRetriedInsertShowsNoEarlierError() throws Exception {
		EvisaServer.start();
		// Nine applicants already fill the reference, so the insert of this tenth one fails.
		NoAccHelp.reference("A", "B", "C", "D", "E", "F", "G", "H", "I");
		NoAccHelp.applicant("Tenth");
		First.asdconinf.setBMultiApplyUpdate(true);
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class).setup().get();
		assertNull(tap(review, "Submit"));
		assertEquals("Error of insertting data!", NoAccHelp.alertText());
		// The error alert is closed so that the retry's result is not confused with it.
		ShadowDialog.getLatestDialog().dismiss();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("ReferenceNo", First.asdconinf.getStTmpRef());
		row.put("Line", "9");
		assertTrue(TestHelp.post("/api/app/deleteAppTmp", row).contains("Deleted."));
		assertEquals(".multi.apply.MultiApply", tap(review, "Submit"));
		// An empty alert text shows that the earlier error is not shown again after a successful
		// retry.
		assertEquals("", NoAccHelp.alertText());
	}

	@Test
	public void everyRowKeepsItsOwnPhoto() throws Exception {
		EvisaServer.start();
		// Rows from earlier tests are cleared so that only the two added here are counted.
		DynamicData.child.clear();
		NoAccHelp.contact(NoAccHelp.email());
		String[] photos = { jpeg(40), jpeg(60) };
		for (String photo : photos) {
			NoAccHelp.applicant("Photo");
			First.asdconinf.setStTmpImgPath(photo);
			First.asdconinf.setBMultiApplyUpdate(true);
			assertEquals(".multi.apply.MultiApply", tap(Robolectric.buildActivity(ReviewApp.class).setup().get(), "Submit"));
		}
		final ListView rows = (ListView) Robolectric.buildActivity(MultiApply.class).setup().get().findViewById(R.id.lv_add_multi_appy);
		// The list fills in the background, so the test waits for both rows.
		TestHelp.waitFor(() -> rows.getCount() == 2);
		// Rows follow the order of submission, each with its own Base64 photo.
		for (int i = 0; i < 2; i++) assertEquals(photos[i], ((MultiSerializable) rows.getItemAtPosition(i)).getStTmpImgPath());
	}
}
