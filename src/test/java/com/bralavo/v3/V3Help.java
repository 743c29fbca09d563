/*
 * Builds the state the v3 tests need by posting to the server's account endpoints and by running
 * the app's own ReviewApp and Payment2C2P screens, so saved and paid references come out as the
 * app makes them. login starts EvisaServer, registers and logs in the account, copies the reply
 * into LoginFirst.apsContact, and resets the static Existing store and Step1's report strings.
 * save fills that store and saves it through ReviewApp, and paid saves and then pays through
 * Payment2C2P. Call login first, because save and pay use the account and the store that login
 * leaves.
 */
package com.bralavo.v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import standin.EvisaServer;

/** What the logged-in tests share: a new account logged in, applicants saved and paid through the app's own screens. */
class V3Help {

	/** Registers and logs in a new account as a test's own setup, and fills LoginFirst.apsContact from the reply as GGLogin does. */
	static EvisaServer login(String user) throws Exception {
		EvisaServer server = EvisaServer.start();
		// Payment is refused by default. paid turns it on only for its own payment.
		server.setPayAccepted(false);
		// Clears any cookie an earlier test left, so the login starts with no earlier session.
		AppStoreDatas.setStCookie(null);
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("UserName", user);
		f.put("Password", "secret1");
		f.put("ConfirmPassword", "secret1");
		f.put("SurName", "Doe");
		f.put("GivenName", "Jane");
		f.put("Country", "France");
		f.put("PhoneNo", "012345");
		// The e-mail contains user, so each test's account has its own address.
		f.put("PrimaryEmail", "j@" + user + ".example.com");
		f.put("SecondEmail", "");
		f.put("HeardFrom", "Other");
		TestHelp.post("/api/account/register", f);
		// The same map is posted to register and then to login. The reply's "model" object holds
		// the contact fields copied below, and getString throws a JSONException if one of them is
		// missing.
		JSONObject contact = new JSONObject(TestHelp.post("/api/account/login", f)).getJSONObject("model");
		LoginFirst.apsContact.setStCfId(contact.getString("id"));
		LoginFirst.apsContact.setStCfUsername(contact.getString("UserName"));
		LoginFirst.apsContact.setStCfSurname(contact.getString("SurName"));
		LoginFirst.apsContact.setStCfGivenName(contact.getString("GivenName"));
		LoginFirst.apsContact.setStCfCountryOfBirth(contact.getString("Country"));
		LoginFirst.apsContact.setStCfPhoneNo(contact.getString("PhoneNo"));
		LoginFirst.apsContact.setStCfPEmail(contact.getString("PrimaryEmail"));
		LoginFirst.apsContact.setStCfSEmail(contact.getString("SecondEmail"));
		LoginFirst.apsContact.setStCfHeardFrom(contact.getString("HeardFrom"));
		// The store, its list and Step1's strings are static, so they are reset here to keep one
		// test's applicants and status strings out of the next test.
		Existing.apsExiting = new AppStoreDatas();
		Existing.arrayListStoreDataAppTmp.clear();
		Step1.STATUS_TRANSACTION_REPORT_VIEW = "";
		Step1.STATUS_TRANSACTION_REPORT_COMMPLET = "";
		return server;
	}

	/** A date the given number of days from today, as the steps store it. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over months and years: day(10) on the 25th of a 31-day
		// month gives the 4th of the next month. Negative values go back in time.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Locale.US keeps ASCII digits whatever the default locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Fills Existing.apsExiting as the three steps leave it, then saves it with ReviewApp; returns the reference. */
	static String save(String surname) throws Exception {
		AppStoreDatas a = Existing.apsExiting;
		a.setStTmpSurname(surname);
		a.setStTmpMiddleName("");
		a.setStTmpGivenName("Ann");
		a.setStTmpSex("Female");
		a.setStTmpDob("1990-05-01");
		a.setStTmpCOB("France");
		a.setStTmpNationality("France");
		a.setStTmpResidentAdd("Paris");
		// The photo is the base64 of text built from surname, so each applicant's image differs.
		a.setStTmpImgPath(Base64.encodeToString(("photo of " + surname).getBytes(), Base64.DEFAULT));
		a.setStTmpPPNO("P" + surname);
		a.setStTmpPPIssue("2020-01-01");
		// A passport expiring 2000 days ahead, with entry 10 days ahead, is valid 1990 days past
		// entry, far beyond six months, and the entry is well inside three months.
		a.setStTmpPPExpire(day(2000));
		a.setStTmpppCountry("France");
		a.setStTmpEntryDate(day(10));
		a.setStTmpPortEntry("PP");
		a.setStTmpVisaType("T");
		a.setStTmpFlightMode("Flight");
		a.setStTmpVehicleNo("");
		a.setStTmpArrivalTime("9:30 AM");
		// The review's verify call does the save. The wait for it to finish is how the caller
		// knows the save went through.
		final ReviewApp review = Robolectric.buildActivity(ReviewApp.class).setup().get();
		review.verifyToNextConfirmBeforePaymentApp(null);
		TestHelp.waitFor(() -> review.isFinishing());
		// Drops the screens the save started, so a test's next getNextStartedActivity sees only
		// its own.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Read after the save, which leaves the reference in the store.
		return Existing.apsExiting.getStTmpRef();
	}

	/** Pays Existing.apsExiting's reference on the stand-in gateway page; returns the screen that follows. */
	static Intent pay() throws Exception {
		// The payment screen takes the reference from Existing.apsExiting, and its finishing marks
		// the end of the payment.
		final Activity payment = Robolectric.buildActivity(Payment2C2P.class).setup().get();
		TestHelp.waitFor(() -> payment.isFinishing());
		return shadowOf(payment).getNextStartedActivity();
	}

	/** Saves an applicant in a new reference and pays it, the gateway set to accept; returns the reference. */
	static String paid(EvisaServer server, String surname) throws Exception {
		String ref = save(surname);
		// save sets no amount, so one is set before the payment screen reads the store.
		Existing.apsExiting.setStTmpAmount("36");
		// Acceptance stays on after this call, until the next login turns it off.
		server.setPayAccepted(true);
		pay();
		return ref;
	}

	/**
	 * Only setText is used, with no key events. It also works on the date buttons, since Button
	 * extends TextView.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@SuppressWarnings("unchecked")
	static void pick(Activity a, int id, String item) throws Exception {
		Spinner spinner = (Spinner) a.findViewById(id);
		// Selects by the item's text, looked up in the adapter, so callers need not know its
		// position.
		spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(item));
		TestHelp.waitFor(() -> true);
	}

	static String screen(Activity a) {
		// Reads text from the window's decor view, not just the content view.
		return TestHelp.screenText(a.getWindow().getDecorView());
	}

	static Intent next(Activity a, Class<?> expected) {
		// Takes the next started intent, checks that it targets expected, and returns it for
		// further checks.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
