/*
 * Collects and checks a contact form (surname, given name, country, phone, two emails and a
 * heard-from source), then sends it, encrypted, to the contact update endpoint. onResume fills the
 * form from the shared First.asdconinf record, and the two spinner listeners keep country and
 * heardFrom current. The confirm button runs validateFields, slides the form away, and only then
 * starts AsyncTaskUpdateContactAppTmp. The task reads the values that validateFields stored in the
 * instance fields, so validation must run first. On a successful reply the task copies those
 * values back into First.asdconinf and returns to DownloadNoAccFirst; on failure the form is shown
 * again with an alert.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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

public class DownloadNoAccSecond extends Activity {
	
	
	public static final String DOB_TEXT = "Select";
	/**
	 * Spinner label that counts as no country chosen; it is compared, ignoring case and
	 * surrounding spaces, with the selected country.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	/**
	 * Static so the listener and task inner classes reach the same form container; it is hidden
	 * when the slide ends and shown again when an update fails.
	 */
	public static ScrollView scConInfo;
	private EditText txtSurName;
	private EditText txtGivenName;
	private EditText txtPhoneNo;
	private EditText txtPrimaryEmail;
	private EditText txtSecondaryEmail;
	private Button btnConfirm;
	private TextView txtCountry;
	private Spinner spnCountry;
	private TextView txtHeardFrom;
	private Spinner spnHeardFrom;
	private TextView txtTitle;
	
	// CONST FIELDS CONTACT INFO
	public static final String REG_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";
	/**
	 * Keys of the inner JSON object built in doInBackground; each carries the stored field of the
	 * same meaning, and ReferenceNo carries First.asdconinf's temporary reference.
	 */
	public static final String CONT_SURNAME_PARAM = "SurName";
	public static final String CONT_GIVENNAME_PARAM = "GivenName";
	public static final String CONT_COUNTRY_PARAM = "Country";
	public static final String CONT_PHONE_NO_PARAM = "PhoneNo";
	public static final String CONT_PRIMARY_EMAIL_PARAM = "PrimaryEmail";
	public static final String CONT_SECOND_EMAIL_PARAM = "SecondEmail";
	public static final String CONT_HEARD_FROM_PARAM = "HeardFrom";
	public static final String UPDATE_CONT_REF_NO_PARAM = "ReferenceNo";
	public static final String UPDATE_CONTACT_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/updateContactClient";
	
	//STORE VARIABLE
	private String surName;
	/**
	 * These fields are written by validateFields (country and heardFrom by the spinner listeners),
	 * read by the background task, and copied into First.asdconinf only after a successful reply.
	 */
	private String givenName;
	private String country;
	private String phoneNo;
	private String primaryEmail;
	private String secondaryEmail;
	private String heardFrom;
	
	private ArrayAdapter<CharSequence> adapter_spn_country;
	private ArrayAdapter<CharSequence> adapter_spn_heard_from;
	/**
	 * Loaded once in onCreate; its duration and listener are set again on each confirm click
	 * before it starts.
	 */
	private Animation mSlideTopDownAnim;
	private Animation.AnimationListener animListener;
	private InputMethodManager ipmm;
	Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before setContentView, or requestFeature
		// throws; getActionBar() depends on it to show the up arrow handled in
		// onOptionsItemSelected.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_conf_contact_infor);
		
		ipmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		scConInfo = (ScrollView) findViewById(R.id.sc_conf_info);
		txtTitle = (TextView) findViewById(R.id.tv_conf_cont_info_Title);
		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		txtPhoneNo = (EditText) findViewById(R.id.txt_phone_number);
		txtPrimaryEmail = (EditText) findViewById(R.id.txt_primary_email);
		txtSecondaryEmail = (EditText) findViewById(R.id.txt_secondary_email);
		btnConfirm = (Button) findViewById(R.id.btn_reconfirm_cont);
		
		txtCountry = (TextView) findViewById(R.id.txt_country);
		spnCountry = (Spinner) findViewById(R.id.spn_country);
		
		txtHeardFrom = (TextView) findViewById(R.id.txt_heard_from);
		spnHeardFrom = (Spinner) findViewById(R.id.spn_heardFrom);
		
		txtTitle.setText("Fill Contact Info");
		
		adapter_spn_country = ArrayAdapter.createFromResource(this,
				R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_country
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapter_spn_country);
		spnCountry.setOnItemSelectedListener(new CountrySpinner());
		
		adapter_spn_heard_from = ArrayAdapter.createFromResource(this,
				R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
		adapter_spn_heard_from
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnHeardFrom.setAdapter(adapter_spn_heard_from);
		spnHeardFrom.setOnItemSelectedListener(new HeardFromSpinner());
		
		mSlideTopDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_bottom_down);
				
		btnConfirm.setOnClickListener(new BtnConfirmOnClickListener());
	}
	
	public class BtnConfirmOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// A failed check does nothing more here, because validateFields has already marked and
			// focused the first bad field.
			if(validateFields()) {
				// The keyboard is hidden only while an input method is attached, using the window
				// token of the focused view.
				if(ipmm.isAcceptingText()) {
					ipmm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The form slides away and is hidden at the end of the slide (a view already gone
				// runs no animation). The request starts only in onAnimationEnd, so the network
				// call follows the 600 ms slide.
				animListener = new AnimationListener() {
				
					@Override
					public void onAnimationStart(Animation animation) {
					}
								
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
								
					@Override
					public void onAnimationEnd(Animation animation) {
						scConInfo.setVisibility(View.GONE);
						new AsyncTaskUpdateContactAppTmp().execute();
					}
				};
				mSlideTopDownAnim.setDuration(600);
				mSlideTopDownAnim.setAnimationListener(animListener);
				scConInfo.startAnimation(mSlideTopDownAnim);				
			}
		}
	}
	
	public class CountrySpinner implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Stores the chosen label as country; any entry other than the "Select" label clears
			// the error that validateFields may have set on txtCountry.
			country = parent.getItemAtPosition(pos).toString();
			if(!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim()))
			{
				txtCountry.setError(null);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	public class HeardFromSpinner implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// No label is treated as a non-choice here: any label that is not blank after trimming
			// counts as a choice and clears the error.
			heardFrom = parent.getItemAtPosition(pos).toString();
			if(!TextUtils.isEmpty(heardFrom.trim()))
			{
				txtHeardFrom.setError(null);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**
	 * Reads every text field into the stored fields, then checks them in a fixed order and stops
	 * at the first failure, which gets an error mark and focus; it returns true only when no check
	 * failed.
	 */
	public boolean validateFields() {
		// Only these four errors are reset here; the country and heard-from errors are cleared by
		// their spinner listeners.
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
		boolean cancel = false;
		View focusView = null;
		// A value of spaces alone fails as well, because trim() leaves it empty.
		if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true;
		} else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
			cancel = true;
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			cancel = true;
			toast = Toast.makeText(this,
					"The country field is required", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (TextUtils.isEmpty(phoneNo)) {
			txtPhoneNo.setError(getString(R.string.error_field_required));
			focusView = txtPhoneNo;
			cancel = true;
		} else if (TextUtils.isEmpty(primaryEmail)) {
			txtPrimaryEmail.setError(getString(R.string.error_field_required));
			focusView = txtPrimaryEmail;
			cancel = true;
		} else if(!pte.matcher(primaryEmail).find()) {
			txtPrimaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtPrimaryEmail;
			cancel = true;
		} else if(TextUtils.isEmpty(secondaryEmail.trim()) && secondaryEmail.trim().length() == 0) {
			if(TextUtils.isEmpty(heardFrom.trim())) {
				txtHeardFrom.setError(getString(R.string.error_field_required));
				focusView = txtHeardFrom;
				cancel = true;
				toast = Toast.makeText(this,
						"The heard from field is required", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if(!pte.matcher(secondaryEmail).find()) {
			txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtSecondaryEmail;
			cancel = true;
		}
		
		// focusView is non-null whenever cancel is true, since every branch that sets cancel also
		// sets it.
		if (cancel) {
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen and opens the one named by First.asdconinf's mode
		// string: "multiapply" opens MultiApplyNoAcc, "multistatus" opens MultiStatusNoAcc, and
		// any other value opens ConfirmBeforePaymentNoAcc.
		case android.R.id.home:
			finish();
			if ("multiapply".equals(First.asdconinf.getStTmpMultiStatusNapply()))
				startActivity(new Intent(this, MultiApplyNoAcc.class));
			else if ("multistatus".equals(First.asdconinf.getStTmpMultiStatusNapply()))
				startActivity(new Intent(this, MultiStatusNoAcc.class));
			else
				startActivity(new Intent(this, ConfirmBeforePaymentNoAcc.class));
			break;
		}
		// Returns true for every item, so no item reaches the superclass handler.
		return true;
	}

	@Override
	protected void onResume() {
		// Refills the form from First.asdconinf each time the screen comes back to the front, so
		// any text typed before leaving is replaced by the stored values.
		super.onResume();
		
		txtSurName.setText(First.asdconinf.getStCfSurname());
		txtGivenName.setText(First.asdconinf.getStCfGivenName());
		txtPhoneNo.setText(First.asdconinf.getStCfPhoneNo());
		txtPrimaryEmail.setText(First.asdconinf.getStCfPEmail());
		txtSecondaryEmail.setText(First.asdconinf.getStCfSEmail());
		
		int i=0;
		// Compares every entry with the stored country and does not stop at a match, so with
		// duplicate entries the last one is selected; with no match the spinner keeps its current
		// position.
		while (i <  adapter_spn_country.getCount()) {
			if (adapter_spn_country.getItem(i).equals(First.asdconinf.getStCfCountryOfBirth())) {
				spnCountry.setSelection(i);
			}
			i++;
		}
		
		int j = 0;
		// Same search for the stored heard-from value.
		while (j < adapter_spn_heard_from.getCount()) {
			if (adapter_spn_heard_from.getItem(j).equals(First.asdconinf.getStCfHeardFrom())) {
				spnHeardFrom.setSelection(j);
			}
			j++;
		}
	}
	
	/**
	 * Runs one encrypted update request off the UI thread; doInBackground returns true only when
	 * the decrypted reply has success set to true.
	 */
	public class AsyncTaskUpdateContactAppTmp extends AsyncTask<String, String, Boolean>
	{
		/**
		 * Set only when WebService's static timeout flag is raised after an exception; in
		 * onPostExecute it selects the network message instead of the generic one.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		ProgressDialog pDialog;
		private WebService service;
		private AlertSms alertSms = new AlertSms();
		@Override
		protected Boolean doInBackground(String... args) {
			Boolean b;
			try {
				service = new WebService();
				// The inner payload holds the reference number plus the values captured by
				// validateFields, keyed by the constants above.
				HashMap<String, String> mapParamsContact = new HashMap<String, String>();
				mapParamsContact.put(UPDATE_CONT_REF_NO_PARAM,
						First.asdconinf.getStTmpRef());
				mapParamsContact.put(CONT_SURNAME_PARAM,
						surName);
				mapParamsContact.put(CONT_GIVENNAME_PARAM,
						givenName);
				mapParamsContact.put(CONT_COUNTRY_PARAM,
						country);
				mapParamsContact.put(CONT_PHONE_NO_PARAM,
						phoneNo);
				mapParamsContact.put(CONT_PRIMARY_EMAIL_PARAM,
						primaryEmail);
				mapParamsContact.put(CONT_SECOND_EMAIL_PARAM,
						secondaryEmail);
				mapParamsContact.put(CONT_HEARD_FROM_PARAM,
						heardFrom);
				JSONObject jsonEncF = new JSONObject(mapParamsContact);
				
				// Two layers: the JSON is encrypted with a key built from a password, a fresh salt
				// and an IV; then IV, salt and ciphertext are Base64-encoded and wrapped in a
				// second JSON object, which is encrypted as a whole with a second key.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				
				SecretKey secret = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				
				SecretKey secret2 = Encrypt.getSecretKey2("SECOND_KEY_PASSWORD_PLACEHOLDER");
			
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				
				// The reply is unwrapped in reverse order: first the outer layer with the second
				// key, then the inner layer with a key rebuilt from the reply's own salt and IV;
				// any exception along the way lands in the catch and yields false.
				String msg = service.executeHttpPostEncrypt(
						UPDATE_CONTACT_APPTMP_URL, encryptedS, "");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				
				SecretKey secret2Decr = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				
				JSONObject json = new JSONObject(stDecryptedS);
				// getBoolean throws when the key is missing, which also ends in the catch with
				// false.
				if(json.getBoolean("success")) {
					// The stored record changes only after the server confirms, so a failed call
					// leaves First.asdconinf as it was.
					First.asdconinf.setStCfSurname(surName);
					First.asdconinf.setStCfGivenName(givenName);
					First.asdconinf.setStCfCountryOfBirth(country);
					First.asdconinf.setStCfPhoneNo(phoneNo);
					First.asdconinf.setStCfPEmail(primaryEmail);
					First.asdconinf.setStCfSEmail(secondaryEmail);
					First.asdconinf.setStCfHeardFrom(heardFrom);
					
					Intent intent_to_contact = new Intent(
							DownloadNoAccSecond.this,
							DownloadNoAccFirst.class);
					// The flags ask Android to return to an existing DownloadNoAccFirst and close
					// what sits above it, instead of stacking a new copy.
					intent_to_contact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_to_contact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent_to_contact.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent_to_contact);
					
					b = true;
				} else {
					b = false;
				}
				
			} catch (Exception ex) {
				// Only a socket timeout sets its own message. Other failures show a general one.
				if(WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, updating failed to reach e-visa servers. Please check your network connection or try again later.";
				}
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts and dismissed first in
			// onPostExecute, whatever the outcome.
			pDialog = new ProgressDialog(DownloadNoAccSecond.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			// On success, finish() closes this screen after the toast; the move to
			// DownloadNoAccFirst was already started in doInBackground.
			if(result)
			{
				Toast.makeText(DownloadNoAccSecond.this.getApplicationContext(),
						"Data update successful.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// The end of the slide hid the form, so a failure must show it again before the
				// alert, letting the user edit it and retry.
				scConInfo.setVisibility(View.VISIBLE);
				alertSms.ShowAlertSms(DownloadNoAccSecond.this, "Message:", CHECK_INTERNET_TIME_OUT ? stCheckInternetMessageError
						: "Error of updating data!", "OK", null, true, false);
			}
		}
		
	}

}
