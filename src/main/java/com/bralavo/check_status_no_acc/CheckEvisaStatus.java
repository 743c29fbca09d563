/*
 * Lets a user without an account look up an e-visa application by reference number and primary
 * email. The check button, or an editor action on the email field, runs ValidateFields and, if it
 * passes, starts AnyncUserCheckStatusReference. That task wraps the two values in two layers of
 * encryption, posts them to the check-status endpoint, unwraps the reply the same way and fills
 * the static arrayListStoreData and asdcvs. onPostExecute then opens CheckDetailsMultiStatus on
 * success or shows an alert, and the fields are refilled from LoginFirst.apsContact on each
 * resume.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.bralavo.v3.LoginFirst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckEvisaStatus extends Activity {
	public static final String RE_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";
	static final String LOAD_IMAGES_NO_URL = UrlConstant.MAIN_URL + "/api/image/GetThumbnail";
	/**
	 * Static, so it outlives this activity and other classes can read it. It is replaced in
	 * onCreate and cleared then refilled on each successful check.
	 */
	public static ArrayList<AppStoreDatas> arrayListStoreData;
	static final String CHECK_REFERENCE_NO_URL = UrlConstant.MAIN_URL + "/api/app/checkstatus";
	public static final String APPTMP_SURNAME_PARAM = "SurName";
	public static final String APPTMP_GIVENNAME_PARAM = "GivenName";
	public static final String APPTMP_MIDDLENAME_PARAM = "MiddleName";
	private String strReferenceNo = null;
	private String strPrimaryEmail = null;
	private ProgressDialog pDialog;
	private String jsonReturnString;
	public JSONArray ListRef;
	/**
	 * Holds the reference, apply date, payment status and email from the last successful reply,
	 * plus a review flag. CheckEvisaStatus1 reads its update-contact marker from here.
	 */
	public static AppStoreDatas asdcvs;
	private EditText referenceNo, primaryEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, which is why this call
		// comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_check_evisa_status);
		// Replacing both statics here drops any data left from an earlier instance of this screen.
		arrayListStoreData = new ArrayList<AppStoreDatas>();
		asdcvs = new AppStoreDatas();

		referenceNo = (EditText) findViewById(R.id.edit_checkStatusReferenceNo);// la reference no
		primaryEmail = (EditText) findViewById(R.id.edit_checkStatusReferencePrimaryEmail);// la primary email
		primaryEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs the check for the custom edt_checkStatus action id or an unspecified
				// action. Returning true consumes every action, including ones that start no
				// check.
				if (actionId == R.id.edt_checkStatus || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					if (ValidateFields()) {

						new AnyncUserCheckStatusReference().execute((String) null);
					}
				}
				return true;
			}
		});

		findViewById(R.id.btn_checkReference).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ValidateFields()) {
					// Only the button path resets the review flag; the editor-action path leaves
					// it as it was.
					asdcvs.setBooleanReview(false);
					new AnyncUserCheckStatusReference().execute((String) null);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills both fields from the shared contact on every resume, so a reference saved by a
		// successful check reappears. Anything typed before leaving the screen is overwritten.
		referenceNo.setText(LoginFirst.apsContact.getStTmpRef());
		primaryEmail.setText(LoginFirst.apsContact.getStCfPEmail());

	}

	/** Check all field is valid when Users check status reference **/
	private boolean ValidateFields() {
		boolean cancel = false;
		View focusView = null;
		referenceNo.setError(null);
		primaryEmail.setError(null);
		// Both texts are also cached in fields here, although doInBackground reads them again from
		// the views.
		strReferenceNo = referenceNo.getText().toString();
		strPrimaryEmail = primaryEmail.getText().toString();

		Pattern patternEmail = Pattern.compile(RE_MAIL);
		Matcher matchStPEmail = patternEmail.matcher(strPrimaryEmail);
		boolean bMStPEmail = matchStPEmail.find();

		// Checks run in order: reference, then empty email, then email format. Only the first
		// failure gets an error and the focus, so a blank reference plus a bad email marks only
		// the reference. TextUtils.isEmpty catches null or "", and the trim test catches input
		// such as "   ". The email gets no trim, and find() tolerates spaces around it.
		if (TextUtils.isEmpty(strReferenceNo) || strReferenceNo.trim().length() <= 0) {
			referenceNo.setError(getString(R.string.error_field_required));
			focusView = referenceNo;
			cancel = true;
		}

		else if (TextUtils.isEmpty(strPrimaryEmail)) {
			primaryEmail.setError(getString(R.string.error_field_required));
			focusView = primaryEmail;
			cancel = true;
		} else if (!bMStPEmail) {
			primaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = primaryEmail;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
			return false;

		} else {
			return true;
		}

	}

	// get reference no and primary email
	public class AnyncUserCheckStatusReference extends AsyncTask<String, String, Boolean> {
		/**
		 * Failure text, either from the server's message or from the catch block. onPostExecute
		 * shows it when success is not "true".
		 */
		String strGetMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user stays on it until onPostExecute cancels
			// it.
			pDialog = new ProgressDialog(CheckEvisaStatus.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		Boolean bReturn;

		@Override
		protected Boolean doInBackground(String... params) {

			strReferenceNo = referenceNo.getText().toString();
			strPrimaryEmail = primaryEmail.getText().toString();

			// A reply of an earlier check must not decide this one.
			jsonReturnString = null;
			try {
				// Inner layer: the two inputs as JSON, encrypted with a key built from the first
				// passphrase and a new salt, under a new IV. The IV and salt travel Base64-encoded
				// so the server can rebuild the key.
				HashMap<String, String> mapEncF = new HashMap<>();

				mapEncF.put("referenceNo", strReferenceNo);
				mapEncF.put("PrimaryEmail", strPrimaryEmail);

				JSONObject jsonEncF = new JSONObject(mapEncF);

				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("FIRST_KEY_PLACEHOLDER", salt);

				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				// Outer layer: a second key, built without a salt, encrypts the JSON of iv, salt,
				// inner ciphertext and an iteration entry. The result becomes the body of the
				// POST.
				SecretKey secret2 = Encrypt.getSecretKey2("SECOND_KEY_PLACEHOLDER");
				
				//add property to hashmap for json second
				HashMap<String, String> mapEncS = new HashMap<>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration","itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(CHECK_REFERENCE_NO_URL, encryptedS,"");

				// The reply is unwrapped in reverse order. The second key opens the outer layer,
				// then the iv and salt carried inside rebuild the inner key from the first
				// passphrase. The server therefore has to return its own iv and salt.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);

				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("FIRST_KEY_PLACEHOLDER", bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				JSONObject json = new JSONObject(stDecryptedS);
				// Stored before the branch so onPostExecute can tell success from failure. Any
				// exception after this point resets it to null in the catch.
				jsonReturnString = json.getString("success");

				if ("true".equals(json.getString("success"))) {

					JSONObject statusTrue = json.getJSONObject("model");
					ListRef = statusTrue.getJSONArray("ListRef");
					// The list holds the rows of this reference only, however often it is checked.
					arrayListStoreData.clear();

					// Each ListRef entry becomes one AppStoreDatas. If a field is missing,
					// getString throws, the code lands in the catch, and the whole check fails.
					for (int i = 0; i < ListRef.length(); i++) {
						AppStoreDatas aps = new AppStoreDatas();
						JSONObject jsonObject = ListRef.getJSONObject(i);
						aps.setStTmpSurname(jsonObject.getString(APPTMP_SURNAME_PARAM));
						aps.setStTmpGivenName(jsonObject.getString(APPTMP_GIVENNAME_PARAM));
						aps.setStStatus((jsonObject.getString("Status")));
						aps.setStPaymentStatus((jsonObject.getString("PaymentStatus")));
						aps.setStTmpAmount((jsonObject.getString("Amount")));
						aps.setStTmpPPNO((jsonObject.getString("PassportNo")));
						aps.setStLine((jsonObject.getString("Line")));

						String serialPhoto = jsonObject.getString("Photo");
						String serialPath = jsonObject.getString("Path");
						aps.setStTmpPhoto(serialPhoto);
						aps.setStTmpImgPath(serialPath);
						// The thumbnail URL joins MAIN_URL, a fixed photos folder, the row's Path,
						// and "Thumbnail_" plus the Photo name. For example, Path "a/" and Photo
						// "p.jpg" give .../a/Thumbnail_p.jpg.
						String ImagePathUrl = UrlConstant.MAIN_URL + "/photos/20110211photos/" + serialPath
								+ "Thumbnail_" + serialPhoto;
						aps.setStTmpImagUrl(ImagePathUrl);
						arrayListStoreData.add(aps);
					}
					String strGetRef = statusTrue.getString("ReferenceNo");
					String strGetApplyDate = statusTrue.getString("ApplyDate");
					String strGetPaymentStatus = statusTrue.getString("PaymentStatus");
					String strPEmail = statusTrue.getString("PrimaryEmail");

					asdcvs.setStTmpRef(strGetRef);
					asdcvs.setStTmpApplyDate(strGetApplyDate);
					asdcvs.setStPaymentStatus(strGetPaymentStatus);
					asdcvs.setStCfPEmail(strPEmail);
					
					// Saves the reference from the reply but the email as the user typed it;
					// onResume puts these back into the fields.
					LoginFirst.apsContact.setStTmpRef(strGetRef);
					LoginFirst.apsContact.setStCfPEmail(strPrimaryEmail);
					// Returns directly; bReturn is set only on the failure paths.
					return true;
				} else {
					strGetMessage = json.getString("message");
					bReturn = false;
				}
			} catch (Exception e) {
				// Flags set in WebService choose the alert text; otherwise the stack trace is
				// printed. CHECK_INTERNET_TIME_OUT then decides which alert onPostExecute shows.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				} else if (WebService.CHECK_SOCKET_TIME_OUT) {

					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else
					e.printStackTrace();
				
				// A reply that cannot be read is no success: onPostExecute shows the failure below.
				jsonReturnString = null;
				strGetMessage = "Sorry, the status could not be checked. Please try again.";
				// onPostExecute never reads this value. It decides by the timeout flag and
				// jsonReturnString alone.
				bReturn = true;
				
			}
			return bReturn;

		}

		/**
		 * Declared after doInBackground, but these fields are initialised when the task is
		 * constructed, before execute runs.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pDialog.cancel();
				// The network alert takes priority. Otherwise "true" opens the detail screen, and
				// anything else, including null after an exception, shows strGetMessage.
				if (CHECK_INTERNET_TIME_OUT) {
					AlertSms alertSms = new AlertSms();
					alertSms.ShowAlertSms(CheckEvisaStatus.this, "Message:",
							stCheckInternetMessageError, "Ok", null, true,
							false);
				} else {
					if ("true".equalsIgnoreCase(jsonReturnString)) {
						startActivity(new Intent(getApplicationContext(), CheckDetailsMultiStatus.class));

					} else {

						AlertSms alertSms = new AlertSms();
						alertSms.ShowAlertSms(CheckEvisaStatus.this, "Information:", strGetMessage, "Close", null,
								true, false);

					}

				}
			}

		}

	// ===Actionbar==== goi cau navigation back ra luon
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // lui ve trang truoc do
			// finish() only marks the activity to close, so the LoginFirst start below still runs,
			// and the super call after the switch still happens.
			finish();
			startActivity(new Intent(this,LoginFirst.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	

}
