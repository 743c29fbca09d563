/*
 * Builds the state that the no-account screens normally build step by step, by writing straight
 * into First's static contact and list. This lets tests start in the middle of the flow.
 * reference() ties the pieces together: one contact, then for each surname it fills the applicant
 * fields and submits a review screen, waiting on the server each time. The search helpers match
 * exact text, and alertText reads the app's own dialog layout.
 */
package com.bralavo.apply_no_acc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.TestHelp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** What the tests of the no-account flow share: its statics as the screens leave them, and a few moves. */
public class NoAccHelp {

	/** A new run as First creates it, with the contact that First and Second keep. */
	public static void contact(String email) {
		// Both statics are replaced so that applicants and a reference left by an earlier test do
		// not carry over, since the statics outlive any one activity.
		First.arrayListStoreData = new ArrayList<AppStoreDatas>();
		First.asdconinf = new AppStoreDatas();
		First.asdconinf.setStCfSurname("Smith");
		First.asdconinf.setStCfGivenName("Anna");
		First.asdconinf.setStCfCountryOfBirth("France");
		First.asdconinf.setStCfPhoneNo("+33 1 23 45");
		First.asdconinf.setStCfPEmail(email);
		First.asdconinf.setStCfSEmail("");
		First.asdconinf.setStCfHeardFrom("Other");
	}

	/** A unique e-mail address for a test. */
	public static String email() {
		// nanoTime makes each address distinct within a run, so the server never sees the same
		// contact twice across tests.
		return "no.acc." + System.nanoTime() + "@example.com";
	}

	/** The date so many days from today, as the forms store it. */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		// The month and year roll over as needed, e.g. 30 days from 15 January gives 14 February.
		// A negative count goes back in time.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Locale.US keeps the digits and pattern fixed whatever the default locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** One applicant as Step1 to Step3 store it. */
	public static void applicant(String surname) {
		AppStoreDatas a = First.asdconinf;
		a.setStTmpSurname(surname);
		a.setStTmpMiddleName("");
		a.setStTmpGivenName("Marie");
		a.setStTmpSex("Female");
		a.setStTmpDob("1990-01-15");
		a.setStTmpCOB("France");
		a.setStTmpNationality("France");
		a.setStTmpResidentAdd("1 Rue X, Paris");
		// A small blank bitmap is JPEG-encoded at quality 85, so both the Base64 image text and
		// the bitmap itself are set.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		a.setStTmpImgPath(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
		a.setBmImage(photo);
		// The passport number is P plus the uppercased surname, e.g. PDUPONT for Dupont, which the
		// review test looks for.
		a.setStTmpPPNO("P" + surname.toUpperCase(Locale.US));
		a.setStTmpPPIssue("2020-03-01");
		// An expiry about eight years ahead and an entry 30 days ahead keep both dates in the
		// future whenever the tests run.
		a.setStTmpPPExpire(day(3000));
		a.setStTmpppCountry("France");
		a.setStTmpEntryDate(day(30));
		// Port and visa type are stored as codes; the review screen shows them by name.
		a.setStTmpPortEntry("PP");
		a.setStTmpVisaType("T");
		a.setStTmpFlightMode("Flight");
		a.setStTmpVehicleNo("AF274");
		a.setStTmpArrivalTime("10:30 AM");
	}

	/** Submits the review screen opened with the intent; returns the screen it opens (MultiApplyNoAcc). */
	public static Intent submit(Intent review) throws Exception {
		final ReviewAppNoAcc screen = Robolectric.buildActivity(ReviewAppNoAcc.class, review).setup().get();
		click(screen, "Submit");
		TestHelp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Enters a new reference with applicants of these surnames; returns the list screen's intent. */
	public static Intent reference(String... surnames) throws Exception {
		contact(email());
		Intent list = null;
		for (String surname : surnames) {
			applicant(surname);
			// Each fresh review screen, built with an empty intent, inserts the current applicant
			// under the same contact. Only the list intent from the last submit is returned, and
			// it is null when no surnames are given.
			list = submit(new Intent());
		}
		return list;
	}

	/** Clicks the first shown view of the screen with this text. */
	public static void click(Activity screen, String text) {
		// When no view has exactly this text, find returns null and the click throws, which fails
		// the test here.
		find(screen.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		// The search is depth-first, so the match returned is the earliest one in layout order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** The message of the latest dialog when it is an AlertSms-style one, else "". */
	public static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog and a dialog without this message view both give an empty string, so
		// callers can poll before any dialog appears.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
		return message == null ? "" : message.getText().toString();
	}
}
