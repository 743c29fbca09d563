/*
 * Lets the user change the account contact fields and sends them to the server encrypted in two
 * layers. On success it copies them into the shared LoginFirst.apsContact record. onCreate fills
 * the form from that record. The button runs validateFields, which also captures the values into
 * fields, and only then starts AsyncTaskUpdateAccount. The task's background step reads those
 * fields, so validation must come first. The result intent carries the same values under the
 * request's key names.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.check_status_no_acc.CheckEvisaStatus2;
import com.bralavo.p.Encrypt;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Edits the logged-in account's contact (LoginFirst.apsContact) and saves it on the server with the
 * session cookie. The saved values go back to UpdateAccountUserFirst in the "data" bundle; Up returns
 * no data.
 */
public class UpdateAccountUserSecond extends Activity {

	/**
	 * Endpoint for the update, built on the shared base URL. The POST body is the encrypted text,
	 * and the session cookies go with it.
	 */
	public static final String UPDATE_ACCOUNT_URL = UrlConstant.MAIN_URL + "/api/account/updateAccount";
	private EditText txtSurName, txtGivenName, txtPhoneNo, txtPrimaryEmail, txtSecondaryEmail;
	private Spinner spnCountry, spnHeardFrom;
	private TextView txtCountry;
	private ArrayAdapter<CharSequence> adapter_spn_country, adapter_spn_heard_from;
	/**
	 * Filled by validateFields and read by the task both in the background and in onPostExecute.
	 */
	private String surName, givenName, country, phoneNo, primaryEmail, secondaryEmail, heardFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_conf_contact_infor);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.tv_conf_cont_info_Title)).setText("Update Account");
		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		txtPhoneNo = (EditText) findViewById(R.id.txt_phone_number);
		txtPrimaryEmail = (EditText) findViewById(R.id.txt_primary_email);
		txtSecondaryEmail = (EditText) findViewById(R.id.txt_secondary_email);
		txtCountry = (TextView) findViewById(R.id.txt_country);
		spnCountry = (Spinner) findViewById(R.id.spn_country);
		spnHeardFrom = (Spinner) findViewById(R.id.spn_heardFrom);

		adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapter_spn_country);
		adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
		adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnHeardFrom.setAdapter(adapter_spn_heard_from);

		txtSurName.setText(LoginFirst.apsContact.getStCfSurname());
		txtGivenName.setText(LoginFirst.apsContact.getStCfGivenName());
		txtPhoneNo.setText(LoginFirst.apsContact.getStCfPhoneNo());
		txtPrimaryEmail.setText(LoginFirst.apsContact.getStCfPEmail());
		txtSecondaryEmail.setText(LoginFirst.apsContact.getStCfSEmail());
		// getPosition gives -1 for a value not in the array, and Math.max turns that into 0. So a
		// saved name that is not listed selects the first entry.
		spnCountry.setSelection(Math.max(0, adapter_spn_country.getPosition(LoginFirst.apsContact.getStCfCountryOfBirth())));
		spnHeardFrom.setSelection(Math.max(0, adapter_spn_heard_from.getPosition(LoginFirst.apsContact.getStCfHeardFrom())));

		findViewById(R.id.btn_reconfirm_cont).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateFields()) {
					new AsyncTaskUpdateAccount().execute();
				}
			}
		});
	}

	/* The checks of the contact forms: the first failing field gets the error and the focus */
	public boolean validateFields() {
		View focusView = null;
		txtSurName.setError(null);
		txtGivenName.setError(null);
		txtCountry.setError(null);
		txtPhoneNo.setError(null);
		txtPrimaryEmail.setError(null);
		txtSecondaryEmail.setError(null);

		surName = txtSurName.getText().toString().trim();
		givenName = txtGivenName.getText().toString().trim();
		country = spnCountry.getSelectedItem().toString();
		// The phone number is taken untrimmed, unlike the other text fields.
		phoneNo = txtPhoneNo.getText().toString();
		primaryEmail = txtPrimaryEmail.getText().toString().trim();
		secondaryEmail = txtSecondaryEmail.getText().toString().trim();
		heardFrom = spnHeardFrom.getSelectedItem().toString();
		Pattern pte = Pattern.compile(CheckEvisaStatus2.REG_MAIL);

		if (TextUtils.isEmpty(surName)) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
		} else if (TextUtils.isEmpty(givenName)) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
		} else if (CheckEvisaStatus2.ADD_COUNTRY_TEXT.equalsIgnoreCase(country)) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			Toast.makeText(this, "The country field is required", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNo)) {
			txtPhoneNo.setError(getString(R.string.error_field_required));
			focusView = txtPhoneNo;
		} else if (!pte.matcher(primaryEmail).find()) {
			txtPrimaryEmail.setError(getString(TextUtils.isEmpty(primaryEmail) ? R.string.error_field_required : R.string.error_invalid_email));
			focusView = txtPrimaryEmail;
		} else if (secondaryEmail.length() > 0 && !pte.matcher(secondaryEmail).find()) {
			txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtSecondaryEmail;
		}
		// The checks form an else-if chain, so only the first failing field gets an error on each
		// call.
		if (focusView != null) {
			focusView.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Returns true for every item, so menu handling never reaches the superclass.
		return true;
	}

	public class AsyncTaskUpdateAccount extends AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog;
		private String stMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateAccountUserSecond.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				HashMap<String, String> mapParamsContact = new HashMap<String, String>();
				mapParamsContact.put("SurName", surName);
				mapParamsContact.put("GivenName", givenName);
				mapParamsContact.put("Country", country);
				mapParamsContact.put("PhoneNo", phoneNo);
				mapParamsContact.put("PrimaryEmail", primaryEmail);
				mapParamsContact.put("SecondEmail", secondaryEmail);
				mapParamsContact.put("HeardFrom", heardFrom);

				// Inner layer: the contact map as JSON, encrypted with a fresh IV and a key built
				// from the first passphrase and a fresh salt.
				JSONObject jsonEncF = new JSONObject(mapParamsContact);
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");

				// Outer layer: the IV and salt travel Base64-encoded beside the inner ciphertext,
				// and this whole JSON is then encrypted with the second key.
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				String msg = new WebService().executeHttpPostEncrypt(UPDATE_ACCOUNT_URL, encryptedS, WebService.getStCookies());

				// The reply is unwrapped in reverse order. The second key opens the outer layer
				// into a map. That map's salt rebuilds the first-passphrase key, and its IV opens
				// the inner JSON.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stConvertToMap.get("encryptedData"));

				JSONObject json = new JSONObject(stDecryptedS);
				// The server's message is kept for both outcomes. getString throws if the key is
				// absent, which sends control to the catch.
				stMessage = json.getString("message");
				// The shared contact record is changed only after the server reports success, so a
				// failed update leaves it as it was.
				if (json.getBoolean("success")) {
					LoginFirst.apsContact.setStCfSurname(surName);
					LoginFirst.apsContact.setStCfGivenName(givenName);
					LoginFirst.apsContact.setStCfCountryOfBirth(country);
					LoginFirst.apsContact.setStCfPhoneNo(phoneNo);
					LoginFirst.apsContact.setStCfPEmail(primaryEmail);
					LoginFirst.apsContact.setStCfSEmail(secondaryEmail);
					LoginFirst.apsContact.setStCfHeardFrom(heardFrom);
					result = true;
				}
			} catch (Exception e) {
				// Any failure in building, sending or decoding leaves result false. The message
				// shown depends only on WebService.CHECK_SOCKET_TIME_OUT.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					stMessage = "Sorry, updating failed to reach e-visa servers. Please check your network connection or try again later.";
				} else {
					stMessage = "Please check your internet connection.";
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			if (result) {
				Toast.makeText(getApplicationContext(), stMessage, Toast.LENGTH_SHORT).show();
				// Keys match the request map; for example, the secondary email goes under
				// "SecondEmail".
				Bundle bundle = new Bundle();
				bundle.putString("SurName", surName);
				bundle.putString("GivenName", givenName);
				bundle.putString("Country", country);
				bundle.putString("PhoneNo", phoneNo);
				bundle.putString("PrimaryEmail", primaryEmail);
				bundle.putString("SecondEmail", secondaryEmail);
				bundle.putString("HeardFrom", heardFrom);
				setResult(RESULT_OK, new Intent().putExtra("data", bundle));
				finish();
			} else {
				// On failure the screen stays open with the entered values, so the user can try
				// again.
				new AlertSms().ShowAlertSms(UpdateAccountUserSecond.this, "Message:", stMessage, "OK", null, true, false);
			}
		}
	}
}
