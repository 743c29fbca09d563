/*
 * Shows one stored visa application draft for review, opens an editor screen for any field the
 * user taps, and on submit checks the dates and sends the draft to the server. onCreate copies the
 * draft from First.asdconinf into string fields through getDataFromAllStep, formats dates for
 * display, and gives each table row a listener that passes its value to one of five editor screens
 * and closes this one. verifyToNextConfirmBeforePaymentApp runs validateFields and then
 * ApplicationTempTask. Depending on getBMultiApplyUpdate, that task either inserts the draft or
 * updates its photo and then its data. Every request is encrypted in two layers and every reply is
 * decrypted in the reverse order. On success the sent record, with its image, is appended to
 * DynamicData.child and MultiApply starts; screen-level flags carry failures to onPostExecute.
 */
package com.bralavo.multi.apply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.apply_no_acc.EditDatePickerNoAcc;
import com.bralavo.apply_no_acc.EditSexNoAcc;
import com.bralavo.apply_no_acc.EditSpinnerNoAcc;
import com.bralavo.apply_no_acc.EditTextNoAcc;
import com.bralavo.apply_no_acc.EditTimePickerNoAcc;
import com.bralavo.apply_no_acc.First;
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
 * The SimpleDateFormat instances here use the default locale, so the month names in displayed
 * dates follow the device language.
 */
@SuppressLint("SimpleDateFormat")
public class ReviewApp extends Activity {
	// Data Info Temp Apply
	public static final String APPTMP_SURNAME_PARAM = "SurName";
	/**
	 * doInBackground builds its maps with string literals that match these keys. Of the key
	 * constants, only APPTMP_IMAGE_PARAM is read from here, when the sent record is stored
	 * locally.
	 */
	public static final String APPTMP_MIDDLENAME_PARAM = "MiddleName";
	public static final String APPTMP_GIVENNAME_PARAM = "GivenName";
	public static final String APPTMP_SEX_PARAM = "Sex";
	public static final String APPTMP_DOB_PARAM = "DOB";
	public static final String APPTMP_COUNTRY_BIRTH_PARAM = "CountryOfBirth";
	public static final String APPTMP_NATIONALITY_PARAM = "Nationality";
	public static final String APPTMP_RESIDENTIAL_ADDRESS_PARAM = "ResidentialAddress";
	public static final String APPTMP_PASSPORT_NO_PARAM = "PassportNo";
	public static final String APPTMP_PASSPORT_ISSUE_DATE_PARAM = "PassportIssueDate";
	public static final String APPTMP_PASSPORT_EXPIRY_DATE_PARAM = "PassportExpiryDate";
	public static final String APPTMP_PASSPORT_COUNTRY_PARAM = "PassportCountry";
	public static final String APPTMP_ENTRY_DATE_PARAM = "EntryDate";
	public static final String APPTMP_POINT_OF_ENTRY_PARAM = "PointOfEntry";
	public static final String APPTMP_VISA_TYPE_PARAM = "VisaType";
	public static final String CONT_ID = "conatct_id";
	public static final String APPTMP_TRAVEL_MODE_PARAM = "TravelMode";
	public static final String APPTMP_ARRIVAL_VEHICLE_NO_PARAM = "ArrivalVehicleNo";
	public static final String APPTMP_ARRIVAL_TIME_PARAM = "ArrivalTime";
	public static final String APPTMP_IMAGE_PARAM = "image1";
	public static final String APPTMP_LINE_PARAM = "Line";
	public static final String APPTMP_AMOUNT_PARAM = "Amount";
	public static final String APPTMP_AMOUNT_SGD_PARAM = "Amoung_SGD";
	/**
	 * Insert endpoint. It is posted the encrypted record together with the photo bytes when
	 * getBMultiApplyUpdate() returns true.
	 */
	public static final String APPTMP_URL = UrlConstant.MAIN_URL
			+ "/api/app/PostFile";
	// Update contact
	public static final String UPDATE_CONT_GIVENNAME_PARAM = "GivenName";
	public static final String UPDATE_CONT_SURNAME_PARAM = "SurName";
	public static final String UPDATE_CONT_PHONE_NO_PARAM = "PhoneNo";
	public static final String UPDATE_CONT_HEARD_FROM_PARAM = "HeardFrom";
	public static final String UPDATE_CONT_COUNTRY_PARAM = "Country";
	public static final String UPDATE_CONT_SECOND_EMAIL_PARAM = "SecondEmail";
	public static final String UPDATE_CONT_PRIMARY_EMAIL_PARAM = "PrimaryEmail";
	public static final String UPDATE_CONT_ID_PARAM = "id";
	public static final String UPDATE_CONT_REF_NO_PARAM = "ReferenceNo";

	// Update Image
	public static final String PHOTO = "photo";
	public static final String REF_NO = "ref_no";
	public static final String PRIMARY_EMAIL = "PrimaryEmail";
	public static final String PATH = "path";

	/**
	 * First of the two update requests. It carries the reference number, the update photo value
	 * and the photo bytes.
	 */
	public static final String UPDATE_IMAGE_URL = UrlConstant.MAIN_URL
			+ "/api/app/updatepostfile";
	public static final String UPDATE_CONTACT_URL = UrlConstant.MAIN_URL
			+ "/api/app/updateContactClient";
	// Update Appliction Temp
	public static final String UPDATE_APPTMP_PHOTO_PARAM = "photo";
	public static final String UPDATE_APPTMP_REF_NO_PARAM = "ReferenceNo";
	public static final String UPDATE_APPTMP_PATH_PARAM = "path";
	public static final String UPDATE_APPTMP_SURNAME_PARAM = "SurName";
	public static final String UPDATE_APPTMP_MIDDLENAME_PARAM = "MiddleName";
	public static final String UPDATE_APPTMP_GIVENNAME_PARAM = "GivenName";
	public static final String UPDATE_APPTMP_SEX_PARAM = "Sex";
	public static final String UPDATE_APPTMP_DOB_PARAM = "DOB";
	public static final String UPDATE_APPTMP_COUNTRY_BIRTH_PARAM = "CountryOfBirth";
	public static final String UPDATE_APPTMP_NATIONALITY_PARAM = "Nationality";
	public static final String UPDATE_APPTMP_RESIDENTIAL_ADDRESS_PARAM = "ResidentialAddress";
	public static final String UPDATE_APPTMP_PASSPORT_NO_PARAM = "PassportNo";
	public static final String UPDATE_APPTMP_PASSPORT_ISSUE_DATE_PARAM = "PassportIssueDate";
	public static final String UPDATE_APPTMP_PASSPORT_EXPIRY_DATE_PARAM = "PassportExpiryDate";
	public static final String UPDATE_APPTMP_PASSPORT_COUNTRY_PARAM = "PassportCountry";
	public static final String UPDATE_APPTMP_ENTRY_DATE_PARAM = "EntryDate";
	public static final String UPDATE_APPTMP_POINT_OF_ENTRY_PARAM = "PointOfEntry";
	public static final String UPDATE_APPTMP_VISA_TYPE_PARAM = "VisaType";
	public static final String UPDATE_APPTMP_TRAVEL_MODE_PARAM = "TravelMode";
	public static final String UPDATE_APPTMP_ARRIVAL_VEHICLE_NO_PARAM = "ArrivalVehicleNo";
	public static final String UPDATE_APPTMP_ARRIVAL_TIME_PARAM = "ArrivalTime";
	public static final String UPDATE_APPTMP_LINE_PARAM = "Line";
	public static final String UPDATE_APPTMP_AMOUNT_PARAM = "Amount";
	public static final String UPDATE_APPTMP_AMOUNT_SGD_PARAM = "Amoung_SGD";
	/**
	 * Second update request. It is sent through executeHttpPostEncrypt without image bytes, after
	 * the image request has returned.
	 */
	public static final String UPDATE_APPTMP_URL = UrlConstant.MAIN_URL
			+ "/api/app/updateAppTmp";

	/**
	 * Analytics tracker
	 */
	private EasyTracker easyTracker = null;
	private ImageView imgUpload;
	private String stSurname;
	private String stMiddleName;
	private String stGivenName;
	private String stSex;

	private String stResidentAdd;
	private String stPPNo;
	private String stCountryOfIssue;
	private String stEntryDate;
	private String stPortOfEntry;
	private String stVisaType;
	private String stModeTravel;
	private String stArrivalVehicleNO;
	private String stArrivalTime;

	/**
	 * Date fields come in pairs. The field without Orig holds the display form built by
	 * getDataFromAllStep, and the Orig field keeps the stored yyyy-MM-dd text that the requests
	 * send.
	 */
	private String stDob;
	private String stDobOrig;
	private String stCountry;
	private String stEntryDateOrig;
	private String stPPExpireDate;
	private String stPPExpireDateOrig;
	private String stPPIssueDate;
	private String expiryDate;
	private String entryDate;
	/**
	 * Full name shown for the stored port code. It stays null when no code in ArrEntryPort
	 * matches.
	 */
	private String stPortOfEntryFull;
	/**
	 * The review row always shows VISA_TYPE_TEXT, whatever stVisaType holds; the requests and the
	 * visa-type editor get stVisaType itself.
	 */
	public static final String VISA_TYPE_VAL = "T";
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	public static final String AMOUNT = "Amount";
	private String stPPIssueDateOrig;
	private String stNationality;
	private TableRow tbrSurname;
	private TableRow tbrMiddleName;
	private TableRow tbrGivenName;
	private TableRow tbrSex;
	private TableRow tbrDob;
	private TableRow tbrCountry;
	private TableRow tbrNationality;
	private TableRow tbrResAdd;
	private TableRow tbrPPNo;
	private TableRow tbrPPIssueDate;
	private TableRow tbrPPExpiryDate;
	private TableRow tbrCountryIssue;
	private TableRow tbrEntryDate;
	private TableRow tbrPortEntry;
	private TableRow tbrVisaType;
	private TableRow tbrModTravel;
	private TableRow tbrVehicleNo;
	private TableRow tbrArrivalTime;

	public static final int TWO_DAYS = 2;
	/**
	 * Used by validateFields as Calendar.MONTH amounts: the entry date must fall within three
	 * months, and the passport must stay valid beyond six months after entry.
	 */
	public static final int WITHIN_3_MONTHS = 3;
	public static final int VALID_6_MONTHS = 6;
	private String line;
	public AlertSms alertSms = new AlertSms();

	/**
	 * Error flags set by ApplicationTempTask and read in its onPostExecute. They live on the
	 * activity, so they outlast a single task run.
	 */
	boolean boolAgeError = false;
	boolean boolRefNoErr = false;
	boolean boolUpdatDataErr = false;

	/**
	 * Stays null unless the stored photo string is non-empty. When set, it is sent with the insert
	 * request and with the image update request.
	 */
	private byte[] dataImage = null;

	int addLine;
	/**
	 * Parallel arrays: the code at index i maps to the name at the same index, so both must keep
	 * the same length and order.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };
	/**
	 * Base count for the "Line" value. The last statement of onCreate subtracts MultiApply.appLeft
	 * from it.
	 */
	int totalLine = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView; calling it after the content is set
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_review_app);

		// Show Back Up Button in ActionBar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// parseInt throws NumberFormatException if the stored first line is not a plain integer,
		// and that would end onCreate.
		addLine = totalLine
				- Integer.parseInt(DynamicData.getStFirstLine());

		// Action Tracking
		easyTracker = EasyTracker.getInstance(ReviewApp.this);

		imgUpload = (ImageView) findViewById(R.id.review_image_upload);
		TextView txtSurName = (TextView) findViewById(R.id.review_surname);
		TextView txtMiddleName = (TextView) findViewById(R.id.review_middlename);
		TextView txtGivenName = (TextView) findViewById(R.id.review_givenname);
		TextView txtSex = (TextView) findViewById(R.id.review_sex);
		TextView txtDob = (TextView) findViewById(R.id.review_dob);
		TextView txtCountry = (TextView) findViewById(R.id.review_country);
		TextView txtCountryNationality = (TextView) findViewById(R.id.review_country_nationality);
		TextView txtResidentialAddress = (TextView) findViewById(R.id.review_residential_address);
		TextView txtPassportNumber = (TextView) findViewById(R.id.review_passport_number);
		TextView txtPassportIssueDate = (TextView) findViewById(R.id.review_ppIssueDate);
		TextView txtPassportExpiryDate = (TextView) findViewById(R.id.review_ppExpireDate);
		TextView txtCountryIssue = (TextView) findViewById(R.id.review_countryOfIssue);
		TextView txtEntryDate = (TextView) findViewById(R.id.review_entry_date);
		TextView txtPortEntry = (TextView) findViewById(R.id.review_portOfEntry);
		TextView txtVisaType = (TextView) findViewById(R.id.review_visaType);
		TextView txtModTravel = (TextView) findViewById(R.id.review_modTravel);
		TextView txtArrivalVehicleNo = (TextView) findViewById(R.id.review_arrivalVehicleNo);
		TextView txtArrivalTime = (TextView) findViewById(R.id.review_arrivalTime);

		tbrSurname = (TableRow) findViewById(R.id.tbrSurname);
		tbrMiddleName = (TableRow) findViewById(R.id.tbrMiddleName);
		tbrGivenName = (TableRow) findViewById(R.id.tbrGivenName);
		tbrSex = (TableRow) findViewById(R.id.tbrSex);
		tbrDob = (TableRow) findViewById(R.id.tbrDob);
		tbrCountry = (TableRow) findViewById(R.id.tbrCob);
		tbrNationality = (TableRow) findViewById(R.id.tbrNationality);
		tbrResAdd = (TableRow) findViewById(R.id.tbrResAdd);
		tbrPPNo = (TableRow) findViewById(R.id.tbrPPNo);
		tbrPPIssueDate = (TableRow) findViewById(R.id.tbrPPIssueDate);
		tbrPPExpiryDate = (TableRow) findViewById(R.id.tbrPPExpireDate);
		tbrCountryIssue = (TableRow) findViewById(R.id.tbrCountryIssue);
		tbrEntryDate = (TableRow) findViewById(R.id.tbrEntryDate);
		tbrPortEntry = (TableRow) findViewById(R.id.tbrPortEntry);
		tbrVisaType = (TableRow) findViewById(R.id.tbrVisaType);
		tbrModTravel = (TableRow) findViewById(R.id.tbrModeTravel);
		tbrVehicleNo = (TableRow) findViewById(R.id.tbrVehicleNo);
		tbrArrivalTime = (TableRow) findViewById(R.id.tbrArrivalTime);

		// A ParseException here is only printed. The fields assigned after the failing date stay
		// unset and show empty, and the port name lookup never runs.
		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Bitmap decodedImage = null;
		// A non-empty stored photo string is Base64-decoded into dataImage for upload. The bitmap
		// that is shown comes from the stored object, not from these bytes.
		if (!First.asdconinf.getStTmpImgPath()
				.equalsIgnoreCase("")) {

			// ......Set.Value.to.display.in.Bitmap.image.............//

			// Decode the stored Base64 photo into bytes

			dataImage = Base64.decode(First
					.asdconinf.getStTmpImgPath(),
					Base64.DEFAULT);
			decodedImage = First.asdconinf
					.getBmImage();

		}
		// With no stored photo, decodedImage is still null here and the image view shows nothing.
		imgUpload.setImageBitmap(decodedImage);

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
		txtPortEntry.setText(stPortOfEntryFull);
		// Shows the constant text rather than stVisaType.
		txtVisaType.setText(VISA_TYPE_TEXT);
		txtModTravel.setText(stModeTravel);
		txtArrivalVehicleNo.setText(stArrivalVehicleNO);
		txtArrivalTime.setText(stArrivalTime);

		// Show dialog on every fields to edit
		tbrSurname.setOnClickListener(new OnClickListenerSurName());
		tbrMiddleName.setOnClickListener(new OnClickListenerMiddleName());
		tbrGivenName.setOnClickListener(new OnClickListenerGivenName());
		tbrSex.setOnClickListener(new OnClickListenerSex());
		tbrDob.setOnClickListener(new OnClickListenerDob());
		tbrCountry.setOnClickListener(new OnClickListenerCob());
		tbrNationality.setOnClickListener(new OnClickListenerNationality());
		tbrResAdd.setOnClickListener(new OnClickListenerResAdd());
		tbrPPNo.setOnClickListener(new OnClickListenerPPNo());
		tbrPPIssueDate.setOnClickListener(new OnClickListenerPPIssueDate());
		tbrPPExpiryDate.setOnClickListener(new OnClickListenerPPExpiryDate());
		tbrCountryIssue.setOnClickListener(new OnClickListenerCountryIssue());
		tbrEntryDate.setOnClickListener(new OnClickListenerEntryDate());
		tbrPortEntry.setOnClickListener(new OnClickListenerPortEntry());
		tbrVisaType.setOnClickListener(new OnClickListenerVisaType());
		tbrModTravel.setOnClickListener(new OnClickListenerModTravel());
		tbrVehicleNo.setOnClickListener(new OnClickListenerVehicleNo());
		tbrArrivalTime.setOnClickListener(new OnClickListenerArrivalTime());

		// This runs last in onCreate, so it is the value the insert request sends as "Line". With
		// totalLine 10 and MultiApply.appLeft 3, Line is 7.
		addLine = totalLine - MultiApply.appLeft;
	}

	// Edit.Data.in.Text.Only.when.click.on.Textview..//
	private void EditData(String data, Object tag) {
		// The tag must be a String or null, or the cast throws ClassCastException. finish() closes
		// the review, so the editor replaces it rather than stacking on top of it.
		String stTag = (String) tag;
		Intent intentEdit = new Intent(this, EditTextNoAcc.class);
		intentEdit.putExtra("txtEdit", data);
		intentEdit.putExtra("Tag", stTag);
		startActivity(intentEdit);
		finish();
	}

	// Edit.Data.in.Radio.Button.Only.when.click.on.Textview..//
	private void EditRadioData(String rdData, Object rdTag) {
		String stTag = (String) rdTag;
		Intent intentEdit = new Intent(this, EditSexNoAcc.class);
		intentEdit.putExtra("EditRdData", rdData);
		intentEdit.putExtra("rdTag", stTag);
		startActivity(intentEdit);
		finish();
	}

	// Edit.Data.in.Spinner.Only.when.click.on.Textview..//
	private void EditSpinnerData(String spData, Object spTag) {
		String stTag = (String) spTag;
		Intent intentEdit = new Intent(this, EditSpinnerNoAcc.class);
		intentEdit.putExtra("sptxt", spData);
		intentEdit.putExtra("spTag", stTag);
		startActivity(intentEdit);
		finish();
	}

	// Edit.Data.in.Date.Picker.Only.when.click.on.Textview..//
	private void EditDatePickerData(String dateData, Object dateTag) {
		String stTag = (String) dateTag;
		// Date editors receive the display form ("MMMM dd, yyyy"), not the yyyy-MM-dd text that
		// the requests send.
		Intent intentEdit = new Intent(this, EditDatePickerNoAcc.class);
		intentEdit.putExtra("dateTxt", dateData);
		intentEdit.putExtra("dateTag", stTag);
		startActivity(intentEdit);
		finish();
	}

	// Edit.Data.in.Time.Picker.Only.when.click.on.Textview..//
	private void EditTimePickerData(String timeData, Object timeTag) {
		String stTag = (String) timeTag;
		// Like the other editors, this passes the value under its own extra names ("timeTxt",
		// "timeTag"); each editor screen reads its own pair.
		Intent intentEdit = new Intent(this, EditTimePickerNoAcc.class);
		intentEdit.putExtra("timeTxt", timeData);
		intentEdit.putExtra("timeTag", stTag);
		startActivity(intentEdit);
		finish();
	}

	// Get.data.from.all.step.//
	private void getDataFromAllStep() throws ParseException {

		// Parses the stored yyyy-MM-dd values. sdf then formats them as full month name, two-digit
		// day and four-digit year.
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		sdf.setLenient(false);

		stSurname = First.asdconinf.getStTmpSurname();
		stMiddleName = First.asdconinf.getStTmpMiddleName();
		stGivenName = First.asdconinf.getStTmpGivenName();
		stSex = First.asdconinf.getStTmpSex();
		// Each date is parsed as it is assigned, so a malformed date throws here and the later
		// assignments in this method do not run.
		stDob = sdf.format(originalDate.parse(First
				.asdconinf.getStTmpDob()));
		// The raw text is kept alongside the display form, so requests can send it unchanged.
		stDobOrig = First.asdconinf.getStTmpDob();
		stCountry = First.asdconinf.getStTmpCOB();
		stNationality = First.asdconinf
				.getStTmpNationality();
		stResidentAdd = First.asdconinf
				.getStTmpResidentAdd();
		stPPNo = First.asdconinf.getStTmpPPNO();
		stPPIssueDate = sdf
				.format(originalDate.parse(First.asdconinf.getStTmpPPIssue()));
		stPPIssueDateOrig = First.asdconinf.getStTmpPPIssue();
		stPPExpireDate = sdf.format(originalDate.parse(First
				.asdconinf.getStTmpPPExpire()));
		stPPExpireDateOrig = First.asdconinf.getStTmpPPExpire();
		stCountryOfIssue = First.asdconinf.getStTmpPPCountry();
		stEntryDate = sdf.format(originalDate.parse(First
				.asdconinf.getStTmpEntryDate()));
		stEntryDateOrig = First.asdconinf.getStTmpEntryDate();
		stPortOfEntry = First.asdconinf.getStTmpPortEntry();
		stVisaType = First.asdconinf.getStTmpVisaType();
		stModeTravel = First.asdconinf.getStTmpFlightMode();
		stArrivalVehicleNO = First.asdconinf.getStTmpVehicleNo();
		stArrivalTime = First.asdconinf.getStTmpArrivalTime();

		// Get Full Entry Point
		for (int i = 0; i < ArrEntryPort.length; i++) {
			// The code match ignores case. If no code matches, stPortOfEntryFull keeps its earlier
			// value, which is null on first load.
			if (ArrEntryPort[i].equalsIgnoreCase(stPortOfEntry)) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
	}

	public void verifyToNextConfirmBeforePaymentApp(View v) {
		// Nothing is sent unless all three date checks pass. A failed check has already shown its
		// alert.
		if (validateFields()) {

			// The analytics event is sent before the request runs, so it is counted whether or not
			// the server accepts the draft.
			easyTracker.send(MapBuilder.createEvent(
					"CREATED_NEW_APP_TEMP",
					"CreatedNewAppTempWithNoAccount",
					"CreatedNewAppTempWithNoAccount", null).build());

			// Each submit starts a new task instance, because an AsyncTask can be executed only
			// once.
			new ApplicationTempTask().execute();

		}

	}

	// Use When Back up when click on ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes this screen. The call still goes on to super
		// afterwards.
		switch (item.getItemId()) {
		// back event
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	// ....................Validating.Controlling........................//

	private boolean validateFields() {

		// Three checks on stored dates, in order: entry within three months, entry at least three
		// days ahead, passport expiry more than six months after the entry date.
		boolean cancel = false;
		// Every failing branch sets this to the entry-date row, so it is never null when cancel is
		// true.
		View focusView = null;

		/* Passport expire date brought up to validate */
		expiryDate = First.asdconinf.getStTmpPPExpire();
		entryDate = First.asdconinf.getStTmpEntryDate();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calEntryDate = Calendar.getInstance();

		/* Present date or Current date which will be get. */
		Calendar calCurDate = Calendar.getInstance();
		// Month and day are not zero-padded. Parsing the result with sdf still gives today's date
		// at midnight.
		String curDate = calCurDate.get(Calendar.YEAR) + "-"
				+ (calCurDate.get(Calendar.MONTH) + 1) + "-"
				+ calCurDate.get(Calendar.DAY_OF_MONTH);

		/* The passport must stay valid beyond 6 months from the entry date. */
		Calendar calPPExpireEntryDate = Calendar.getInstance();

		try {
			// If parsing fails, calExpiryDate stays at the current moment, so the six-month check
			// below rejects the application.
			calExpiryDate.setTime(sdf.parse(expiryDate));
			// This calendar starts from the entry date and has six months added below, so it
			// becomes the passport bound.
			calPPExpireEntryDate.setTime(sdf.parse(entryDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bound for the passport check. The expiry must be strictly after the entry date plus six
		// months; an equal value fails.
		calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS);

		Calendar calCurDate3months = Calendar.getInstance();
		Calendar calEntryDate3months = Calendar.getInstance();
		// Bound for the first check: now plus three months, keeping the current time of day.
		calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
		try {
			// If parsing fails, this calendar keeps the current moment. With the same fallback
			// for calEntryDateAtLeast3, the application is then rejected by the
			// at-least-three-days check, not by the three-month one.
			calEntryDate3months.setTime(sdf.parse(entryDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		/* current Date: +2 days; */
		Calendar calCurDateAtLeast3 = Calendar.getInstance();
		Calendar calEntryDateAtLeast3 = Calendar.getInstance();

		// Date is on current Date
		try {
			// Both sides of the at-least-three-days check are midnight dates, so the time of day
			// does not affect that comparison.
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// +1 month, matching the shift applied to the entry date below
		calCurDateAtLeast3.add(Calendar.MONTH, 1);
		// The bound is today + 1 month + 2 days. An entry two days from today shifts to the same
		// date, is equal, and fails; an entry three days away passes.
		calCurDateAtLeast3.add(Calendar.DAY_OF_MONTH, 2);

		try {
			// The same entry date is parsed a second time, so this calendar can be shifted
			// independently of calEntryDate3months.
			calEntryDateAtLeast3.setTime(sdf.parse(entryDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// show.edtEntryDate: +1 month
		calEntryDateAtLeast3.add(Calendar.MONTH, 1);

		// The checks run in this order and only the first failing one alerts. The left side is a
		// midnight date, while the bound keeps the current time of day, so an entry on the same
		// calendar day as now + 3 months still passes.
		if (calEntryDate3months.getTime().after(calCurDate3months.getTime())) {
			// Only the first failing check sets cancel and alerts, because the checks form an
			// if-else chain.
			focusView = tbrEntryDate;
			cancel = true;
			alertSms
					.ShowAlertSms(
							ReviewApp.this,
							"Message",
							"Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date.",
							"OK", null, true, false);

		} else if (calEntryDateAtLeast3.getTime().before(
				calCurDateAtLeast3.getTime())
				|| calEntryDateAtLeast3.getTime().equals(
						calCurDateAtLeast3.getTime())) {
			// Rejects an entry date that, after the shift, is before or on the bound. This leaves
			// today + 3 days as the earliest date accepted.
			focusView = tbrEntryDate;
			cancel = true;
			alertSms.ShowAlertSms(ReviewApp.this, "Message",
					"Sorry, your entry date must be at least 3 days from now.",
					"OK", null, true, false);
		} else if (calExpiryDate.getTime().before(
				calPPExpireEntryDate.getTime())
				|| calExpiryDate.getTime().equals(
						calPPExpireEntryDate.getTime())) {
			// Fails when the passport expiry is on or before the entry date plus six months.
			focusView = tbrEntryDate;
			cancel = true;
			alertSms
					.ShowAlertSms(
							ReviewApp.this,
							"Message",
							"Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.",
							"OK", null, true, false);
		}

		// The focus request moves to the entry-date row in all three failure cases, including the
		// passport check.
		if (cancel) {
			focusView.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics session matches the screen being
		// visible.
		easyTracker.activityStart(ReviewApp.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		easyTracker.activityStop(ReviewApp.this);
	}

	/**
	 * Sends the draft off the UI thread. doInBackground chooses insert or update, and
	 * onPostExecute reports the outcome from flags rather than from the returned value.
	 */
	public class ApplicationTempTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set in the catch block from the WebService static flags. When set, it makes
		 * onPostExecute show the network message before any other outcome.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private String dob;
		ProgressDialog pDialog;
		/**
		 * True only when both update requests succeed; onPostExecute then shows the success toast.
		 */
		private Boolean boolUpdat = false;
		private String stPhotoPathUpdate;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				dob = First.asdconinf.getStTmpDob();
				WebService service = new WebService();
				// True runs the insert path, which posts to APPTMP_URL and expects a reference
				// number back. False runs the two update requests for the stored reference number.
				if (First.asdconinf.getBMultiApplyUpdate()) {
					HashMap<String, String> mapParams = new HashMap<String, String>();
					mapParams.put("ReferenceNo", First.asdconinf
							.getStTmpRef());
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
					// Only the insert sends "Line", taken from addLine as onCreate left it, for
					// example "7". Dates go in their stored yyyy-MM-dd form.
					mapParams.put("Line", Integer.toString(addLine));

					// The field object is wrapped under "AppTmp" before encryption. HashMap gives
					// no key order, so the JSON fields come out in any order.
					JSONObject jsonObjAppTmp = new JSONObject(mapParams);
					LinkedHashMap<String, Object> mapParamsCom = new LinkedHashMap<String, Object>();
					mapParamsCom.put("AppTmp", jsonObjAppTmp);

					JSONObject jsonEncF = new JSONObject(mapParamsCom);
					// Inner layer: a new random IV and salt for each request, with a key derived
					// from the first password and that salt.
					byte[] iv = Encrypt.generateIv();
					byte[] salt = Encrypt.generateSalt();
					SecretKey secret = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER", salt);
					// The IV and salt travel Base64-encoded next to the ciphertext, so the
					// receiver can derive the same key.
					String encryptedF = Encrypt.encryptFirst(secret, iv,
							jsonEncF.toString());
					// Base64.DEFAULT wraps long output and ends with a newline.
					String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
					String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

					// The outer key comes from the second password alone, with no salt, so both
					// sides can rebuild it without extra data.
					SecretKey secret2 = Encrypt
							.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");

					HashMap<String, String> mapEncS = new HashMap<String, String>();
					mapEncS.put("iv", stIv);
					mapEncS.put("salt", stSalt);
					mapEncS.put("encryptedData", encryptedF);
					// The "iteration" entry is sent as a fixed string in every request.
					mapEncS.put("iteration", "itrtAd");

					JSONObject jsonEncS = new JSONObject(mapEncS);
					// Outer layer: the whole envelope (iv, salt, encryptedData, iteration) is
					// encrypted again with the second key.
					String encryptedS = Encrypt.encryptSecond(secret2,
							jsonEncS.toString());

					// The empty third argument is passed as shown. dataImage may be null when no
					// photo was stored.
					String msg = service.executeHttpPostSaveAppTempString(
							APPTMP_URL, encryptedS, "", dataImage);

					// The reply is unwrapped in the reverse order: first the outer layer with the
					// same second key, giving an envelope map.
					String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
					HashMap<String, String> stConvertToMap = Encrypt
							.convertToHashMap(stDecryptedF);

					String stWBDecryptedS = stConvertToMap.get("encryptedData");
					String stDecIv = stConvertToMap.get("iv");
					String stDecSalt = stConvertToMap.get("salt");

					byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
					byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
					// The inner key is derived again from the first password and the salt in the
					// reply, not the salt this request sent.
					SecretKey secret2Decr = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER", bSaltDescr);

					String stDecryptedS = Encrypt.decryptSecond(secret2Decr,
							bIvDecr, stWBDecryptedS);

					JSONObject json = new JSONObject(stDecryptedS);
					// isNull is true for a missing key and for an explicit JSON null. Either way
					// boolRefNoErr is set and the method returns before anything is stored or
					// started.
					if (json.isNull("referenceNo")) {
						boolRefNoErr = true;
						return true;
					}
					// The record, with the photo it was sent with, is added to DynamicData.child
					// only after the server returned a reference number. MultiApply is started
					// without finishing this screen.
					jsonObjAppTmp.put(APPTMP_IMAGE_PARAM, First.asdconinf.getStTmpImgPath());
					DynamicData.child.add(jsonObjAppTmp);

					Intent intent_to_multiApply = new Intent(
							ReviewApp.this, MultiApply.class);
					startActivity(intent_to_multiApply);
				} else {
					// The two update requests run in order, and the second runs even when the
					// first fails. Both must succeed before anything is stored.
					boolean bUpdateImage = false;
					boolean bUpdateAppTmp = false;

					/*
					 * Update image
					 */
					HashMap<String, String> mapParamsUpdateImage = new HashMap<String, String>();
					mapParamsUpdateImage.put("ReferenceNo", First.asdconinf
							.getStTmpRef());
					// The update sends getStTmpImgPathUpdate, while the stored record below takes
					// getStTmpImgPath.
					mapParamsUpdateImage.put("photo", First.asdconinf
							.getStTmpImgPathUpdate());

					JSONObject updateJsonEncImgF = new JSONObject(
							mapParamsUpdateImage);
					byte[] ivUpdateImgF = Encrypt.generateIv();
					byte[] saltUpdateImgF = Encrypt.generateSalt();
					SecretKey secretUpdateImgF = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER", saltUpdateImgF);
					String encryptedUpdateImgF = Encrypt.encryptFirst(
							secretUpdateImgF, ivUpdateImgF,
							updateJsonEncImgF.toString());
					String stIvUpdateImgS = Base64.encodeToString(ivUpdateImgF,
							Base64.DEFAULT);
					String stSaltUpdateImgS = Base64.encodeToString(
							saltUpdateImgF, Base64.DEFAULT);
					SecretKey secret2UpdateImgS = Encrypt
							.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");

					HashMap<String, String> mapEncUpdateImg2 = new HashMap<String, String>();
					mapEncUpdateImg2.put("iv", stIvUpdateImgS);
					mapEncUpdateImg2.put("salt", stSaltUpdateImgS);
					mapEncUpdateImg2.put("encryptedData", encryptedUpdateImgF);
					mapEncUpdateImg2.put("iteration", "itrtAd");

					JSONObject jsonEncUpdateImg2 = new JSONObject(
							mapEncUpdateImg2);
					String encryptedUpdateImg2 = Encrypt.encryptSecond(
							secret2UpdateImgS, jsonEncUpdateImg2.toString());

					// Same two-layer envelope as the insert, but posted to the image endpoint
					// along with the photo bytes.
					String msgImageUpdate = service
							.executeHttpPostSaveAppTempString(UPDATE_IMAGE_URL,
									encryptedUpdateImg2, "", dataImage);

					String stDecryptedFUpdateImg = Encrypt.decryptFirst(
							secret2UpdateImgS, msgImageUpdate);

					HashMap<String, String> stConvertToMapUpdateImg = Encrypt
							.convertToHashMap(stDecryptedFUpdateImg);

					String stWBDecryptedSUpdateImg = stConvertToMapUpdateImg
							.get("encryptedData");
					String stDecIvUpdateImg = stConvertToMapUpdateImg.get("iv");
					String stDecSaltUpdateImg = stConvertToMapUpdateImg.get("salt");

					byte[] bIvDecrUpdateImg = Base64.decode(stDecIvUpdateImg,
							Base64.DEFAULT);
					byte[] bSaltDescrUpdateImg = Base64.decode(
							stDecSaltUpdateImg, Base64.DEFAULT);
					SecretKey secret2DecrUpdateImg = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER", bSaltDescrUpdateImg);

					String stDecryptedSUpdateImg = Encrypt.decryptSecond(
							secret2DecrUpdateImg, bIvDecrUpdateImg,
							stWBDecryptedSUpdateImg);

					// The image update counts as successful when the decrypted reply is neither
					// null nor the literal text "null".
					if (stDecryptedSUpdateImg != null) {
						if (!"null".equals(stDecryptedSUpdateImg)) {
							bUpdateImage = true;
						}
					}
					// Same field set as the insert, without "Line".
					HashMap<String, String> lstParamsAppTmp = new HashMap<String, String>();
					lstParamsAppTmp.put("ReferenceNo", First.asdconinf
							.getStTmpRef());
					lstParamsAppTmp.put("ArrivalTime", stArrivalTime);
					lstParamsAppTmp.put("ArrivalVehicleNo", stArrivalVehicleNO);
					lstParamsAppTmp.put("CountryOfBirth", stCountry);
					lstParamsAppTmp.put("DOB", stDobOrig);
					lstParamsAppTmp.put("EntryDate", stEntryDateOrig);
					lstParamsAppTmp.put("SurName", stSurname);
					lstParamsAppTmp.put("MiddleName", stMiddleName);
					lstParamsAppTmp.put("GivenName", stGivenName);
					lstParamsAppTmp.put("Nationality", stNationality);
					lstParamsAppTmp.put("PassportCountry", stCountryOfIssue);
					lstParamsAppTmp.put("PassportExpiryDate", stPPExpireDateOrig);
					lstParamsAppTmp.put("PassportIssueDate", stPPIssueDateOrig);
					lstParamsAppTmp.put("PassportNo", stPPNo);
					lstParamsAppTmp.put("PointOfEntry", stPortOfEntry);
					lstParamsAppTmp.put("ResidentialAddress", stResidentAdd);
					lstParamsAppTmp.put("Sex", stSex);
					lstParamsAppTmp.put("TravelMode", stModeTravel);
					lstParamsAppTmp.put("VisaType", stVisaType);

					JSONObject jsonUpdateAppTmp1 = new JSONObject(lstParamsAppTmp);
					byte[] ivUpdateAppTmpF = Encrypt.generateIv();
					byte[] saltUpdateAppTmpF = Encrypt.generateSalt();
					SecretKey secretUpdateAppTmpF = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER",
							saltUpdateAppTmpF);
					String encryptedUpdateAppTmpF = Encrypt.encryptFirst(
							secretUpdateAppTmpF, ivUpdateAppTmpF,
							jsonUpdateAppTmp1.toString());
					String stIvUpdateAppTmp = Base64.encodeToString(
							ivUpdateAppTmpF, Base64.DEFAULT);
					String stSaltUpdateAppTmp = Base64.encodeToString(
							saltUpdateAppTmpF, Base64.DEFAULT);
					SecretKey secret2UpdateAppTmp = Encrypt
							.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");

					HashMap<String, String> mapEncUpdateAppTmp2 = new HashMap<String, String>();
					mapEncUpdateAppTmp2.put("iv", stIvUpdateAppTmp);
					mapEncUpdateAppTmp2.put("salt", stSaltUpdateAppTmp);
					mapEncUpdateAppTmp2.put("encryptedData", encryptedUpdateAppTmpF);
					mapEncUpdateAppTmp2.put("iteration", "itrtAd");

					JSONObject jsonEncUpdateAppTmp2 = new JSONObject(
							mapEncUpdateAppTmp2);
					String encryptedUpdateAppTmp2 = Encrypt.encryptSecond(
							secret2UpdateAppTmp, jsonEncUpdateAppTmp2.toString());

					// Posted without image bytes. The reply is unwrapped the same way as the other
					// two replies.
					String msgAppTemp = service.executeHttpPostEncrypt(
							UPDATE_APPTMP_URL, encryptedUpdateAppTmp2, "");
					String stDecryptedFAppTmp = Encrypt.decryptFirst(
							secret2UpdateAppTmp, msgAppTemp);

					HashMap<String, String> stConvertToMapAppTmp = Encrypt
							.convertToHashMap(stDecryptedFAppTmp);

					String stWBDecryptedSAppTmp = stConvertToMapAppTmp
							.get("encryptedData");
					String stDecIvAppTmp = stConvertToMapAppTmp.get("iv");
					String stDecSaltAppTmp = stConvertToMapAppTmp.get("salt");

					byte[] bIvDecrAppTmp = Base64.decode(stDecIvAppTmp, Base64.DEFAULT);
					byte[] bSaltDescrAppTmp = Base64.decode(stDecSaltAppTmp, Base64.DEFAULT);
					SecretKey secret2DecrAppTmp = Encrypt.getSecretKey(
							"ENC_PASSWORD_PLACEHOLDER", bSaltDescrAppTmp);

					String stDecryptedSAppTmp = Encrypt.decryptSecond(
							secret2DecrAppTmp, bIvDecrAppTmp,
							stWBDecryptedSAppTmp);

					JSONObject jsonAppTemp = new JSONObject(stDecryptedSAppTmp);

					// Success needs a "success" value whose string form is exactly "true". A
					// missing key or any other value leaves bUpdateAppTmp false.
					if (!jsonAppTemp.isNull("success")) {
						String stResultSuccess = jsonAppTemp
								.getString("success");
						if ("true".equals(stResultSuccess)) {
							bUpdateAppTmp = true;
						}
					}
					// A partial update, such as the image stored but the data rejected, still
					// counts as a failure and sets boolUpdatDataErr.
					if (bUpdateImage && bUpdateAppTmp) {
						boolUpdat = true;
						jsonUpdateAppTmp1.put(APPTMP_IMAGE_PARAM, First.asdconinf.getStTmpImgPath());
						DynamicData.child.add(jsonUpdateAppTmp1);

						Intent intent_to_multiApply = new Intent(
								ReviewApp.this, MultiApply.class);
						startActivity(intent_to_multiApply);
					} else {
						boolUpdatDataErr = true;
						return true;
					}

				}
			} catch (Exception e) {
				// Any exception lands here, including JSON and decryption errors. If neither
				// WebService flag is set, no flag changes and onPostExecute shows no alert.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, inserting Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
			}
			// Every path returns true, so onPostExecute never reads the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the message is chosen, so it also closes on paths
			// that show nothing.
			pDialog.dismiss();
			// Priority: network failure first, then update success, then the specific error flags.
			// A successful insert sets none of these and shows no message here.
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(ReviewApp.this, "Message:",
						stCheckInternetMessageError, "OK", null, true, false);
			} else if (boolUpdat) {
				Toast.makeText(getApplicationContext(),
						"Data update successful.", Toast.LENGTH_SHORT).show();
			} else {
				// boolAgeError is not reset in onPreExecute, unlike the other two error flags.
				if (boolAgeError) {
					alertSms.ShowAlertSms(ReviewApp.this, "Message:",
							"Age must be bigger than 0", "OK", null, true,
							false);
				} else if (boolRefNoErr) {
					alertSms.ShowAlertSms(ReviewApp.this, "Message:",
							"Error of insertting data!", "OK", null, true,
							false);
				} else if (boolUpdatDataErr) {
					alertSms.ShowAlertSms(ReviewApp.this, "Message:",
							"Error of updating data!", "OK", null, true, false);
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The error flags belong to the screen, so a failure of an earlier submit is cleared
			// before this one runs.
			boolRefNoErr = false;
			boolUpdatDataErr = false;
			// Created here on the UI thread. onPostExecute dismisses it, and the back key can also
			// close it because it is cancelable.
			pDialog = new ProgressDialog(ReviewApp.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

	}

	// ...................Edit.Data.Only.When.Click.on.Textview.........................//
	public class OnClickListenerSurName implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Free text goes to EditTextNoAcc; surname, middle name, given name, residential
			// address, passport number and vehicle number all take this path.
			EditData(stSurname, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview
	public class OnClickListenerSex implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sex is edited with EditSexNoAcc, which gets the stored value under "EditRdData".
			EditRadioData(stSex, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerMiddleName implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditData(stMiddleName, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerGivenName implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditData(stGivenName, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerDob implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The date picker receives the formatted display date, not the stored yyyy-MM-dd text.
			EditDatePickerData(stDob, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerCob implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Country of birth, nationality, country of issue, port of entry, visa type and travel
			// mode all open EditSpinnerNoAcc.
			EditSpinnerData(stCountry, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerNationality implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditSpinnerData(stNationality, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerResAdd implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditData(stResidentAdd, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerPPNo implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditData(stPPNo, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerPPIssueDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditDatePickerData(stPPIssueDate, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerPPExpiryDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditDatePickerData(stPPExpireDate, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerCountryIssue implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditSpinnerData(stCountryOfIssue, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerEntryDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditDatePickerData(stEntryDate, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerPortEntry implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the stored port code, not the full name shown in the row.
			EditSpinnerData(stPortOfEntry, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerVisaType implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes stVisaType, while the row itself shows VISA_TYPE_TEXT.
			EditSpinnerData(stVisaType, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerModTravel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditSpinnerData(stModeTravel, v.getTag());
		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerVehicleNo implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			EditData(stArrivalVehicleNO, v.getTag());

		}

	}

	// Edit.Data.Only.When.Click.on.Textview.
	public class OnClickListenerArrivalTime implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The arrival time string is passed as stored, with no reformatting, unlike the date
			// fields.
			EditTimePickerData(stArrivalTime, v.getTag());
		}

	}
}
