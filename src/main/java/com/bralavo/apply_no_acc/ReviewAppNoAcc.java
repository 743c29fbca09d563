package com.bralavo.apply_no_acc;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Review screen of one applicant read from First.asdconinf. Each row opens its editor; this screen
 * stays open and rereads First.asdconinf when the editor returns. It checks the dates, then inserts
 * the applicant (the first one gets the reference and carries the contact) or, opened from
 * MultiApplyNoAcc with STATUS_EDIT, updates it, and opens MultiApplyNoAcc.
 */
@SuppressLint("SimpleDateFormat")
public class ReviewAppNoAcc extends Activity {
	public static final String APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/PostFile";
	public static final String UPDATE_IMAGE_URL = UrlConstant.MAIN_URL + "/api/app/updatepostfile";
	public static final String UPDATE_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/updateAppTmp";
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	public static final int WITHIN_3_MONTHS = 3;
	public static final int TWO_DAYS = 2;
	public static final int VALID_6_MONTHS = 6;
	public static final int CODE_EDIT = 41;

	private ImageView imgUpload;
	private TextView txtSurName, txtMiddleName, txtGivenName, txtSex, txtDob, txtCountry, txtCountryNationality,
			txtResidentialAddress, txtPassportNumber, txtPassportIssueDate, txtPassportExpiryDate, txtCountryIssue,
			txtEntryDate, txtPortEntry, txtVisaType, txtModTravel, txtArrivalVehicleNo, txtArrivalTime;

	private String stSurname, stMiddleName, stGivenName, stSex, stDob, stDobOrig, stCountry, stNationality,
			stResidentAdd, stPPNo, stPPIssueDate, stPPIssueDateOrig, stPPExpireDate, stPPExpireDateOrig,
			stCountryOfIssue, stEntryDate, stEntryDateOrig, stPortOfEntry, stPortOfEntryFull, stVisaType,
			stModeTravel, stArrivalVehicleNO, stArrivalTime;

	/**
	 * Parallel: index i of one is the port at index i of the other.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport", "Siem Reap International Airport",
			"Cham Yeam (Koh Kong)", "Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };

	public AlertSms alertSms = new AlertSms();
	private byte[] dataImage = null;
	private boolean boolEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_review_app);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		boolEdit = getIntent().hasExtra(MultiApplyNoAcc.STATUS_EDIT);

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

		int[] rows = { R.id.tbrSurname, R.id.tbrMiddleName, R.id.tbrGivenName, R.id.tbrSex, R.id.tbrDob, R.id.tbrCob,
				R.id.tbrNationality, R.id.tbrResAdd, R.id.tbrPPNo, R.id.tbrPPIssueDate, R.id.tbrPPExpireDate,
				R.id.tbrCountryIssue, R.id.tbrEntryDate, R.id.tbrPortEntry, R.id.tbrVisaType, R.id.tbrModeTravel,
				R.id.tbrVehicleNo, R.id.tbrArrivalTime };
		// Show an editor on every row
		for (int row : rows) {
			findViewById(row).setOnClickListener(new OnClickListenerRow());
		}
		setBinder();
	}

	/**
	 * An editor writes straight into First.asdconinf, so the rows are read again on its return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_EDIT && resultCode == RESULT_OK) {
			setBinder();
		}
	}

	private void setBinder() {
		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The view shows the stored bitmap; dataImage, decoded from the stored Base64 photo, is what
		// the requests send.
		if (First.asdconinf.getStTmpImgPath() != null && !First.asdconinf.getStTmpImgPath().equalsIgnoreCase("")) {
			dataImage = Base64.decode(First.asdconinf.getStTmpImgPath(), Base64.DEFAULT);
		}
		imgUpload.setImageBitmap(First.asdconinf.getBmImage());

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
		// The visa type is stored as its code ("T") and shown as its text.
		txtVisaType.setText(Step3.VISA_TYPE_VAL.equalsIgnoreCase(stVisaType) ? VISA_TYPE_TEXT : stVisaType);
		txtModTravel.setText(stModeTravel);
		txtArrivalVehicleNo.setText(stArrivalVehicleNO);
		txtArrivalTime.setText(stArrivalTime);
	}

	// Get.data.from.all.step.//
	private void getDataFromAllStep() throws ParseException {
		// Stored dates are "yyyy-MM-dd"; they are shown as "MMMM dd, yyyy", the form the date editor
		// reads (in English, as the editor parses them), while the *Orig fields keep the stored
		// text for the requests.
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

		stSurname = First.asdconinf.getStTmpSurname();
		stMiddleName = First.asdconinf.getStTmpMiddleName();
		stGivenName = First.asdconinf.getStTmpGivenName();
		stSex = First.asdconinf.getStTmpSex();
		stCountry = First.asdconinf.getStTmpCOB();
		stNationality = First.asdconinf.getStTmpNationality();
		stResidentAdd = First.asdconinf.getStTmpResidentAdd();
		stPPNo = First.asdconinf.getStTmpPPNO();
		stCountryOfIssue = First.asdconinf.getStTmpPPCountry();
		stPortOfEntry = First.asdconinf.getStTmpPortEntry();
		stVisaType = First.asdconinf.getStTmpVisaType();
		stModeTravel = First.asdconinf.getStTmpFlightMode();
		stArrivalVehicleNO = First.asdconinf.getStTmpVehicleNo();
		stArrivalTime = First.asdconinf.getStTmpArrivalTime();
		stDobOrig = First.asdconinf.getStTmpDob();
		stPPIssueDateOrig = First.asdconinf.getStTmpPPIssue();
		stPPExpireDateOrig = First.asdconinf.getStTmpPPExpire();
		stEntryDateOrig = First.asdconinf.getStTmpEntryDate();

		// Get Full Entry Point
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(stPortOfEntry)) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
		stDob = sdf.format(originalDate.parse(stDobOrig));
		stPPIssueDate = sdf.format(originalDate.parse(stPPIssueDateOrig));
		stPPExpireDate = sdf.format(originalDate.parse(stPPExpireDateOrig));
		stEntryDate = sdf.format(originalDate.parse(stEntryDateOrig));
	}

	/**
	 * Starts the upload only when validateFields passes.
	 */
	public void verifyToNextConfirmBeforePaymentApp(View v) {
		if (validateFields()) {
			new ApplicationTempTask().execute();
		}
	}

	// Use When Back up when click on ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dates may have changed in an editor, so Step3's rules are checked again: the entry date
	 * within 3 months from now and at least 3 days from now, the passport valid more than 6 months
	 * from the entry date.
	 */
	private boolean validateFields() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calEntryDate = Calendar.getInstance();
		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calPPExpireEntryDate = Calendar.getInstance();
		Calendar calCurDate3months = Calendar.getInstance();
		Calendar calCurDateAtLeast3 = Calendar.getInstance();
		try {
			calEntryDate.setTime(sdf.parse(stEntryDateOrig));
			calExpiryDate.setTime(sdf.parse(stPPExpireDateOrig));
			calPPExpireEntryDate.setTime(sdf.parse(stEntryDateOrig));
			// Today at midnight
			calCurDateAtLeast3.setTime(sdf.parse(sdf.format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS);
		calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
		calCurDateAtLeast3.add(Calendar.DATE, TWO_DAYS);

		String message = null;
		if (calEntryDate.getTime().after(calCurDate3months.getTime())) {
			message = "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date.";
		} else if (!calEntryDate.getTime().after(calCurDateAtLeast3.getTime())) {
			message = "Sorry, your entry date must be at least 3 days from now.";
		} else if (!calExpiryDate.getTime().after(calPPExpireEntryDate.getTime())) {
			message = "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.";
		}
		if (message != null) {
			findViewById(R.id.tbrEntryDate).requestFocus();
			alertSms.ShowAlertSms(ReviewAppNoAcc.this, "Message", message, "OK", null, true, false);
			return false;
		}
		return true;
	}

	/**
	 * Builds the request envelope: the fields under a key from the first password and a fresh salt
	 * and IV, then the whole under a key from the second password.
	 */
	private String encrypt(JSONObject json) throws Exception {
		byte[] iv = Encrypt.generateIv();
		byte[] salt = Encrypt.generateSalt();
		SecretKey secret = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", salt);
		String encryptedF = Encrypt.encryptFirst(secret, iv, json.toString());
		SecretKey secret2 = Encrypt.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");

		HashMap<String, String> mapEncS = new HashMap<String, String>();
		mapEncS.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
		mapEncS.put("salt", Base64.encodeToString(salt, Base64.DEFAULT));
		mapEncS.put("encryptedData", encryptedF);
		mapEncS.put("iteration", "itrtAd");
		return Encrypt.encryptSecond(secret2, new JSONObject(mapEncS).toString());
	}

	/**
	 * Unwraps a reply in reverse order, with the salt and IV that the reply carries.
	 */
	private String decrypt(String msg) throws Exception {
		SecretKey secret2 = Encrypt.getSecretKey2("ENC_PASSWORD_SECOND_PLACEHOLDER");
		HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(Encrypt.decryptFirst(secret2, msg));
		byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
		byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
		SecretKey secretDecr = Encrypt.getSecretKey("ENC_PASSWORD_PLACEHOLDER", bSaltDescr);
		return Encrypt.decryptSecond(secretDecr, bIvDecr, stConvertToMap.get("encryptedData"));
	}

	/**
	 * Posts the reviewed applicant: an insert through APPTMP_URL, or in edit mode an update of the
	 * photo and then of the fields of getStTmpRef() and getStLine().
	 */
	public class ApplicationTempTask extends AsyncTask<Void, Void, Boolean> {
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		ProgressDialog pDialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				WebService service = new WebService();
				HashMap<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("ReferenceNo", First.asdconinf.getStTmpRef());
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

				if (!boolEdit) {
					LinkedHashMap<String, Object> mapParamsCom = new LinkedHashMap<String, Object>();
					mapParamsCom.put("AppTmp", new JSONObject(mapParams));
					// The first applicant makes the reference, which keeps this contact: the
					// reference can then be checked by its e-mail.
					if (First.asdconinf.getStTmpRef() == null) {
						HashMap<String, String> mapContact = new HashMap<String, String>();
						mapContact.put("SurName", First.asdconinf.getStCfSurname());
						mapContact.put("GivenName", First.asdconinf.getStCfGivenName());
						mapContact.put("Country", First.asdconinf.getStCfCountryOfBirth());
						mapContact.put("PhoneNo", First.asdconinf.getStCfPhoneNo());
						mapContact.put("PrimaryEmail", First.asdconinf.getStCfPEmail());
						mapContact.put("SecondEmail", First.asdconinf.getStCfSEmail());
						mapContact.put("HeardFrom", First.asdconinf.getStCfHeardFrom());
						mapParamsCom.put("Contact", new JSONObject(mapContact));
					}
					String msg = service.executeHttpPostSaveAppTempString(APPTMP_URL,
							encrypt(new JSONObject(mapParamsCom)), "", dataImage);
					JSONObject json = new JSONObject(decrypt(msg));
					// isNull is true for a missing key as well as for a JSON null: a failed insert.
					if (json.isNull("referenceNo")) {
						return false;
					}
					First.asdconinf.setStTmpRef(json.getString("referenceNo"));
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(stSurname);
					aps.setStTmpGivenName(stGivenName);
					aps.setStTmpPPNO(stPPNo);
					aps.setStTmpAmount(json.getString("Amount"));
					aps.setStLine(json.getString("Line"));
					aps.setStTmpPhoto(json.getString("Photo"));
					aps.setStTmpImgPath(json.getString("Path"));
					aps.setStTmpImagUrl(UrlConstant.MAIN_URL + "/photos/20110211photos/" + json.getString("Path")
							+ "Thumbnail_" + json.getString("Photo"));
					aps.setBmImage(First.asdconinf.getBmImage());
					First.arrayListStoreData.add(aps);
				} else {
					// Update image
					HashMap<String, String> mapParamsUpdateImage = new HashMap<String, String>();
					mapParamsUpdateImage.put("ReferenceNo", First.asdconinf.getStTmpRef());
					mapParamsUpdateImage.put("photo", First.asdconinf.getStTmpImgPathUpdate());
					String stDecryptedSUpdateImg = decrypt(service.executeHttpPostSaveAppTempString(UPDATE_IMAGE_URL,
							encrypt(new JSONObject(mapParamsUpdateImage)), "", dataImage));

					// Update the fields of the applicant's line
					mapParams.put("Line", First.asdconinf.getStLine());
					JSONObject jsonAppTemp = new JSONObject(decrypt(service.executeHttpPostEncrypt(UPDATE_APPTMP_URL,
							encrypt(new JSONObject(mapParams)), "")));
					// Both updates must succeed; an image update answers the text "null" when it fails.
					if ("null".equals(stDecryptedSUpdateImg) || !jsonAppTemp.optBoolean("success")) {
						return false;
					}
					AppStoreDatas aps = First.arrayListStoreData.get(Integer.parseInt(First.asdconinf.getStRowSeleted()));
					aps.setStTmpSurname(stSurname);
					aps.setStTmpGivenName(stGivenName);
					aps.setStTmpPPNO(stPPNo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, inserting Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result) {
				if (boolEdit) {
					Toast.makeText(getApplicationContext(), "Data update successful.", Toast.LENGTH_SHORT).show();
				}
				// MultiApplyNoAcc reads the list only when it is created, so a running one is
				// replaced by a new one.
				Intent intent = new Intent(ReviewAppNoAcc.this, MultiApplyNoAcc.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(ReviewAppNoAcc.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			} else {
				alertSms.ShowAlertSms(ReviewAppNoAcc.this, "Message:", boolEdit ? "Error of updating data!"
						: "Error of insertting data!", "OK", null, true, false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ReviewAppNoAcc.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	// Opens an editor for a row, which hands its value and tag under the editor's own extra keys.
	private void startEditor(Class<?> editor, String dataKey, String data, String tagKey, Object tag) {
		Intent intentEdit = new Intent(this, editor);
		intentEdit.putExtra(dataKey, data);
		intentEdit.putExtra(tagKey, (String) tag);
		startActivityForResult(intentEdit, CODE_EDIT);
	}

	// Edit.Data.Only.When.Click.on.a.row: the row's tag names the field for its editor. Date rows
	// pass the shown form ("MMMM dd, yyyy"), which the date editor reads.
	public class OnClickListenerRow implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			switch (v.getId()) {
			case R.id.tbrSurname: startEditor(EditTextNoAcc.class, "txtEdit", stSurname, "Tag", tag); break;
			case R.id.tbrMiddleName: startEditor(EditTextNoAcc.class, "txtEdit", stMiddleName, "Tag", tag); break;
			case R.id.tbrGivenName: startEditor(EditTextNoAcc.class, "txtEdit", stGivenName, "Tag", tag); break;
			case R.id.tbrResAdd: startEditor(EditTextNoAcc.class, "txtEdit", stResidentAdd, "Tag", tag); break;
			case R.id.tbrPPNo: startEditor(EditTextNoAcc.class, "txtEdit", stPPNo, "Tag", tag); break;
			case R.id.tbrVehicleNo: startEditor(EditTextNoAcc.class, "txtEdit", stArrivalVehicleNO, "Tag", tag); break;
			case R.id.tbrSex: startEditor(EditSexNoAcc.class, "EditRdData", stSex, "rdTag", tag); break;
			case R.id.tbrDob: startEditor(EditDatePickerNoAcc.class, "dateTxt", stDob, "dateTag", tag); break;
			case R.id.tbrPPIssueDate: startEditor(EditDatePickerNoAcc.class, "dateTxt", stPPIssueDate, "dateTag", tag); break;
			case R.id.tbrPPExpireDate: startEditor(EditDatePickerNoAcc.class, "dateTxt", stPPExpireDate, "dateTag", tag); break;
			case R.id.tbrEntryDate: startEditor(EditDatePickerNoAcc.class, "dateTxt", stEntryDate, "dateTag", tag); break;
			case R.id.tbrCob: startEditor(EditSpinnerNoAcc.class, "sptxt", stCountry, "spTag", tag); break;
			case R.id.tbrNationality: startEditor(EditSpinnerNoAcc.class, "sptxt", stNationality, "spTag", tag); break;
			case R.id.tbrCountryIssue: startEditor(EditSpinnerNoAcc.class, "sptxt", stCountryOfIssue, "spTag", tag); break;
			case R.id.tbrPortEntry: startEditor(EditSpinnerNoAcc.class, "sptxt", stPortOfEntry, "spTag", tag); break;
			case R.id.tbrVisaType: startEditor(EditSpinnerNoAcc.class, "sptxt", stVisaType, "spTag", tag); break;
			case R.id.tbrModeTravel: startEditor(EditSpinnerNoAcc.class, "sptxt", stModeTravel, "spTag", tag); break;
			case R.id.tbrArrivalTime: startEditor(EditTimePickerNoAcc.class, "timeTxt", stArrivalTime, "timeTag", tag); break;
			}
		}
	}
}
