/*
 * Shows one applicant's answers for a final check, lets each row be changed in a separate editor
 * screen, then sends the applicant to the server. All values come from the shared
 * Existing.apsExiting object; getDataFromAllStep copies them into fields and showData writes those
 * fields to the views, both at start and after each editor returns RESULT_OK. Save runs
 * validateFields and then ApplicationTempTask, which builds the request maps, sends them through
 * post in an encrypted envelope, and updates Existing.arrayListStoreDataAppTmp from the reply.
 * onPostExecute then picks the next screen from bEdit and Step1.STATUS_TRANSACTION_REPORT_VIEW.
 */
package com.bralavo.v3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StringUtils;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Review screen of the logged-in form, read from Existing.apsExiting. Each row opens a v3 editor;
 * this screen stays open and reads the fields again when an editor returns RESULT_OK. Save inserts
 * the applicant with PostFile, or, when MultiApply opened it to edit a row, updates the photo and
 * the record of that line.
 */
@SuppressLint("SimpleDateFormat")
public class ReviewApp extends Activity {
	/**
	 * Insert endpoint; it is always sent as multipart, with dataImage as the file part.
	 */
	public static final String APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/PostFile";
	/**
	 * First of the two edit-mode requests: the line's reference and stored photo name, sent as
	 * multipart with dataImage attached.
	 */
	public static final String UPDATE_IMAGE_URL = UrlConstant.MAIN_URL + "/api/app/updatepostfile";
	/**
	 * Second edit-mode request, sent without a file; it counts as done only when the reply's
	 * "success" field is the text "true".
	 */
	public static final String UPDATE_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/updateAppTmp";
	/**
	 * The visa type row always shows this text, while the request still sends stVisaType.
	 */
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	/**
	 * One request code for every editor, so onActivityResult cannot tell which row was edited and
	 * reloads them all.
	 */
	public static final int REQ_CODE_EDIT = 70;
	/**
	 * Months added to the current time for the latest allowed entry date.
	 */
	public static final int WITHIN_3_MONTHS = 3;
	/**
	 * Months added to the entry date; the passport must expire after that day.
	 */
	public static final int VALID_6_MONTHS = 6;

	/**
	 * Set in onCreate, started and stopped with the activity, and used for the save event.
	 */
	private EasyTracker easyTracker = null;
	private ImageView imgUpload;
	private TextView txtSurName, txtMiddleName, txtGivenName, txtSex, txtDob, txtCountry, txtCountryNationality,
			txtResidentialAddress, txtPassportNumber, txtPassportIssueDate, txtPassportExpiryDate, txtCountryIssue,
			txtEntryDate, txtPortEntry, txtVisaType, txtModTravel, txtArrivalVehicleNo, txtArrivalTime;
	private TableRow tbrEntryDate;
	/**
	 * Copies of Existing.apsExiting made by getDataFromAllStep. The *Orig fields keep the stored
	 * "yyyy-MM-dd" text for the requests, and the fields without that suffix hold the display
	 * form.
	 */
	private String stSurname, stMiddleName, stGivenName, stSex, stDob, stDobOrig, stCountry, stNationality,
			stResidentAdd, stPPNo, stPPIssueDate, stPPIssueDateOrig, stPPExpireDate, stPPExpireDateOrig,
			stCountryOfIssue, stEntryDate, stEntryDateOrig, stPortOfEntry, stPortOfEntryFull, stVisaType,
			stModeTravel, stArrivalVehicleNO, stArrivalTime;
	/**
	 * Parallel to ArrFullEntryPort: index i in both arrays names the same port, so both must keep
	 * the same length and order. For example, "SR" sits at index 1, which selects the second full
	 * name.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };
	public AlertSms alertSms = new AlertSms();
	/**
	 * Photo bytes decoded from the stored Base64 text, or null when that text is empty.
	 */
	private byte[] dataImage = null;
	/**
	 * True when MultiApply opened this screen to edit a saved applicant.
	 */
	private boolean bEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_review_app);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		easyTracker = EasyTracker.getInstance(ReviewApp.this);
		// Only the presence of the extra counts; its value is never read.
		bEdit = getIntent().hasExtra(MultiApply.STATUS_EDIT);

		imgUpload = (ImageView) findViewById(R.id.review_image_upload);
		txtSurName = (TextView) findViewById(R.id.review_surname);
		txtMiddleName = (TextView) findViewById(R.id.review_middlename);
		txtGivenName = (TextView) findViewById(R.id.review_givenname);
		txtSex = (TextView) findViewById(R.id.review_sex);
		txtDob = (TextView) findViewById(R.id.review_dob);
		txtCountry = (TextView) findViewById(R.id.review_country);
		txtCountryNationality = (TextView) findViewById(R.id.review_country_nationality);
		txtResidentialAddress = (TextView) findViewById(R.id.review_residential_address);
		txtPassportNumber = (TextView) findViewById(R.id.review_passport_number);
		txtPassportIssueDate = (TextView) findViewById(R.id.review_ppIssueDate);
		txtPassportExpiryDate = (TextView) findViewById(R.id.review_ppExpireDate);
		txtCountryIssue = (TextView) findViewById(R.id.review_countryOfIssue);
		txtEntryDate = (TextView) findViewById(R.id.review_entry_date);
		txtPortEntry = (TextView) findViewById(R.id.review_portOfEntry);
		txtVisaType = (TextView) findViewById(R.id.review_visaType);
		txtModTravel = (TextView) findViewById(R.id.review_modTravel);
		txtArrivalVehicleNo = (TextView) findViewById(R.id.review_arrivalVehicleNo);
		txtArrivalTime = (TextView) findViewById(R.id.review_arrivalTime);
		tbrEntryDate = (TableRow) findViewById(R.id.tbrEntryDate);

		// The row's tag (set in the layout) names the field for the editor.
		findViewById(R.id.tbrSurname).setOnClickListener(new OnClickListenerEditText());
		findViewById(R.id.tbrMiddleName).setOnClickListener(new OnClickListenerEditText());
		findViewById(R.id.tbrGivenName).setOnClickListener(new OnClickListenerEditText());
		findViewById(R.id.tbrResAdd).setOnClickListener(new OnClickListenerEditText());
		findViewById(R.id.tbrPPNo).setOnClickListener(new OnClickListenerEditText());
		findViewById(R.id.tbrVehicleNo).setOnClickListener(new OnClickListenerEditText());
		// Each listener class chooses the field value by the row id and hands the row's tag on
		// unchanged, so one class can serve many rows.
		findViewById(R.id.tbrSex).setOnClickListener(new OnClickListenerSex());
		findViewById(R.id.tbrDob).setOnClickListener(new OnClickListenerDate());
		findViewById(R.id.tbrPPIssueDate).setOnClickListener(new OnClickListenerDate());
		findViewById(R.id.tbrPPExpireDate).setOnClickListener(new OnClickListenerDate());
		tbrEntryDate.setOnClickListener(new OnClickListenerDate());
		findViewById(R.id.tbrCob).setOnClickListener(new OnClickListenerSpinner());
		findViewById(R.id.tbrNationality).setOnClickListener(new OnClickListenerSpinner());
		findViewById(R.id.tbrCountryIssue).setOnClickListener(new OnClickListenerSpinner());
		findViewById(R.id.tbrPortEntry).setOnClickListener(new OnClickListenerSpinner());
		findViewById(R.id.tbrVisaType).setOnClickListener(new OnClickListenerSpinner());
		findViewById(R.id.tbrModeTravel).setOnClickListener(new OnClickListenerSpinner());
		// The arrival time has its own editor, which gets the current time text and the row's tag.
		findViewById(R.id.tbrArrivalTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentEdit = new Intent(ReviewApp.this, EditTimePicker.class);
				intentEdit.putExtra("timeTxt", stArrivalTime);
				intentEdit.putExtra("timeTag", (String) v.getTag());
				startActivityForResult(intentEdit, REQ_CODE_EDIT);
			}
		});

		showData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An editor's Done has written Existing.apsExiting; Up or Back left it as it was.
		if (requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK) {
			// The editor wrote only to the shared object, so the fields and views are rebuilt from
			// it here.
			showData();
		}
	}

	/**
	 * Reloads every field from the shared object and redraws the screen. A date that fails to
	 * parse is only logged; the screen still updates with whatever values were set before the
	 * failure.
	 */
	private void showData() {
		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Cleared first, so an applicant with no stored photo does not keep the previous bytes.
		dataImage = null;
		if (StringUtils.isNotEmpty(Existing.apsExiting.getStTmpImgPath())) {
			// The stored Base64 photo is what both upload requests send as the file.
			dataImage = Base64.decode(Existing.apsExiting.getStTmpImgPath(), Base64.DEFAULT);
		}
		// The bitmap shown comes from its own getter, apart from the Base64 text that gives
		// dataImage.
		imgUpload.setImageBitmap(Existing.apsExiting.getBmImage());
		txtSurName.setText(stSurname);
		txtMiddleName.setText(stMiddleName);
		txtGivenName.setText(stGivenName);
		txtSex.setText(stSex);
		txtDob.setText(stDob);
		txtCountry.setText(stCountry);
		txtCountryNationality.setText(stNationality);
		txtResidentialAddress.setText(stResidentAdd);
		txtPassportNumber.setText(stPPNo);
		txtPassportIssueDate.setText(stPPIssueDate);
		txtPassportExpiryDate.setText(stPPExpireDate);
		txtCountryIssue.setText(stCountryOfIssue);
		txtEntryDate.setText(stEntryDate);
		// The full port name is shown, while stPortOfEntry keeps the code that is sent.
		txtPortEntry.setText(stPortOfEntryFull);
		txtVisaType.setText(VISA_TYPE_TEXT);
		txtModTravel.setText(stModeTravel);
		txtArrivalVehicleNo.setText(stArrivalVehicleNO);
		txtArrivalTime.setText(stArrivalTime);
	}

	/**
	 * Stored dates are "yyyy-MM-dd"; they are shown, and handed to the date editor, as "MMMM dd,
	 * yyyy", while the *Orig fields keep the stored text for the requests.
	 */
	private void getDataFromAllStep() throws ParseException {
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		// Only sdf is strict, and it is used only for formatting; originalDate keeps the default
		// lenient parsing.
		sdf.setLenient(false);

		stSurname = Existing.apsExiting.getStTmpSurname();
		stMiddleName = Existing.apsExiting.getStTmpMiddleName();
		stGivenName = Existing.apsExiting.getStTmpGivenName();
		stSex = Existing.apsExiting.getStTmpSex();
		stCountry = Existing.apsExiting.getStTmpCOB();
		stNationality = Existing.apsExiting.getStTmpNationality();
		stResidentAdd = Existing.apsExiting.getStTmpResidentAdd();
		stPPNo = Existing.apsExiting.getStTmpPPNO();
		stCountryOfIssue = Existing.apsExiting.getStTmpPPCountry();
		stPortOfEntry = Existing.apsExiting.getStTmpPortEntry();
		stVisaType = Existing.apsExiting.getStTmpVisaType();
		stModeTravel = Existing.apsExiting.getStTmpFlightMode();
		stArrivalVehicleNO = Existing.apsExiting.getStTmpVehicleNo();
		stArrivalTime = Existing.apsExiting.getStTmpArrivalTime();
		// There is no break, so the last matching code wins. If nothing matches, stPortOfEntryFull
		// keeps its earlier value.
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(stPortOfEntry)) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
		stDobOrig = Existing.apsExiting.getStTmpDob();
		stPPIssueDateOrig = Existing.apsExiting.getStTmpPPIssue();
		stPPExpireDateOrig = Existing.apsExiting.getStTmpPPExpire();
		stEntryDateOrig = Existing.apsExiting.getStTmpEntryDate();
		// Each date is parsed as "yyyy-MM-dd" and formatted as "MMMM dd, yyyy". A ParseException
		// stops at that date, so the dates after it keep their earlier display values.
		stDob = sdf.format(originalDate.parse(stDobOrig));
		stPPIssueDate = sdf.format(originalDate.parse(stPPIssueDateOrig));
		stPPExpireDate = sdf.format(originalDate.parse(stPPExpireDateOrig));
		stEntryDate = sdf.format(originalDate.parse(stEntryDateOrig));
	}

	/**
	 * Save handler. Only when every date rule passes does it log the event and start the upload;
	 * otherwise the alert is shown and the screen stays open.
	 */
	public void verifyToNextConfirmBeforePaymentApp(View v) {
		if (validateFields()) {
			easyTracker.send(MapBuilder.createEvent("CREATED_NEW_APP_TEMP",
					"CreatedNewAppTempWithAccount", "CreatedNewAppTempWithAccount", null).build());
			new ApplicationTempTask().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes the screen without a result code and without saving.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The date rules of the multi-apply review, in its order: entry within about three months, entry
	 * at least three days ahead, passport expiry more than six months after the entry date. Dates
	 * are compared as stored, none shifted.
	 */
	private boolean validateFields() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calNow = Calendar.getInstance();
		// Today's date without its time. Parts are not zero padded (month 3, day 5 gives "-3-5"),
		// which the lenient parse below still reads, giving today at midnight.
		String curDate = calNow.get(Calendar.YEAR) + "-" + (calNow.get(Calendar.MONTH) + 1) + "-" + calNow.get(Calendar.DAY_OF_MONTH);
		Calendar calPPExpireEntryDate = Calendar.getInstance();
		Calendar calCurDate3months = Calendar.getInstance();
		// Keeps the current time of day, so an entry date exactly three months ahead, parsed to
		// midnight, is not after it and passes.
		calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calEntryDate = Calendar.getInstance();
		Calendar calCurDateAtLeast3 = Calendar.getInstance();
		try {
			// If parsing fails, the calendar stays at the current moment, and the checks run
			// against that.
			calExpiryDate.setTime(sdf.parse(Existing.apsExiting.getStTmpPPExpire()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			calEntryDate.setTime(sdf.parse(Existing.apsExiting.getStTmpEntryDate()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The passport bound starts from the parsed entry date, so it depends on the parse above.
		calPPExpireEntryDate.setTime(calEntryDate.getTime());
		calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS);
		try {
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Midnight today plus two days. The entry date must be strictly after this. If today is
		// the 10th, the bound is the 12th at midnight: an entry on the 12th is rejected and one on
		// the 13th passes, which is three days ahead.
		calCurDateAtLeast3.add(Calendar.DAY_OF_MONTH, 2);

		String message = null;
		// The checks run in this order and only the first failing one sets the message.
		if (calEntryDate.getTime().after(calCurDate3months.getTime())) {
			message = "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date.";
		} else if (!calEntryDate.getTime().after(calCurDateAtLeast3.getTime())) {
			message = "Sorry, your entry date must be at least 3 days from now.";
		} else if (!calExpiryDate.getTime().after(calPPExpireEntryDate.getTime())) {
			message = "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.";
		}
		if (message != null) {
			// Moves focus to the entry row before the alert.
			tbrEntryDate.requestFocus();
			alertSms.ShowAlertSms(ReviewApp.this, "Message", message, "OK", null, true, false);
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		easyTracker.activityStart(ReviewApp.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		easyTracker.activityStop(ReviewApp.this);
	}

	/**
	 * The fields of one applicant as the server names them.
	 */
	private HashMap<String, String> applicantParams() {
		// Keys are the server's field names. The dates go in their stored form and the port as its
		// code; the caller adds ReferenceNo and Line.
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("ArrivalTime", stArrivalTime);
		mapParams.put("ArrivalVehicleNo", stArrivalVehicleNO);
		mapParams.put("CountryOfBirth", stCountry);
		mapParams.put("DOB", stDobOrig);
		mapParams.put("EntryDate", stEntryDateOrig);
		mapParams.put("SurName", stSurname);
		mapParams.put("MiddleName", stMiddleName);
		mapParams.put("GivenName", stGivenName);
		mapParams.put("Nationality", stNationality);
		mapParams.put("PassportCountry", stCountryOfIssue);
		mapParams.put("PassportExpiryDate", stPPExpireDateOrig);
		mapParams.put("PassportIssueDate", stPPIssueDateOrig);
		mapParams.put("PassportNo", stPPNo);
		mapParams.put("PointOfEntry", stPortOfEntry);
		mapParams.put("ResidentialAddress", stResidentAdd);
		mapParams.put("Sex", stSex);
		mapParams.put("TravelMode", stModeTravel);
		mapParams.put("VisaType", stVisaType);
		return mapParams;
	}

	/**
	 * Sends the request in the two-layer envelope with the session cookie and returns the reply's
	 * plain JSON. With an image the request goes as multipart.
	 */
	private JSONObject post(String url, JSONObject jsonEncF, byte[] image, boolean multipart) throws Exception {
		// Inner layer: a fresh random iv and salt, with a key derived from the salt, encrypt the
		// request JSON.
		byte[] iv = Encrypt.generateIv();
		byte[] salt = Encrypt.generateSalt();
		SecretKey secret = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", salt);
		String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
		// Outer layer: the iv and salt (Base64), the inner ciphertext and a fixed "iteration"
		// value are wrapped as JSON and encrypted again with this second key.
		SecretKey secret2 = Encrypt.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");
		HashMap<String, String> mapEncS = new HashMap<String, String>();
		mapEncS.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
		mapEncS.put("salt", Base64.encodeToString(salt, Base64.DEFAULT));
		mapEncS.put("encryptedData", encryptedF);
		mapEncS.put("iteration", "itrtAd");
		String encryptedS = Encrypt.encryptSecond(secret2, new JSONObject(mapEncS).toString());

		WebService service = new WebService();
		// With no stored session cookie, an empty string is sent.
		String cookie = WebService.getStCookies() != null ? WebService.getStCookies() : "";
		// The multipart call carries the image bytes; image may be null when the applicant has no
		// photo.
		String msg = multipart ? service.executeHttpPostSaveAppTempString(url, encryptedS, cookie, image)
				: service.executeHttpPostEncrypt(url, encryptedS, cookie);

		// The reply is unwrapped in reverse order: the outer layer gives a map, whose iv and salt
		// rebuild the inner key.
		HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(Encrypt.decryptFirst(secret2, msg));
		byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
		byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
		SecretKey secret2Decr = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", bSaltDescr);
		String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stConvertToMap.get("encryptedData"));
		// A reply that decrypts to the text "null" becomes a Java null, which every caller treats
		// as failure.
		return "null".equals(stDecryptedS) ? null : new JSONObject(stDecryptedS);
	}

	/**
	 * Inserts the applicant (PostFile, new reference unless the steps were opened from MultiApply),
	 * or updates the photo and the record of the edited line.
	 */
	public class ApplicationTempTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set in the background and read in onPostExecute, where the timeout beats the insert
		 * error, which beats the update error.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private boolean boolRefNoErr = false;
		private boolean boolUpdatDataErr = false;
		ProgressDialog pDialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (!bEdit) {
					// Steps opened from MultiApply add to its reference; steps opened from Second
					// start a new one.
					boolean bNewRef = !StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_VIEW);
					HashMap<String, String> mapParams = applicantParams();
					mapParams.put("ReferenceNo", bNewRef ? "" : Existing.apsExiting.getStTmpRef());
					mapParams.put("Line", Integer.toString(bNewRef ? 1 : Existing.arrayListStoreDataAppTmp.size() + 1));
					LinkedHashMap<String, Object> mapParamsCom = new LinkedHashMap<String, Object>();
					mapParamsCom.put("AppTmp", new JSONObject(mapParams));
					// A new reference keeps the contact confirmed on Second (and edited on First).
					if (bNewRef) {
						HashMap<String, String> mapContact = new HashMap<String, String>();
						mapContact.put("SurName", LoginFirst.apsContact.getStCfSurname());
						mapContact.put("GivenName", LoginFirst.apsContact.getStCfGivenName());
						mapContact.put("Country", LoginFirst.apsContact.getStCfCountryOfBirth());
						mapContact.put("PhoneNo", LoginFirst.apsContact.getStCfPhoneNo());
						mapContact.put("PrimaryEmail", LoginFirst.apsContact.getStCfPEmail());
						mapContact.put("SecondEmail", LoginFirst.apsContact.getStCfSEmail());
						mapContact.put("HeardFrom", LoginFirst.apsContact.getStCfHeardFrom());
						mapParamsCom.put("Contact", new JSONObject(mapContact));
					}

					JSONObject json = post(APPTMP_URL, new JSONObject(mapParamsCom), dataImage, true);
					// A reply without referenceNo counts as an insert failure. doInBackground
					// always returns true, so the flags carry the outcome.
					if (json == null || json.isNull("referenceNo")) {
						boolRefNoErr = true;
						return true;
					}
					if (bNewRef) {
						// The list is cleared because its rows belong to the previous reference,
						// and the shared object's payment and report state is reset for the new
						// one.
						Existing.arrayListStoreDataAppTmp.clear();
						Existing.apsExiting.setStCfPEmail(LoginFirst.apsContact.getStCfPEmail());
						Existing.apsExiting.setStPaymentStatus("null");
						Existing.apsExiting.setStTmpGetAppTmp("1");
						Existing.apsExiting.setBIfClickOnReport(false);
					}
					// Stored so a later applicant added under this reference sends it.
					Existing.apsExiting.setStTmpRef(json.getString("referenceNo"));
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(stSurname);
					aps.setStTmpGivenName(stGivenName);
					aps.setStTmpPPNO(stPPNo);
					// The new row starts with status "Failed" and payment status "null", as stored
					// text.
					aps.setStStatus("Failed");
					aps.setStPaymentStatus("null");
					aps.setStLine(json.getString("Line"));
					aps.setStTmpAmount(json.getString("Amount"));
					// In the lists StTmpImgPath holds the server's Path folder, as the report rows do.
					aps.setStTmpPhoto(json.getString("Photo"));
					aps.setStTmpImgPath(json.getString("Path"));
					// The thumbnail address is MAIN_URL, a fixed folder, the reply's Path, then
					// "Thumbnail_" and the Photo name.
					aps.setStTmpImagUrl(UrlConstant.MAIN_URL + "/photos/20110211photos/" + json.getString("Path") + "Thumbnail_" + json.getString("Photo"));
					Existing.arrayListStoreDataAppTmp.add(aps);
				} else {
					HashMap<String, String> mapParamsUpdateImage = new HashMap<String, String>();
					mapParamsUpdateImage.put("ReferenceNo", Existing.apsExiting.getStTmpRef());
					mapParamsUpdateImage.put("photo", Existing.apsExiting.getStTmpImgPathUpdate());
					// Any non-null reply counts as a successful image update.
					boolean bUpdateImage = post(UPDATE_IMAGE_URL, new JSONObject(mapParamsUpdateImage), dataImage, true) != null;

					HashMap<String, String> lstParamsAppTmp = applicantParams();
					lstParamsAppTmp.put("ReferenceNo", Existing.apsExiting.getStTmpRef());
					lstParamsAppTmp.put("Line", Existing.apsExiting.getStLine());
					JSONObject jsonAppTemp = post(UPDATE_APPTMP_URL, new JSONObject(lstParamsAppTmp), null, false);
					boolean bUpdateAppTmp = jsonAppTemp != null && "true".equals(jsonAppTemp.optString("success"));

					// The list row is renamed only when both requests succeed. The match is by
					// line, so only the row being edited changes.
					if (bUpdateImage && bUpdateAppTmp) {
						for (AppStoreDatas aps : Existing.arrayListStoreDataAppTmp) {
							if (aps.getStLine().equals(Existing.apsExiting.getStLine())) {
								aps.setStTmpSurname(stSurname);
								aps.setStTmpGivenName(stGivenName);
								aps.setStTmpPPNO(stPPNo);
							}
						}
					} else {
						boolUpdatDataErr = true;
					}
				}
			} catch (Exception e) {
				// WebService's static flags decide the message; any other exception sets the error
				// flag for the current mode, update or insert.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, inserting Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				} else {
					boolUpdatDataErr = bEdit;
					boolRefNoErr = !bEdit;
				}
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled by the user, but the background work still runs to the
			// end.
			pDialog = new ProgressDialog(ReviewApp.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(ReviewApp.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			} else if (boolRefNoErr) {
				alertSms.ShowAlertSms(ReviewApp.this, "Message:", "Error of insertting data!", "OK", null, true, false);
			} else if (boolUpdatDataErr) {
				alertSms.ShowAlertSms(ReviewApp.this, "Message:", "Error of updating data!", "OK", null, true, false);
			} else if (bEdit) {
				Toast.makeText(getApplicationContext(), "Data update successful.", Toast.LENGTH_SHORT).show();
				finish();
			} else if (StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_VIEW)) {
				// Step3, Step2 and Step1 close themselves on their way back to MultiApply.
				Step1.STATUS_TRANSACTION_REPORT_COMMPLET = "status_transaction_report_commplet";
				finish();
			} else {
				// A new reference opens MultiApply, which shows the list just rebuilt.
				startActivity(new Intent(ReviewApp.this, MultiApply.class));
				finish();
			}
		}
	}

	/**
	 * The tag is cast to String, so every clickable row's tag must be a String or null, or the
	 * click throws ClassCastException.
	 */
	private void startEditor(Class<?> editor, String keyData, String data, String keyTag, Object tag) {
		Intent intentEdit = new Intent(this, editor);
		intentEdit.putExtra(keyData, data);
		intentEdit.putExtra(keyTag, (String) tag);
		startActivityForResult(intentEdit, REQ_CODE_EDIT);
	}

	/**
	 * Text rows: the current value of the row's field goes to EditText with the row's tag.
	 */
	public class OnClickListenerEditText implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The vehicle number is the fallback for any row id not named here, so a new text row
			// must be added to this chain.
			String data = id == R.id.tbrSurname ? stSurname : id == R.id.tbrMiddleName ? stMiddleName
					: id == R.id.tbrGivenName ? stGivenName : id == R.id.tbrResAdd ? stResidentAdd
					: id == R.id.tbrPPNo ? stPPNo : stArrivalVehicleNO;
			startEditor(EditText.class, "txtEdit", data, "Tag", v.getTag());
		}
	}

	public class OnClickListenerSex implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Passes the stored sex value with the row's tag under the keys EditSex reads.
			startEditor(EditSex.class, "EditRdData", stSex, "rdTag", v.getTag());
		}
	}

	/**
	 * Date rows pass the display form ("MMMM dd, yyyy"), which EditDatePicker parses.
	 */
	public class OnClickListenerDate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The entry date is the fallback for any other date row.
			String data = id == R.id.tbrDob ? stDob : id == R.id.tbrPPIssueDate ? stPPIssueDate
					: id == R.id.tbrPPExpireDate ? stPPExpireDate : stEntryDate;
			startEditor(EditDatePicker.class, "dateTxt", data, "dateTag", v.getTag());
		}
	}

	/**
	 * List rows: the port goes as its code, which EditSpinner maps to the full name; the visa type
	 * goes as the shown text.
	 */
	public class OnClickListenerSpinner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			String data = id == R.id.tbrCob ? stCountry : id == R.id.tbrNationality ? stNationality
					: id == R.id.tbrCountryIssue ? stCountryOfIssue : id == R.id.tbrPortEntry ? stPortOfEntry
					: id == R.id.tbrVisaType ? VISA_TYPE_TEXT : stModeTravel;
			startEditor(EditSpinner.class, "sptxt", data, "spTag", v.getTag());
		}
	}
}
