/*
 * Drives the no-account application screens Step1, Step2 and Step3 under Robolectric against
 * EvisaServer. The tests type into fields, answer the date and time pickers, play the camera or
 * gallery and the crop replies, and press Next. Each test starts EvisaServer and stores a contact
 * through NoAccHelp before it opens a step. The steps keep what they accept in the shared static
 * First.asdconinf, and the assertions read it there. The order matters because what Step1 and
 * Step2 store is what Step3 and its checks read later. The helpers idle the main looper after
 * clicks so posted listener work runs before the screen is read.
 */
package com.bralavo.apply_no_acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralavo.R;
import com.bralavo.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.EvisaServer;

/** One applicant in Step1, Step2 and Step3, with the steps' own rules. */
@RunWith(StandInRunner.class)
public class NoAccStepsTest {

	/**
	 * Scans every position and selects each one whose text equals item, so the last match wins and
	 * an absent item leaves the selection as it was. Idling the main looper afterwards lets the
	 * spinner's selection listener run before the caller goes on.
	 */
	private static void select(Activity screen, int spinner, String item) {
		Spinner spn = (Spinner) screen.findViewById(spinner);
		for (int i = 0; i < spn.getCount(); i++) if (item.equals(spn.getItemAtPosition(i).toString())) spn.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the button's date picker and sets the date so many days from today. */
	private static String pick(Activity screen, int button, int days) {
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] date = NoAccHelp.day(days).split("-");
		// NoAccHelp.day gives a year-month-day string that is split on "-". The month is lowered
		// by one because DatePickerDialog counts months from 0, so a March date goes in as 2.
		picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The button text is what the screen wrote on accepting the date. When the screen rejects
		// the date, the text stays "Select", which the tests assert.
		return ((Button) screen.findViewById(button)).getText().toString();
	}

	private static String next(Activity screen) {
		// Clearing the queue first means an activity started by an earlier click cannot be
		// mistaken for this Next. The result is a short name such as ".apply_no_acc.Step2", or
		// null when Next was refused.
		shadowOf(screen).clearNextStartedActivities();
		NoAccHelp.click(screen, "Next");
		Intent started = shadowOf(screen).getNextStartedActivity();
		return started == null ? null : started.getComponent().getShortClassName();
	}

	/** The photo of the chooser's item: the test plays the camera or gallery and the crop. */
	private static void photo(Step2 step2, int item) throws Exception {
		step2.findViewById(R.id.image_upload).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(item);
		ShadowActivity.IntentForResult pick = shadowOf(step2).getNextStartedActivityForResult();
		// Item 0 of the chooser is the camera, and any other item is taken as the gallery.
		if (item == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera's output file has to lie on external storage. This is why the full-flow
			// test marks the storage as mounted before calling this method.
			assertTrue(out.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
			// Writes an 80x60 JPEG to the file the camera was told to fill. The result then
			// returns with no data, so the screen can only find the picture through that file.
			FileOutputStream file = new FileOutputStream(out.getPath());
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
			file.close();
			shadowOf(step2).receiveResult(pick.intent, Activity.RESULT_OK, null);
		} else {
			// The gallery reply carries the chosen picture as a content Uri in its data.
			shadowOf(step2).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		}
		// Both paths must then start the crop. The crop reply hands back a 40x40 bitmap under
		// "data".
		ShadowActivity.IntentForResult crop = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(step2).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// The view's tag turning into Step2.NEW_TAG_NAME is the sign that a new photo was
		// accepted.
		assertEquals(Step2.NEW_TAG_NAME, step2.findViewById(R.id.image_upload).getTag());
	}

	@Test
	public void applicantIsEnteredInThreeSteps() throws Exception {
		EvisaServer.start();
		// A contact has to exist before Step1 is set up, because the steps work on the shared
		// record that the contact fills.
		NoAccHelp.contact(NoAccHelp.email());
		ActivityController<Step1> step1Screen = Robolectric.buildActivity(Step1.class).setup();
		Step1 step1 = step1Screen.get();
		((EditText) step1.findViewById(R.id.txt_surname)).setText("Dupont");
		((EditText) step1.findViewById(R.id.txt_givenname)).setText("Marie");
		step1.findViewById(R.id.rd_f).performClick();
		// A birthday 10 days ahead is refused. The button keeps "Select" and a toast explains why.
		assertEquals("Select", pick(step1, R.id.btn_dobDate, 10));
		assertEquals("Your birthday seens to be in furture, select other", ShadowToast.getTextOfLatestToast());
		// 9000 days back, about 24 and a half years, is accepted, and the button shows that date.
		assertEquals(NoAccHelp.day(-9000), pick(step1, R.id.btn_dobDate, -9000));
		select(step1, R.id.spn_country, "France");
		select(step1, R.id.spn_country_nationality, "Pakistan");
		// A country of birth of France with a nationality of Pakistan is expected to stop Next
		// with the sms_validate_select_not_match_country alert.
		assertNull(next(step1));
		assertEquals(step1.getString(R.string.sms_validate_select_not_match_country), NoAccHelp.alertText());
		select(step1, R.id.spn_country_nationality, "France");
		assertEquals(".apply_no_acc.Step2", next(step1));
		// Step1 is paused and stopped, as leaving it would do, before the shared record is
		// checked. The rd_f choice is kept as "Female".
		step1Screen.pause().stop();
		assertEquals("Female", First.asdconinf.getStTmpSex());
		assertEquals("France", First.asdconinf.getStTmpNationality());

		ActivityController<Step2> step2Screen = Robolectric.buildActivity(Step2.class).setup();
		Step2 step2 = step2Screen.get();
		// The camera path in photo needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo(step2, 0);
		((EditText) step2.findViewById(R.id.txt_passport_number)).setText("12AB34567");
		pick(step2, R.id.btn_ppIssueDate, -700);
		// An expiry date one day in the past is refused with a toast, and the button keeps
		// "Select".
		assertEquals("Select", pick(step2, R.id.btn_ppExpireDate, -1));
		assertEquals("Your expired date seens to be in past, select other", ShadowToast.getTextOfLatestToast());
		pick(step2, R.id.btn_ppExpireDate, 3000);
		select(step2, R.id.spn_countryOfIssue, "France");
		assertEquals(".apply_no_acc.Step3", next(step2));
		step2Screen.pause().stop();

		ActivityController<Step3> step3Screen = Robolectric.buildActivity(Step3.class).setup();
		Step3 step3 = step3Screen.get();
		// An entry 30 days ahead lies between the 3-day minimum and the 3-month maximum checked in
		// the dates test.
		pick(step3, R.id.btn_entryDate, 30);
		select(step3, R.id.spn_portOfEntry, "Siem Reap International Airport");
		select(step3, R.id.spn_visaType, "Tourist (T)");
		select(step3, R.id.spn_modTravel, "Flight");
		((EditText) step3.findViewById(R.id.txt_arrivalVehicleNo)).setText("AF274");
		step3.findViewById(R.id.btn_arrivalTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 14:05 on the picker is kept in 12-hour form as "2:05 PM", as the last assertions show.
		time.updateTime(14, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(".apply_no_acc.ReviewAppNoAcc", next(step3));
		step3Screen.pause();
		assertEquals(NoAccHelp.day(30), First.asdconinf.getStTmpEntryDate());
		// The spinner texts are stored as codes: "Siem Reap International Airport" as "SR" and
		// "Tourist (T)" as "T".
		assertEquals("SR", First.asdconinf.getStTmpPortEntry());
		assertEquals("T", First.asdconinf.getStTmpVisaType());
		assertEquals("AF274", First.asdconinf.getStTmpVehicleNo());
		assertEquals("2:05 PM", First.asdconinf.getStTmpArrivalTime());
		// A non-empty image path shows that the photo taken on Step2 reached the shared record.
		assertTrue(First.asdconinf.getStTmpImgPath().length() > 0);
	}

	@Test
	public void galleryPhotoGoesThroughTheCrop() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// Item 1 takes the gallery path, which must still go through the crop before a path is
		// stored.
		photo(Robolectric.buildActivity(Step2.class).setup().get(), 1);
		assertTrue(First.asdconinf.getStTmpImgPath().length() > 0);
	}

	@Test
	public void entryAndPassportDatesFollowTheirMessages() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// NoAccHelp.applicant fills an applicant so that Step3 can be validated without going
		// through Step1 and Step2.
		NoAccHelp.applicant("Dates");
		Step3 step3 = Robolectric.buildActivity(Step3.class).setup().get();
		select(step3, R.id.spn_visaType, "Tourist (T)");
		Button entry = (Button) step3.findViewById(R.id.btn_entryDate);
		// About 2 and a half months ahead is within 3 months.
		entry.setText(NoAccHelp.day(80));
		assertEquals(".apply_no_acc.ReviewAppNoAcc", next(step3));
		// 100 days is past 3 months, so Next is refused with the range alert.
		entry.setText(NoAccHelp.day(100));
		assertNull(next(step3));
		assertTrue(NoAccHelp.alertText().startsWith("Your entry date must be within 3 months from now."));
		// 2 days is under the 3-day minimum.
		entry.setText(NoAccHelp.day(2));
		assertNull(next(step3));
		assertEquals("Sorry, your entry date must be at least 3 days from now.", NoAccHelp.alertText());
		// The passport must stay valid more than 6 months after the entry date, not after today.
		entry.setText(NoAccHelp.day(60));
		// Entry on day 60 with expiry on day 200 leaves 140 days, which is under six months, so
		// Next is refused. Expiry on day 260 leaves 200 days and passes.
		First.asdconinf.setStTmpPPExpire(NoAccHelp.day(200));
		assertNull(next(step3));
		assertTrue(NoAccHelp.alertText().endsWith("Your passport expiry date must be more than 6 months from entry date."));
		First.asdconinf.setStTmpPPExpire(NoAccHelp.day(260));
		assertEquals(".apply_no_acc.ReviewAppNoAcc", next(step3));
	}

	@Test
	public void sexAndVehicleNumberSurviveLeavingTheScreen() throws Exception {
		EvisaServer.start();
		NoAccHelp.contact(NoAccHelp.email());
		// A country of birth kept while the contact's country is not loaded is restored.
		First.asdconinf.setStCfCountryOfBirth(null);
		First.asdconinf.setStTmpCOB("France");
		ActivityController<Step1> step1Screen = Robolectric.buildActivity(Step1.class).setup();
		step1Screen.get().findViewById(R.id.rd_f).performClick();
		// Recreating the activity stands for a rotation. The sex clicked before it must survive,
		// because Female is asserted after Next without a second click.
		Step1 step1 = step1Screen.recreate().get();
		assertEquals("France", ((Spinner) step1.findViewById(R.id.spn_country)).getSelectedItem().toString());
		((EditText) step1.findViewById(R.id.txt_surname)).setText("Dupont");
		((EditText) step1.findViewById(R.id.txt_givenname)).setText("Marie");
		pick(step1, R.id.btn_dobDate, -9000);
		select(step1, R.id.spn_country, "France");
		select(step1, R.id.spn_country_nationality, "France");
		assertEquals(".apply_no_acc.Step2", next(step1));
		assertEquals("Female", First.asdconinf.getStTmpSex());

		ActivityController<Step3> step3Screen = Robolectric.buildActivity(Step3.class).setup();
		EditText vehicle = (EditText) step3Screen.get().findViewById(R.id.txt_arrivalVehicleNo);
		vehicle.setText("AF274");
		// Pausing and resuming keeps the typed vehicle number on screen and in the shared record.
		step3Screen.pause().resume();
		assertEquals("AF274", vehicle.getText().toString());
		assertEquals("AF274", First.asdconinf.getStTmpVehicleNo());
	}
}
