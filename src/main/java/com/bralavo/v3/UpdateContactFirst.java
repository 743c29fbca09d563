/*
 * Shows and edits the contact fields held in the shared Existing.apsExiting object by switching
 * one activity between a read-only layout and a form layout, without starting a second screen.
 * showContact and edit each replace the content view and set bEditing, and onCreateOptionsMenu
 * reads that flag so the edit action appears only in read mode. validateFields and the spinner
 * listeners copy the form's values into the activity's string fields. The background task then
 * reads those fields and sends them through two layers of Encrypt. On success it writes them back
 * into Existing.apsExiting, and showContact redraws the screen from there.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * The contact of the reference in Existing.apsExiting (fetched by MultiStatus). The edit action
 * turns the screen into the contact form; Confirm saves it on the server with updateContactClient,
 * then the screen shows the saved contact again.
 */
public class UpdateContactFirst extends Activity {
	/**
	 * Endpoint for AsyncTaskUpdateContactAppTmp; it is built from UrlConstant.MAIN_URL, so it
	 * follows whatever server that constant names.
	 */
	public static final String UPDATE_CONTACT_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/updateContactClient";
	/**
	 * Text of the country spinner entry that means no choice; a country equal to it, ignoring case
	 * and surrounding spaces, fails validation and keeps the country error.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	/**
	 * Used with Matcher.find, so the pattern only has to match somewhere inside the text: an
	 * address with other words around it still passes.
	 */
	public static final String REG_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";

	/**
	 * True while the form layout is shown; the options menu is built from it, so it must be set
	 * before invalidateOptionsMenu is called.
	 */
	private boolean bEditing;
	/**
	 * Looked up again on every edit call, because setContentView replaces the whole view tree;
	 * they stay null until edit first runs.
	 */
	private EditText txtSurName, txtGivenName, txtPhoneNo, txtPrimaryEmail, txtSecondaryEmail;
	private TextView txtCountry, txtHeardFrom;
	/**
	 * The spinner listeners fill country and heardFrom, and validateFields fills the rest; the
	 * background task sends these fields, so they must be set before it starts.
	 */
	private String surName, givenName, country, phoneNo, primaryEmail, secondaryEmail, heardFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before any content view is set, which is why
		// this comes before showContact.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		showContact();
	}

	/**
	 * Read-only mode fills the detail layout straight from Existing.apsExiting, so it also shows
	 * the values just saved after a successful update.
	 */
	private void showContact() {
		bEditing = false;
		setContentView(R.layout.activity_detail_contact_info);
		((TextView) findViewById(R.id.tv_first_title)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSurname)).setText(Existing.apsExiting.getStCfSurname());
		((TextView) findViewById(R.id.tvGivenName)).setText(Existing.apsExiting.getStCfGivenName());
		((TextView) findViewById(R.id.tvCountryOB)).setText(Existing.apsExiting.getStCfCountryOfBirth());
		((TextView) findViewById(R.id.tvPhoneNo)).setText(Existing.apsExiting.getStCfPhoneNo());
		((TextView) findViewById(R.id.tvPEmail)).setText(Existing.apsExiting.getStCfPEmail());
		((TextView) findViewById(R.id.tvSEmail)).setText(Existing.apsExiting.getStCfSEmail());
		((TextView) findViewById(R.id.tvHeardFrom)).setText(Existing.apsExiting.getStCfHeardFrom());
		// Rebuilds the menu so that onCreateOptionsMenu sees bEditing false and shows the edit
		// action again.
		invalidateOptionsMenu();
	}

	/**
	 * Form mode fills the text fields from Existing.apsExiting and preselects both spinners;
	 * Confirm starts the upload only when validateFields passes.
	 */
	private void edit() {
		bEditing = true;
		setContentView(R.layout.activity_conf_contact_infor);
		((TextView) findViewById(R.id.tv_conf_cont_info_Title)).setText("Fill Contact Info");
		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		txtPhoneNo = (EditText) findViewById(R.id.txt_phone_number);
		txtPrimaryEmail = (EditText) findViewById(R.id.txt_primary_email);
		txtSecondaryEmail = (EditText) findViewById(R.id.txt_secondary_email);
		txtCountry = (TextView) findViewById(R.id.txt_country);
		txtHeardFrom = (TextView) findViewById(R.id.txt_heard_from);
		txtSurName.setText(Existing.apsExiting.getStCfSurname());
		txtGivenName.setText(Existing.apsExiting.getStCfGivenName());
		txtPhoneNo.setText(Existing.apsExiting.getStCfPhoneNo());
		txtPrimaryEmail.setText(Existing.apsExiting.getStCfPEmail());
		txtSecondaryEmail.setText(Existing.apsExiting.getStCfSEmail());

		Spinner spnCountry = (Spinner) findViewById(R.id.spn_country);
		ArrayAdapter<CharSequence> adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapter_spn_country);
		// getPosition gives -1 when the stored country is not an entry of the array, so Math.max
		// falls back to entry 0; a stored value that is in the array selects its own row.
		spnCountry.setSelection(Math.max(0, adapter_spn_country.getPosition(Existing.apsExiting.getStCfCountryOfBirth())));
		spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Every selection fills country, including the first one set above; validateFields
				// reads country from this field, not from the spinner.
				country = parent.getItemAtPosition(pos).toString();
				if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
					txtCountry.setError(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner spnHeardFrom = (Spinner) findViewById(R.id.spn_heardFrom);
		ArrayAdapter<CharSequence> adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
		adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnHeardFrom.setAdapter(adapter_spn_heard_from);
		spnHeardFrom.setSelection(Math.max(0, adapter_spn_heard_from.getPosition(Existing.apsExiting.getStCfHeardFrom())));
		spnHeardFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				heardFrom = parent.getItemAtPosition(pos).toString();
				// heardFrom is filled only by this listener; a blank entry leaves any earlier
				// error in place.
				if (!TextUtils.isEmpty(heardFrom.trim())) {
					txtHeardFrom.setError(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.btn_reconfirm_cont).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateFields()) {
					// A new task object is made on every click, because an AsyncTask instance can
					// be executed only once.
					new AsyncTaskUpdateContactAppTmp().execute();
				}
			}
		});
		// Removes the edit action, because onCreateOptionsMenu inflates nothing while bEditing is
		// true.
		invalidateOptionsMenu();
	}

	/**
	 * The checks of CheckEvisaStatus2, one else-if chain: only the first failing field gets an error.
	 */
	public boolean validateFields() {
		// Stays null while every check passes; the first failing branch sets it, and that decides
		// both which view gets focus and the false result.
		View focusView = null;
		// Errors left from a previous attempt are cleared first; the country and heard-from errors
		// are cleared by their spinner listeners instead.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		txtPhoneNo.setError(null);
		txtPrimaryEmail.setError(null);
		surName = txtSurName.getText().toString();
		givenName = txtGivenName.getText().toString();
		phoneNo = txtPhoneNo.getText().toString();
		primaryEmail = txtPrimaryEmail.getText().toString();
		secondaryEmail = txtSecondaryEmail.getText().toString();
		Pattern pte = Pattern.compile(REG_MAIL);

		if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
		} else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			Toast.makeText(this, "The country field is required", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNo)) {
			txtPhoneNo.setError(getString(R.string.error_field_required));
			focusView = txtPhoneNo;
		} else if (TextUtils.isEmpty(primaryEmail)) {
			txtPrimaryEmail.setError(getString(R.string.error_field_required));
			focusView = txtPrimaryEmail;
		} else if (!pte.matcher(primaryEmail).find()) {
			txtPrimaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtPrimaryEmail;
		} else if (secondaryEmail.trim().length() == 0) {
			if (TextUtils.isEmpty(heardFrom.trim())) {
				txtHeardFrom.setError(getString(R.string.error_field_required));
				focusView = txtHeardFrom;
				Toast.makeText(this, "The heard from field is required", Toast.LENGTH_SHORT).show();
			}
		} else if (!pte.matcher(secondaryEmail).find()) {
			txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtSecondaryEmail;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Read mode only: the no_acc_cont_info menu holds the action that calls edit, and in form
		// mode the bar keeps just the up arrow.
		if (!bEditing) {
			getMenuInflater().inflate(R.menu.no_acc_cont_info, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen from either mode, and input not yet saved is dropped.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_no_acc_cont_info:
			edit();
			break;
		}
		return true;
	}

	/**
	 * Posts the validated fields off the main thread, copies them into Existing.apsExiting on a
	 * success reply, and reports back in onPostExecute.
	 */
	public class AsyncTaskUpdateContactAppTmp extends AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog;
		/**
		 * Set only when the failure comes with WebService's socket-timeout or connection flag, so
		 * that onPostExecute shows the network message.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		/**
		 * Holds the server's message or the network text; it stays null when the request fails for
		 * any other reason, and then no alert is shown.
		 */
		private String stMessage = null;
		private AlertSms alertSms = new AlertSms();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The keys are the field names the server reads; ReferenceNo ties the update to
				// the reference already held in Existing.apsExiting.
				HashMap<String, String> mapParamsContact = new HashMap<String, String>();
				mapParamsContact.put("ReferenceNo", Existing.apsExiting.getStTmpRef());
				mapParamsContact.put("SurName", surName);
				mapParamsContact.put("GivenName", givenName);
				mapParamsContact.put("Country", country);
				mapParamsContact.put("PhoneNo", phoneNo);
				mapParamsContact.put("PrimaryEmail", primaryEmail);
				mapParamsContact.put("SecondEmail", secondaryEmail);
				mapParamsContact.put("HeardFrom", heardFrom);

				// Inner layer: each request gets a fresh IV and salt, and the key comes from a
				// fixed passphrase and that salt. The IV and salt travel Base64-encoded beside the
				// ciphertext, so the receiver can rebuild the key.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, new JSONObject(mapParamsContact).toString());
				SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
				mapEncS.put("salt", Base64.encodeToString(salt, Base64.DEFAULT));
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				// Outer layer: the whole inner envelope, as JSON, is encrypted with a second key
				// that takes no salt.
				String encryptedS = Encrypt.encryptSecond(secret2, new JSONObject(mapEncS).toString());
				// An empty string is sent as the cookie when WebService holds none, so the call
				// never gets null.
				String msg = new WebService().executeHttpPostEncrypt(UPDATE_CONTACT_APPTMP_URL, encryptedS,
						WebService.getStCookies() != null ? WebService.getStCookies() : "");

				// The reply is unwrapped in reverse order. secret2 opens the outer layer into a
				// map of iv, salt and encryptedData. Then a key made from the same passphrase and
				// the reply's own salt opens the inner JSON.
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(Encrypt.decryptFirst(secret2, msg));
				byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", bSaltDescr);
				JSONObject json = new JSONObject(Encrypt.decryptSecond(secret2Decr, bIvDecr, stConvertToMap.get("encryptedData")));
				// optString gives an empty string when the reply has no message, whereas
				// getBoolean throws when success is missing, and that lands in the catch below.
				stMessage = json.optString("message");
				// The shared object is written only after the server confirms, so a failed save
				// leaves the shown contact unchanged; these writes run on the background thread.
				if (json.getBoolean("success")) {
					Existing.apsExiting.setStCfSurname(surName);
					Existing.apsExiting.setStCfGivenName(givenName);
					Existing.apsExiting.setStCfCountryOfBirth(country);
					Existing.apsExiting.setStCfPhoneNo(phoneNo);
					Existing.apsExiting.setStCfPEmail(primaryEmail);
					Existing.apsExiting.setStCfSEmail(secondaryEmail);
					Existing.apsExiting.setStCfHeardFrom(heardFrom);
					Existing.apsExiting.setBooleanUpdateContactUser(true);
					return true;
				}
			} catch (Exception e) {
				// Any exception ends here, whether it comes from the network, the crypto or the
				// JSON; only the two WebService flags turn it into the network message, and other
				// exceptions leave stMessage as it was.
				if (WebService.CHECK_SOCKET_TIME_OUT || WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = true;
					stMessage = "Sorry, updating failed to reach e-visa servers. Please check your network connection or try again later.";
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateContactFirst.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before anything else, so it never stays up over the result.
			pDialog.dismiss();
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(getApplicationContext(), "Data update successful.", Toast.LENGTH_SHORT).show();
				// Going back to read mode redraws from Existing.apsExiting, which the background
				// step has just updated.
				showContact();
			} else if (CHECK_INTERNET_TIME_OUT || !TextUtils.isEmpty(stMessage)) {
				alertSms.ShowAlertSms(UpdateContactFirst.this, "Message:", stMessage, "OK", null, true, false);
			}
		}
	}
}
