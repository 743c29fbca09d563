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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.EvisaServer;

/** Job 1: apply while logged in, from the account's contact through the steps, the review and the list to the payment. */
@RunWith(StandInRunner.class)
public class LoggedInApplyTest {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@SuppressWarnings("unchecked")
	static void pick(Activity a, int id, String item) throws Exception {
		Spinner spinner = (Spinner) a.findViewById(id);
		spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(item));
		TestHelp.waitFor(() -> true);
	}

	static String screen(Activity a) {
		return TestHelp.screenText(a.getWindow().getDecorView());
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void applyFromTheContactThroughTheStepsToThePayment() throws Exception {
		EvisaServer server = V3Help.login("apply1");
		Second second = Robolectric.buildActivity(Second.class).setup().get();
		assertTrue(screen(second).contains("apply1@example.com"));
		// The contact's edit opens First, which changes LoginFirst.apsContact and returns.
		shadowOf(second).clickMenuItem(R.id.action_no_acc_cont_info);
		IntentForResult edit = shadowOf(second).getNextStartedActivityForResult();
		First first = Robolectric.buildActivity(First.class, edit.intent).setup().get();
		type(first, R.id.txt_phone_number, "099");
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		shadowOf(second).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("099", ((TextView) second.findViewById(R.id.tvPhoneNo)).getText().toString());

		second.findViewById(R.id.btnFistContacInfoContinue).performClick();
		Step1 step1 = Robolectric.buildActivity(Step1.class, next(second, Step1.class)).setup().get();
		type(step1, R.id.txt_surname, "Smith");
		type(step1, R.id.txt_givenname, "John");
		type(step1, R.id.btn_dobDate, "1990-05-01");
		pick(step1, R.id.spn_country, "France");
		pick(step1, R.id.spn_country_nationality, "France");
		step1.clickNext(null);

		// Step2: the test plays the camera and the crop.
		Step2 step2 = Robolectric.buildActivity(Step2.class, next(step1, Step2.class)).setup().get();
		step2.findViewById(R.id.image_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(step2).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(step2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888)));
		type(step2, R.id.txt_passport_number, "P123");
		type(step2, R.id.btn_ppIssueDate, "2020-01-01");
		type(step2, R.id.btn_ppExpireDate, V3Help.day(2000));
		pick(step2, R.id.spn_countryOfIssue, "France");
		step2.verifyToNext(null);

		Step3 step3 = Robolectric.buildActivity(Step3.class, next(step2, Step3.class)).setup().get();
		type(step3, R.id.btn_entryDate, V3Help.day(10));
		pick(step3, R.id.spn_portOfEntry, "Siem Reap International Airport");
		pick(step3, R.id.spn_visaType, "Tourist (T)");
		pick(step3, R.id.spn_modTravel, "Flight");
		step3.verifyToNextReviewApp(null);

		// The review stays open while an editor runs and shows its change on return.
		ReviewApp review = Robolectric.buildActivity(ReviewApp.class, next(step3, ReviewApp.class)).setup().get();
		assertTrue(screen(review).contains("Siem Reap International Airport"));
		review.findViewById(R.id.tbrSurname).performClick();
		IntentForResult editor = shadowOf(review).getNextStartedActivityForResult();
		EditText editText = Robolectric.buildActivity(EditText.class, editor.intent).setup().get();
		type(editText, R.id.edit_review_editText, "Smyth");
		shadowOf(editText).clickMenuItem(R.id.action_done);
		shadowOf(review).receiveResult(editor.intent, Activity.RESULT_OK, null);
		assertFalse(review.isFinishing());
		assertTrue(screen(review).contains("Smyth"));
		review.verifyToNextConfirmBeforePaymentApp(null);
		TestHelp.waitFor(() -> review.isFinishing());
		String ref = Existing.apsExiting.getStTmpRef();
		assertTrue(server.referenceNumbers().contains(ref));

		MultiApply list = Robolectric.buildActivity(MultiApply.class, next(review, MultiApply.class)).setup().get();
		assertTrue(screen(list).contains("Smyth"));
		shadowOf(list).clickMenuItem(R.id.next);
		ConfirmBeforePayment confirm = Robolectric.buildActivity(ConfirmBeforePayment.class, next(list, ConfirmBeforePayment.class)).setup().get();
		assertTrue(screen(confirm).contains(ref));
		assertTrue(screen(confirm).contains("Total: 36 USD"));
		confirm.findViewById(R.id.btn_confirm_pay).performClick();
		next(confirm, Payment2C2P.class);

		// The gateway answers unpaid by default: the old status screen is closed (CLEAR_TOP) and the new one shows Failed.
		Intent status = V3Help.pay();
		assertTrue((status.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen(Robolectric.buildActivity(MultiStatus.class, status).setup().get()).contains("Failed"));
		// Paid after the test's own call: the rows show PENDING, not Failed.
		server.setPayAccepted(true);
		String paid = screen(Robolectric.buildActivity(MultiStatus.class, V3Help.pay()).setup().get());
		assertTrue(paid.contains("PENDING"));
		assertFalse(paid.contains("Failed"));
	}
}
