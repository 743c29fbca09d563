/*
 * Shows one applicant of the checked reference for review, lets each row be edited, then checks
 * the travel dates and saves the applicant to the server. The data lives in the static
 * CheckEvisaStatusMultiApply.apsdt. Editors write to it, and onResume reads it back into the rows
 * and into editValues, which the row listener hands to each editor. Saving runs validateFields,
 * then ApplicationTempTask, which wraps its body through send and on success mirrors the result
 * into CheckEvisaStatus.arrayListStoreData. The result code 123 travels back up the chain of
 * screens that led here, so they all close after a save.
 */
package com.bralavo.check_status_no_acc;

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
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Review of one applicant of the checked reference, after multi.apply.ReviewApp, read from
 * CheckEvisaStatusMultiApply.apsdt. Each row opens its editor of this package; saving inserts the
 * applicant into the reference (PostFile) when it was added through the steps, or updates it
 * (updatepostfile for a new photo, then updateAppTmp with its Line) when it was opened for edit.
 */
@SuppressLint("SimpleDateFormat")
public class CheckEvisaStatusReview extends Activity {
	public static final String APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/PostFile";
	public static final String UPDATE_IMAGE_URL = UrlConstant.MAIN_URL + "/api/app/updatepostfile";
	public static final String UPDATE_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/updateAppTmp";
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	/**
	 * validateFields adds TWO_DAYS to today. With its strict after check, an entry at least three
	 * days ahead is needed to pass.
	 */
	public static final int TWO_DAYS = 2;
	public static final int WITHIN_3_MONTHS = 3;
	public static final int VALID_6_MONTHS = 6;
	private static final String TAG_SEX = "tagSex";
	private static final String TAG_ARRIVAL_TIME = "tagArrivalTime";
	/**
	 * These tag lists choose the editor in OnClickListenerRow; a tag that is in none of them goes
	 * to EditTextStatus.
	 */
	private static final List<String> TAGS_DATE = Arrays.asList("tagDob", "tagPPIssue", "tagPPExpired", "tagEntryDate");
	private static final List<String> TAGS_SPINNER = Arrays.asList("tagCob", "tagNationality", "tagCountryIssue",
			"tagPortEntry", "tagVisaType", "tagModeTravel");

	/**
	 * Parallel by index: a port's code and its full name.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport", "Siem Reap International Airport",
			"Cham Yeam (Koh Kong)", "Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };
	/**
	 * The review rows in the layout's order, each with its TextView, and the value each row's
	 * editor gets, by the row's tag.
	 */
	private int[] rowIds = { R.id.tbrSurname, R.id.tbrMiddleName, R.id.tbrGivenName, R.id.tbrSex, R.id.tbrDob,
			R.id.tbrCob, R.id.tbrNationality, R.id.tbrResAdd, R.id.tbrPPNo, R.id.tbrPPIssueDate, R.id.tbrPPExpireDate,
			R.id.tbrCountryIssue, R.id.tbrEntryDate, R.id.tbrPortEntry, R.id.tbrVisaType, R.id.tbrModeTravel,
			R.id.tbrVehicleNo, R.id.tbrArrivalTime };
	/**
	 * Must keep the same length and order as rowIds and as the values array in onResume; index i
	 * in all three is the same row.
	 */
	private int[] textIds = { R.id.review_surname, R.id.review_middlename, R.id.review_givenname, R.id.review_sex,
			R.id.review_dob, R.id.review_country, R.id.review_country_nationality, R.id.review_residential_address,
			R.id.review_passport_number, R.id.review_ppIssueDate, R.id.review_ppExpireDate, R.id.review_countryOfIssue,
			R.id.review_entry_date, R.id.review_portOfEntry, R.id.review_visaType, R.id.review_modTravel,
			R.id.review_arrivalVehicleNo, R.id.review_arrivalTime };
	/**
	 * Keyed by each row's tag and refilled on every onResume.
	 */
	private HashMap<String, String> editValues = new HashMap<String, String>();
	private ImageView imgUpload;
	/**
	 * Photo bytes for the multipart posts. It is null when apsdt holds no Base64 photo and is then
	 * passed on as null.
	 */
	private byte[] dataImage = null;
	public AlertSms alertSms = new AlertSms();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_review_app);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		imgUpload = (ImageView) findViewById(R.id.review_image_upload);
		for (int id : rowIds) {
			findViewById(id).setOnClickListener(new OnClickListenerRow());
		}
		// An applicant opened for edit takes a new photo through the passport step, which leads
		// back here through Step3.
		if (!CheckEvisaStatusMultiApply.apsdt.getBAddMoreMultiApply()) {
			imgUpload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// onActivityResult ignores the request code 123. A result code of 123 coming
					// back through Step2's chain closes this screen too.
					startActivityForResult(new Intent(CheckEvisaStatusReview.this, CheckEvisaStatusStep2.class), 123);
				}
			});
		}
	}

	/**
	 * Rereads CheckEvisaStatusMultiApply.apsdt on every resume, so the values that an editor
	 * saved show when it closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppStoreDatas apsdt = CheckEvisaStatusMultiApply.apsdt;
		// Stays null when the stored port code matches none of ArrEntryPort; case is ignored in
		// the comparison.
		String stPortOfEntryFull = null;
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(apsdt.getStTmpPortEntry())) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
		// Dates are kept as yyyy-MM-dd and shown, and handed to EditDatePicker, as "MMMM dd, yyyy".
		String[] values = { apsdt.getStTmpSurname(), apsdt.getStTmpMiddleName(), apsdt.getStTmpGivenName(),
				apsdt.getStTmpSex(), showDate(apsdt.getStTmpDob()), apsdt.getStTmpCOB(), apsdt.getStTmpNationality(),
				apsdt.getStTmpResidentAdd(), apsdt.getStTmpPPNO(), showDate(apsdt.getStTmpPPIssue()),
				showDate(apsdt.getStTmpPPExpire()), apsdt.getStTmpPPCountry(), showDate(apsdt.getStTmpEntryDate()),
				stPortOfEntryFull, VISA_TYPE_TEXT, apsdt.getStTmpFlightMode(), apsdt.getStTmpVehicleNo(),
				apsdt.getStTmpArrivalTime() };
		// Sets each row's text and stores the same shown value under the row's tag. An editor
		// therefore opens with what the row shows, with dates in their long form.
		for (int i = 0; i < rowIds.length; i++) {
			((TextView) findViewById(textIds[i])).setText(values[i]);
			editValues.put((String) findViewById(rowIds[i]).getTag(), values[i]);
		}
		// EditSpinner maps the port code to its name itself.
		editValues.put("tagPortEntry", apsdt.getStTmpPortEntry());
		// Set on each resume, so a photo chosen while away shows on return.
		imgUpload.setImageBitmap(apsdt.getBmImage());
		// A photo chosen in Step2 is kept as Base64; it is what the upload sends.
		dataImage = apsdt.getStTmpImgPath() != null ? Base64.decode(apsdt.getStTmpImgPath(), Base64.DEFAULT) : null;
	}

	/**
	 * Turns a stored yyyy-MM-dd date into the long form. A null or unparsable value comes back
	 * unchanged, so the row shows whatever was stored.
	 */
	private static String showDate(String date) {
		try {
			return new SimpleDateFormat("MMMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * Opens the editor of the clicked row with its value and tag. The date editor starts a new
	 * review when it is done, so this one closes and hands on the reply target of the steps.
	 */
	public class OnClickListenerRow implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is read from the clicked row view; it is the same key onResume used in
			// editValues.
			String stTag = (String) v.getTag();
			String data = editValues.get(stTag);
			Intent intentEdit;
			if (TAGS_DATE.contains(stTag)) {
				intentEdit = new Intent(CheckEvisaStatusReview.this, EditDatePicker.class);
				intentEdit.putExtra("dateTxt", data);
				intentEdit.putExtra("dateTag", stTag);
				// FORWARD_RESULT passes this screen's caller on to the date editor, which
				// therefore has to be started with startActivity rather than for a result. A 123
				// from the review it starts then reaches the step or list that opened this one,
				// and finishing here keeps two reviews from stacking.
				intentEdit.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intentEdit);
				finish();
				return;
			} else if (TAG_SEX.equals(stTag)) {
				intentEdit = new Intent(CheckEvisaStatusReview.this, EditSex.class);
				intentEdit.putExtra("EditRdData", data);
			} else if (TAGS_SPINNER.contains(stTag)) {
				intentEdit = new Intent(CheckEvisaStatusReview.this, EditSpinner.class);
				intentEdit.putExtra("sptxt", data);
				intentEdit.putExtra("spTag", stTag);
			} else if (TAG_ARRIVAL_TIME.equals(stTag)) {
				intentEdit = new Intent(CheckEvisaStatusReview.this, EditTime.class);
				intentEdit.putExtra("timeTxt", data);
				intentEdit.putExtra("timeTag", stTag);
			} else {
				intentEdit = new Intent(CheckEvisaStatusReview.this, EditTextStatus.class);
				intentEdit.putExtra("txtEdit", data);
				intentEdit.putExtra("Tag", stTag);
			}
			// Uses request code 1. Only result code 123 is acted on; other editors simply close,
			// and onResume shows their change.
			startActivityForResult(intentEdit, 1);
		}
	}

	public void verifyToNextConfirmBeforePaymentApp(View v) {
		// The task starts only when all date checks pass; a failed check has already shown its own
		// alert.
		if (validateFields()) {
			new ApplicationTempTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The applicant was saved by a later review: close and pass the code on.
		if (resultCode == 123) {
			// A 123 from any request, whether an editor, Step2 or the task chain, is passed to
			// this screen's own caller before closing.
			setResult(123);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back to the step that started this review, or, for an applicant opened for edit, to the list
	 * that closed itself to open it.
	 */
	@Override
	public void onBackPressed() {
		finish();
		// getCallingActivity is null when this screen was started with plain startActivity, which
		// is the case of the edit list. A caller waiting for a result is still below and needs no
		// restart.
		if (getCallingActivity() == null) {
			startActivity(new Intent(this, CheckEvisaStatusMultiApply.class));
		}
	}

	/**
	 * The checks of ReviewApp, in order: entry within 3 months, entry at least 3 days ahead,
	 * passport valid more than 6 months from the entry date. Stored dates get a one-month shift
	 * before they are compared, as in Step3, and so does each limit they are compared with.
	 */
	private boolean validateFields() {
		// Holds the message of the first failing check; null means every check passed.
		String message = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calCurDate = Calendar.getInstance();
		// Builds today's date with no time part. The month is zero-based, so 1 is added, and the
		// fields are not zero-padded, which SimpleDateFormat's numeric parse still reads. Parsing
		// the string gives today at midnight.
		String curDate = calCurDate.get(Calendar.YEAR) + "-" + (calCurDate.get(Calendar.MONTH) + 1) + "-"
				+ calCurDate.get(Calendar.DAY_OF_MONTH);

		Calendar calPPExpireEntryDate = Calendar.getInstance();
		Calendar calCurDate3months = Calendar.getInstance();
		// Today plus three months, keeping the current time of day; the shift below makes it four
		// months.
		calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calEntryDate = Calendar.getInstance();
		Calendar calCurDateAtLeast3 = Calendar.getInstance();
		// If a stored date is missing or unparsable, the error is only logged and the Calendar
		// keeps the current moment, so the checks run against now.
		try {
			calExpiryDate.setTime(sdf.parse(CheckEvisaStatusMultiApply.apsdt.getStTmpPPExpire()));
			calExpiryDate.add(Calendar.MONTH, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Both parses sit in one try. An unparsable entry date throws before today's midnight
			// is set, which leaves calCurDateAtLeast3 at the current moment too.
			calEntryDate.setTime(sdf.parse(CheckEvisaStatusMultiApply.apsdt.getStTmpEntryDate()));
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		calEntryDate.add(Calendar.MONTH, 1);
		calCurDate3months.add(Calendar.MONTH, 1);
		calPPExpireEntryDate.setTime(calEntryDate.getTime());
		// This limit is built from the already shifted entry date, so it is entry plus seven
		// months, set against expiry plus one month.
		calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS);
		calCurDateAtLeast3.add(Calendar.MONTH, 1);
		// Worked case, away from month ends: an entry exactly two days ahead shifts to the same
		// time as this limit. That is not after it, so the check fails; an entry three days ahead
		// passes.
		calCurDateAtLeast3.add(Calendar.DAY_OF_MONTH, TWO_DAYS);

		// Checks run in this order and only the first failure is shown. An entry date exactly on
		// the three-month limit passes, because only a later one fails.
		if (calEntryDate.getTime().after(calCurDate3months.getTime())) {
			message = "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date.";
		} else if (!calEntryDate.getTime().after(calCurDateAtLeast3.getTime())) {
			message = "Sorry, your entry date must be at least 3 days from now.";
		} else if (!calExpiryDate.getTime().after(calPPExpireEntryDate.getTime())) {
			message = "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.";
		}
		if (message != null) {
			// Every message moves focus to the entry date row, including the passport message.
			findViewById(R.id.tbrEntryDate).requestFocus();
			alertSms.ShowAlertSms(this, "Message", message, "OK", null, true, false);
			return false;
		}
		return true;
	}

	/**
	 * Posts the body in the two-layer envelope, as a multipart form with the photo when asked,
	 * and returns the reply's inner JSON text.
	 */
	private String send(String url, JSONObject jsonEncF, boolean multipart) throws Exception {
		// A new random IV and salt are made for each call. The inner layer's key is derived from a
		// passphrase and this salt, and the outer layer uses a second key that takes no salt.
		byte[] iv = Encrypt.generateIv();
		byte[] salt = Encrypt.generateSalt();
		SecretKey secret = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", salt);
		String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
		String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
		String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
		SecretKey secret2 = Encrypt.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");

		HashMap<String, String> mapEncS = new HashMap<String, String>();
		mapEncS.put("iv", stIv);
		mapEncS.put("salt", stSalt);
		mapEncS.put("encryptedData", encryptedF);
		// The outer JSON carries the Base64 IV and salt along with the inner ciphertext, so the
		// inner layer can be undone at the other end. The iteration field is sent as it stands.
		mapEncS.put("iteration", "itrtAd");
		String encryptedS = Encrypt.encryptSecond(secret2, new JSONObject(mapEncS).toString());

		WebService service = new WebService();
		// The multipart post attaches dataImage, which may be null.
		String msg = multipart ? service.executeHttpPostSaveAppTempString(url, encryptedS, "", dataImage)
				: service.executeHttpPostEncrypt(url, encryptedS, "");

		// The reply is unwrapped in reverse order. The outer layer is opened with secret2 and
		// yields a map of iv, salt and encryptedData, and the inner key is derived again from the
		// reply's own salt.
		HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(Encrypt.decryptFirst(secret2, msg));
		byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), 0);
		byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), 0);
		SecretKey secret2Decr = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", bSaltDescr);
		return Encrypt.decryptSecond(secret2Decr, bIvDecr, stConvertToMap.get("encryptedData"));
	}

	/**
	 * Saves the applicant, then brings the checked reference's list up to date, so the list screen
	 * and the confirm screen (which sums the amounts) show it.
	 */
	public class ApplicationTempTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set in doInBackground when the failure was a timeout or a lost connection. onPostExecute
		 * then shows stCheckInternetMessageError instead of the save error.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		/**
		 * Read once, when the task object is created, so a later change to apsdt cannot switch
		 * between insert and update during the run.
		 */
		private boolean add = CheckEvisaStatusMultiApply.apsdt.getBAddMoreMultiApply();
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckEvisaStatusReview.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot leave while the save is in
			// flight.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			AppStoreDatas apsdt = CheckEvisaStatusMultiApply.apsdt;
			try {
				HashMap<String, String> mapParams = new HashMap<String, String>();
				// Every field is sent as stored; dates stay in the yyyy-MM-dd form that
				// validateFields parsed.
				mapParams.put("ReferenceNo", CheckEvisaStatus.asdcvs.getStTmpRef());
				mapParams.put("ArrivalTime", apsdt.getStTmpArrivalTime());
				mapParams.put("ArrivalVehicleNo", apsdt.getStTmpVehicleNo());
				mapParams.put("CountryOfBirth", apsdt.getStTmpCOB());
				mapParams.put("DOB", apsdt.getStTmpDob());
				mapParams.put("EntryDate", apsdt.getStTmpEntryDate());
				mapParams.put("SurName", apsdt.getStTmpSurname());
				mapParams.put("MiddleName", apsdt.getStTmpMiddleName());
				mapParams.put("GivenName", apsdt.getStTmpGivenName());
				mapParams.put("Nationality", apsdt.getStTmpNationality());
				mapParams.put("PassportCountry", apsdt.getStTmpPPCountry());
				mapParams.put("PassportExpiryDate", apsdt.getStTmpPPExpire());
				mapParams.put("PassportIssueDate", apsdt.getStTmpPPIssue());
				mapParams.put("PassportNo", apsdt.getStTmpPPNO());
				mapParams.put("PointOfEntry", apsdt.getStTmpPortEntry());
				mapParams.put("ResidentialAddress", apsdt.getStTmpResidentAdd());
				mapParams.put("Sex", apsdt.getStTmpSex());
				mapParams.put("TravelMode", apsdt.getStTmpFlightMode());
				mapParams.put("VisaType", apsdt.getStTmpVisaType());

				if (add) {
					// The new applicant takes the line after the reference's last one.
					int line = 0;
					for (AppStoreDatas row : CheckEvisaStatus.arrayListStoreData) {
						line = Math.max(line, Integer.parseInt(row.getStLine()));
					}
					mapParams.put("Line", Integer.toString(line + 1));
					LinkedHashMap<String, Object> mapParamsCom = new LinkedHashMap<String, Object>();
					// The insert body nests the applicant under the key AppTmp; LinkedHashMap
					// keeps the key order.
					mapParamsCom.put("AppTmp", new JSONObject(mapParams));
					JSONObject json = new JSONObject(send(APPTMP_URL, new JSONObject(mapParamsCom), true));
					// A missing or null referenceNo in the reply counts as a failed insert, and
					// the list is left unchanged.
					if (json.isNull("referenceNo")) {
						return false;
					}
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(apsdt.getStTmpSurname());
					aps.setStTmpGivenName(apsdt.getStTmpGivenName());
					// The new row takes Payment2C2P's failed status and payment status. Its
					// amount, line and photo come from the reply.
					aps.setStStatus(Payment2C2P.FAILED_STATUS);
					aps.setStPaymentStatus(Payment2C2P.FAILED_PAYMENT_STATUS);
					aps.setStTmpAmount(json.getString("Amount"));
					aps.setStTmpPPNO(apsdt.getStTmpPPNO());
					aps.setStLine(json.getString("Line"));
					aps.setStTmpPhoto(json.getString("Photo"));
					aps.setStTmpImgPath(json.getString("Path"));
					// The thumbnail address is the main URL, the photos folder, the reply's Path,
					// then "Thumbnail_" before the reply's Photo name.
					aps.setStTmpImagUrl(UrlConstant.MAIN_URL + "/photos/20110211photos/" + json.getString("Path")
							+ "Thumbnail_" + json.getString("Photo"));
					CheckEvisaStatus.arrayListStoreData.add(aps);
				} else {
					// The photo is replaced first, and only when a new one was chosen. If that
					// step fails, the save stops before the applicant update is sent.
					if (apsdt.getBTmpImgPathUpdateV3()) {
						HashMap<String, String> mapParamsUpdateImage = new HashMap<String, String>();
						mapParamsUpdateImage.put("ReferenceNo", CheckEvisaStatus.asdcvs.getStTmpRef());
						mapParamsUpdateImage.put("photo", apsdt.getStTmpImgPathUpdate());
						// Any reply but null or the text "null" means the photo was taken.
						String stImage = send(UPDATE_IMAGE_URL, new JSONObject(mapParamsUpdateImage), true);
						if (stImage == null || "null".equals(stImage)) {
							return false;
						}
					}
					// On update, Line is the stored value, not a new number.
					mapParams.put("Line", apsdt.getStLine());
					JSONObject jsonAppTemp = new JSONObject(send(UPDATE_APPTMP_URL, new JSONObject(mapParams), false));
					// optString gives "" for a missing key, so only a reply whose success field
					// reads as true passes.
					if (!"true".equals(jsonAppTemp.optString("success"))) {
						return false;
					}
					// StRowSeleted holds the row's index in the list as text. Only the names and
					// the passport number are copied into that row.
					AppStoreDatas row = CheckEvisaStatus.arrayListStoreData.get(Integer.parseInt(apsdt.getStRowSeleted()));
					row.setStTmpSurname(apsdt.getStTmpSurname());
					row.setStTmpGivenName(apsdt.getStTmpGivenName());
					row.setStTmpPPNO(apsdt.getStTmpPPNO());
				}
				return true;
			} catch (Exception e) {
				// WebService's static flags tell a timeout from a lost connection, and the timeout
				// message wins when both are set. Any other failure is only logged and ends as
				// false.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Sorry, inserting Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Please check your internet connection.";
				} else {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// A connection problem is reported instead of the result, which is false in that case.
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(CheckEvisaStatusReview.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			} else if (result) {
				Toast.makeText(getApplicationContext(), "Data update successful.", Toast.LENGTH_SHORT).show();
				// The list's Up now leads to a new check of the reference.
				CheckEvisaStatus.asdcvs.setBooleanReview(true);
				// Sent before finish, so the steps that led here close too.
				setResult(123);
				finish();
				// A new list screen opens, so it shows the updated arrayListStoreData.
				startActivity(new Intent(CheckEvisaStatusReview.this, CheckEvisaStatusMultiApply.class));
			} else {
				alertSms.ShowAlertSms(CheckEvisaStatusReview.this, "Message:",
						add ? "Error of insertting data!" : "Error of updating data!", "OK", null, true, false);
			}
		}
	}
}
