/*
 * Shows a contact form with surname, given name, country, phone, primary and secondary email and
 * heard-from, filled in onResume from the shared record CheckDetailsMultiStatus.apsdt. On confirm,
 * validateFields checks the fields in a fixed order and stops at the first failure. A valid form
 * is hidden and slid away, and when the animation ends AsyncTaskUpdateContactAppTmp sends the
 * values. The request wraps the fields in two encryption layers through Encrypt, posts them, and
 * unwraps the reply in reverse order. On success the values are written back to the shared records
 * and the activity finishes with RESULT_OK; on failure the form reappears with an alert.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class CheckEvisaStatus2 extends Activity {

	/**
	 * Keys of the JSON object built in doInBackground, one per form value plus the reference
	 * number.
	 */
	public static final String UPDATE_CONT_REF_NO_PARAM = "ReferenceNo";
	public static final String CONT_SURNAME_PARAM = "SurName";
	public static final String CONT_GIVENNAME_PARAM = "GivenName";
	public static final String CONT_COUNTRY_PARAM = "Country";
	public static final String CONT_PHONE_NO_PARAM = "PhoneNo";
	public static final String CONT_PRIMARY_EMAIL_PARAM = "PrimaryEmail";
	public static final String CONT_SECOND_EMAIL_PARAM = "SecondEmail";
	public static final String CONT_HEARD_FROM_PARAM = "HeardFrom";
	public static final String	UPDATE_CONTACT_APPTMP_URL	= UrlConstant.MAIN_URL + "/api/app/updateContactClient";
	private InputMethodManager ipmm;
	/**
	 * Form container; it is hidden while the request runs and shown again if the request fails.
	 */
	public static ScrollView scConInfo;
	private TextView txtTitle;
	private EditText  txtSurName;
	private EditText  txtGivenName;
	private EditText txtPhoneNo;
	private EditText txtPrimaryEmail;
	private EditText txtSecondaryEmail;
	
	private Button btnConfirm;
	private Spinner spnCountry;
	private Animation mSlideTopDownAnim;
	private Spinner spnHeardFrom;
	public static final String REG_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";
	/**
	 * Text fields are copied here by validateFields, while country and heardFrom hold the last
	 * item the spinner listeners reported; the background task reads all of them.
	 */
	private String surName, givenName, country, phoneNo, primaryEmail, secondaryEmail, heardFrom;
	private ArrayAdapter<CharSequence> adapter_spn_country;
	private TextView txtCountry;
	private TextView txtHeardFrom;
	private ArrayAdapter<CharSequence> adapter_spn_heard_from;
	/**
	 * A country equal to this, ignoring case and surrounding spaces, counts as no country chosen.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	public static final String DOB_TEXT = "Select";
	Toast toast;
	private Animation.AnimationListener animListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_conf_contact_infor);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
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
		
		adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapter_spn_country);
		// The listener keeps the country field current, and validateFields and the request read
		// that field.
		spnCountry.setOnItemSelectedListener(new CountrySpinner());
		
		adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
		adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnHeardFrom.setAdapter(adapter_spn_heard_from);
		spnHeardFrom.setOnItemSelectedListener(new HeardFromSpinner());
		
		// Loaded once and reused on every confirm; its duration and listener are set in the click
		// handler.
		mSlideTopDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_down);
		
		btnConfirm.setOnClickListener(new BtnConfirmOnClickListener());
	}
	/**
	 * Returns true only if every check passes; otherwise it marks the first failing field with an
	 * error, focuses it and returns false.
	 */
	public boolean validateFields() {
		boolean cancel = false;
		View focusView = null;
		// Reset errors.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		txtPhoneNo.setError(null);
		txtPrimaryEmail.setError(null);

		// Store values at the time of the submit attempt.
		surName = txtSurName.getText().toString();
    	givenName = txtGivenName.getText().toString();
    	phoneNo = txtPhoneNo.getText().toString();
    	primaryEmail = txtPrimaryEmail.getText().toString();
    	secondaryEmail = txtSecondaryEmail.getText().toString();
  
    	// Compiled on each call, then used for both email checks.
    	Pattern pte = Pattern.compile(REG_MAIL);

		// The trim check rejects input made only of spaces, such as "   ", which isEmpty alone
		// would accept.
		if (TextUtils.isEmpty(surName) || (surName.trim().length() == 0)) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true;
		} else if (TextUtils.isEmpty(givenName) || (givenName.trim().length() == 0)) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
			cancel = true;
		}else 	if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
    		txtCountry.setError(getString(R.string.error_field_required));
    		focusView = txtCountry;
    		cancel = true;
    		
    		toast = Toast.makeText(this, "The country field is required", Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
    	}
    	else if (TextUtils.isEmpty(phoneNo)) {
			txtPhoneNo.setError(getString(R.string.error_field_required));
			focusView = txtPhoneNo;
			cancel = true;
		}
		else if (TextUtils.isEmpty(primaryEmail)) {
			txtPrimaryEmail.setError(getString(R.string.error_field_required));
			focusView = txtPrimaryEmail;
			cancel = true;
		}
		else if (!pte.matcher(primaryEmail).find()) {
			txtPrimaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtPrimaryEmail;
			cancel = true;
		}
    	else  if(TextUtils.isEmpty(secondaryEmail.trim()) && (secondaryEmail.trim().length() == 0)){
    		// Secondary email is optional; only the heard-from choice is checked then.
    		if(TextUtils.isEmpty(heardFrom.trim())){
    	    	txtHeardFrom.setError(getString(R.string.error_field_required));
    			focusView = txtHeardFrom;
    			cancel = true;
    			
    			toast = Toast.makeText(this, "The heard from field is required", Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    	        toast.show();
    	    }
			} 
			else if( !pte.matcher(secondaryEmail).find()){
        	txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtSecondaryEmail;
			cancel = true;
    	}
		
		// Every branch that sets cancel also sets focusView, so it holds a view here.
		if (cancel) {
			// There was an error; don't submit and focus the first
			// form field with an error.
			focusView.requestFocus();
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation reports RESULT_CANCELED; every item returns true, handled or not.
		switch (item.getItemId()){
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
		}
		return true;
	}
	/**
	 * Runs validation, and only for a valid form hides the keyboard, hides the form and starts the
	 * slide.
	 */
	public class BtnConfirmOnClickListener implements Button.OnClickListener{

		@Override
		public void onClick(View v) {
			if(validateFields()){
				// The keyboard is hidden only if an input method is currently taking text.
				if(ipmm.isAcceptingText()){
					ipmm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				scConInfo.setVisibility(View.GONE);
				
				animListener = new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The request starts only once the slide ends, about 600 ms after the
						// click.
						new AsyncTaskUpdateContactAppTmp().execute();
					}
				};
				
				mSlideTopDownAnim.setDuration(600);
				mSlideTopDownAnim.setAnimationListener(animListener);
		
				scConInfo.startAnimation(mSlideTopDownAnim);
			}
		}
		
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network and crypto work in
	 * doInBackground; the result reports whether the server accepted the update.
	 */
	public class AsyncTaskUpdateContactAppTmp extends AsyncTask<String, String, Boolean>{
		ProgressDialog pDialog;
		/**
		 * Despite its name, it is set on a server-reported failure and on any exception, and it
		 * decides whether onPostExecute shows an alert.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private AlertSms alertSms = new AlertSms();
		
		private WebService service;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				service = new WebService();
				HashMap<String, String> mapParamsContact = new HashMap<String, String>();
				// The reference number comes from the shared CheckEvisaStatus.asdcvs record rather
				// than from the form.
				mapParamsContact.put(UPDATE_CONT_REF_NO_PARAM , CheckEvisaStatus.asdcvs.getStTmpRef());
				mapParamsContact.put(CONT_SURNAME_PARAM , surName);
				mapParamsContact.put(CONT_GIVENNAME_PARAM , givenName);
				mapParamsContact.put(CONT_COUNTRY_PARAM , country);
				mapParamsContact.put(CONT_PHONE_NO_PARAM , phoneNo);
				mapParamsContact.put(CONT_PRIMARY_EMAIL_PARAM , primaryEmail);
				mapParamsContact.put(CONT_SECOND_EMAIL_PARAM , secondaryEmail);
				mapParamsContact.put(CONT_HEARD_FROM_PARAM, heardFrom);

				// Inner layer: the fields as JSON, encrypted with a key derived from a passphrase
				// and a fresh salt, with a fresh IV.
				JSONObject jsonEncF = new JSONObject(mapParamsContact);
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				// IV and salt travel as Base64 beside the ciphertext, so the receiver can derive
				// the same key.
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");

				// The envelope of IV, salt, inner ciphertext and iteration tag is itself encrypted
				// with a second key that takes no salt.
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");

				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				String msg = service.executeHttpPostEncrypt(UPDATE_CONTACT_APPTMP_URL, encryptedS, "");

				// The reply is opened in reverse: the outer layer with the second key, then the
				// inner layer with the IV and salt found in the reply.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);

				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);

				// The inner key is derived again from the reply's own salt, since the reply
				// carries a different salt from the request.
				SecretKey secret2Decr = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);

				JSONObject json = new JSONObject(stDecryptedS);
				
				// getBoolean throws if "success" is missing, which sends control to the catch
				// block and its generic message.
				if(json.getBoolean("success")) {
					// Writing the confirmed values into the shared records makes them appear on
					// later screens and the next time onResume fills this form.
					CheckDetailsMultiStatus.apsdt.setStCfSurname(surName);
					CheckDetailsMultiStatus.apsdt.setStCfGivenName(givenName);
					CheckDetailsMultiStatus.apsdt.setStCfCountryOfBirth(country);
					CheckDetailsMultiStatus.apsdt.setStCfPhoneNo(phoneNo);
					CheckDetailsMultiStatus.apsdt.setStCfPEmail(primaryEmail);
					CheckDetailsMultiStatus.apsdt.setStCfSEmail(secondaryEmail);
					CheckDetailsMultiStatus.apsdt.setStCfHeardFrom(heardFrom);
					
					CheckEvisaStatus.asdcvs.setStCfPEmail(primaryEmail);
					
					result = true;
				}else{
					// A server-declared failure shows the server's own message.
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = json.getString("message");
					result = false;
				}
			} catch (Exception e) {
				CHECK_INTERNET_TIME_OUT = true;
				stCheckInternetMessageError = "Sorry, the contact could not be updated. Please try again.";
				// WebService keeps a static timeout flag; when it is set, a network message
				// replaces the generic one.
				if(WebService.CHECK_SOCKET_TIME_OUT){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, updating failed to reach e-visa servers. Please check your network connection or try again later.";										
				}
				result = false;
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckEvisaStatus2.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only closes it; the task keeps running and onPostExecute still
			// follows.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			if(result){
				Toast.makeText(getApplicationContext(), "Data update successful.", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}else{
				// The form was hidden for the request; it comes back with the reason so the user can
				// try again.
				scConInfo.setVisibility(View.VISIBLE);
				// Every path that returns false sets this flag, so a failed request always shows
				// the alert.
				if(CHECK_INTERNET_TIME_OUT){
					alertSms.ShowAlertSms(CheckEvisaStatus2.this,"Message:",stCheckInternetMessageError,"OK",null,true,false);
				}
			
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return to the screen, each time overwriting the fields
		// with the stored values.
		txtSurName.setText(CheckDetailsMultiStatus.apsdt.getStCfSurname());
		txtGivenName.setText(CheckDetailsMultiStatus.apsdt.getStCfGivenName());
		txtPhoneNo.setText(CheckDetailsMultiStatus.apsdt.getStCfPhoneNo());
		txtPrimaryEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfPEmail());
		txtSecondaryEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfSEmail());
		
		// Selects the item equal to the stored country; there is no break, so the last match wins,
		// and with no match the selection stays as it was.
		for (int i = 0; i < adapter_spn_country.getCount(); i++) {
			CharSequence cs = adapter_spn_country.getItem(i);
			if(cs.equals(CheckDetailsMultiStatus.apsdt.getStCfCountryOfBirth())){
				spnCountry.setSelection(i);
			}
		}
		
		for (int i = 0; i < adapter_spn_heard_from.getCount(); i++) {
			CharSequence cs = adapter_spn_heard_from.getItem(i);
			if(cs.equals(CheckDetailsMultiStatus.apsdt.getStCfHeardFrom())){
				spnHeardFrom.setSelection(i);
			}
		}
		
	}
	/**
	 * Records the chosen country and clears the label's error once an item other than the "Select"
	 * text is chosen.
	 */
	public class CountrySpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			country = parent.getItemAtPosition(pos).toString();
			
			if(!(ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim()))){
				txtCountry.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	/**
	 * Records the chosen heard-from item and clears the label's error when the item is not blank.
	 */
	public class HeardFromSpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			heardFrom = parent.getItemAtPosition(pos).toString();
			
			if(!TextUtils.isEmpty(heardFrom.trim())){
				txtHeardFrom.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
}
