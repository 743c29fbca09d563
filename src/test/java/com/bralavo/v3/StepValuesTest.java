/*
 * Drives the visa-type editor, the arrival-time editor, Step3 and Step1 through Robolectric, then
 * checks what each leaves in the static Existing.apsExiting store. It also checks the entry-date
 * and passport-expiry rules on two paths: Step3's validateFields and ReviewApp's verify call. The
 * first test starts the server and makes a fresh store itself. The second relies on V3Help.login
 * and save, which reset the store and save a valid applicant first. Both tests read and write the
 * one static store, so each step sees what the step before it wrote.
 */
package com.bralavo.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.Button;

import com.bralavo.AccountsHelp;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.EvisaServer;

/** The values the steps and the review's editors write keep the forms the steps give them. */
@RunWith(StandInRunner.class)
public class StepValuesTest {

	@Test
	public void editorsAndStep3KeepTheStepsForms() throws Exception {
		EvisaServer.start();
		// A fresh store, so the assertions below see only what these screens write.
		Existing.apsExiting = new AppStoreDatas();
		// The visa type edited stays the code Step3 stores.
		EditSpinner visa = Robolectric.buildActivity(EditSpinner.class,
				new Intent().putExtra("sptxt", "Tourist (T)").putExtra("spTag", "tagVisaType")).setup().get();
		TestHelp.waitFor(() -> true);
		// The menu's Done item triggers the write, and the assertion reads the store, not the
		// screen, so the shown text "Tourist (T)" must come out as the bare code.
		shadowOf(visa).clickMenuItem(R.id.action_done);
		assertEquals("T", Existing.apsExiting.getStTmpVisaType());

		// The arrival time: 12 AM opens the picker at hour 0, and minutes keep two digits.
		EditTimePicker time = Robolectric.buildActivity(EditTimePicker.class,
				new Intent().putExtra("timeTxt", "12:05 AM").putExtra("timeTag", "tagArrivalTime")).setup().get();
		// null stands for the clicked view, because the method is called directly and not from a
		// button.
		time.showEditArrivalTimePickerDialog(null);
		TestHelp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		assertEquals(0, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		// onTimeSet is called on a new, unattached fragment, yet the result is read from time's
		// button, so the update must reach the open activity. Hour 13 with minute 5 is expected as
		// 1:05 PM: 13 minus 12 gives 1, and the minute is padded to 05.
		new EditTimePicker.ArrivalTimePickerFragment().onTimeSet(null, 13, 5);
		assertEquals("1:05 PM", ((Button) time.findViewById(R.id.btn_editArrivalTime)).getText().toString());

		// The vehicle number typed on Step3 is kept when the screen is left without Next.
		ActivityController<Step3> step3 = Robolectric.buildActivity(Step3.class).setup();
		V3Help.type(step3.get(), R.id.txt_arrivalVehicleNo, "BUS-12");
		// pause() alone, without finishing or pressing Next, must be enough for the typed value to
		// reach the store.
		step3.pause();
		assertEquals("BUS-12", Existing.apsExiting.getStTmpVehicleNo());

		// Step1 reopened on a stored Female shows it checked, and Next keeps it.
		Existing.apsExiting.setStTmpSex("Female");
		// The Female set in the store just above must already be there when Step1 is built, since
		// Step1 reads it while it is created.
		Step1 step1 = Robolectric.buildActivity(Step1.class).setup().get();
		V3Help.type(step1, R.id.txt_surname, "Smith");
		V3Help.type(step1, R.id.txt_givenname, "Ann");
		// The date button is given text as if a date had been picked, in the yyyy-MM-dd form the
		// steps store.
		V3Help.type(step1, R.id.btn_dobDate, "1990-05-01");
		V3Help.pick(step1, R.id.spn_country, "France");
		V3Help.pick(step1, R.id.spn_country_nationality, "France");
		// The fields above are filled so that Next can proceed, and the assertion then shows that
		// Next kept the stored sex rather than writing another value.
		step1.clickNext(null);
		assertEquals("Female", Existing.apsExiting.getStTmpSex());
	}

	@Test
	public void entryWithinThreeMonthsAndPassportSixMonthsPastEntry() throws Exception {
		// login resets the store, and save fills it with an applicant that passes both rules
		// (passport expiring at day(2000), entry at day(10)), so only the dates set below vary.
		V3Help.login("dates1");
		V3Help.save("Dates");
		// An entry two and a half months ahead is within the three months, on Step3 and on the review.
		Step3 step3 = Robolectric.buildActivity(Step3.class).setup().get();
		// day(75) is 75 days ahead, under the roughly 90 days that make three months.
		V3Help.type(step3, R.id.btn_entryDate, V3Help.day(75));
		V3Help.pick(step3, R.id.spn_visaType, "Tourist (T)");
		// validateFields is called directly, so no Next and no navigation follow.
		assertTrue(step3.validateFields());
		// ReviewApp reads the store and not Step3's screen, so the same date is written there too.
		Existing.apsExiting.setStTmpEntryDate(V3Help.day(75));
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class).setup().get();
		review.verifyToNextConfirmBeforePaymentApp(null);
		// The review finishing is the sign that it accepted the dates.
		TestHelp.waitFor(() -> review.isFinishing());

		// A passport expiring five and a half months ahead is refused on both.
		Existing.apsExiting.setStTmpPPExpire(V3Help.day(170));
		// With the expiry at day(170) and entry at day(10), the passport ends 160 days after
		// entry, short of the roughly 182 days of six months. The expiry changed only in the
		// store, so Step3's refusal shows that its check reads the expiry from there.
		V3Help.type(step3, R.id.btn_entryDate, V3Help.day(10));
		assertFalse(step3.validateFields());
		Existing.apsExiting.setStTmpEntryDate(V3Help.day(10));
		// A new review is built so that it reads the updated store, and this time its refusal
		// comes as an alert instead of finishing.
		Robolectric.buildActivity(ReviewApp.class).setup().get().verifyToNextConfirmBeforePaymentApp(null);
		assertTrue(AccountsHelp.alert().contains("more than 6 months from entry date"));
	}
}
