package com.bralavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.bralavo.login_fb.FbSignUp;
import com.bralavo.p.Encrypt;
import com.bralavo.v3.LoginFirst;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Step 2 of creating an account: the contact. The user name and passwords come from step 1
 * (Create_new_acc.apsCreateNewAcc); both go to the register endpoint.
 */
public class Create_new_acc2 extends Activity {
	EditText surName, givenName, Phone, Email, sEmail;
	Spinner country, heardFrom;
	private ArrayAdapter<CharSequence> adapter_country, adapter_heardFrom;
	TextView tvCountry;
	private String strSurName, strGivenName, strSecondEmail, strPrimaryEmail, strCountry, strHeardFrom, strPhone;
	private String smsJsonSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_create_new_acc2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		surName = (EditText) findViewById(R.id.edit_cna2_surName);
		givenName = (EditText) findViewById(R.id.edit_cna2_givenName);
		country = (Spinner) findViewById(R.id.spn_country);
		Phone = (EditText) findViewById(R.id.edit_cna2_phone);
		Email = (EditText) findViewById(R.id.edit_cna2_primary_email);
		sEmail = (EditText) findViewById(R.id.edit_cna2_secondary_email);
		heardFrom = (Spinner) findViewById(R.id.spn_heard_from);
		tvCountry = (TextView) findViewById(R.id.tv_country);

		adapter_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont,
				android.R.layout.simple_spinner_item);
		adapter_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		country.setAdapter(adapter_country);

		adapter_heardFrom = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from,
				android.R.layout.simple_spinner_item);
		adapter_heardFrom.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		heardFrom.setAdapter(adapter_heardFrom);

		findViewById(R.id.btn_cna2_cont).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attempCreateNewAcc2();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// attemp button create account
	protected void attempCreateNewAcc2() {
		strSurName = surName.getText().toString().trim();
		strGivenName = givenName.getText().toString().trim();
		strSecondEmail = sEmail.getText().toString().trim();
		strPrimaryEmail = Email.getText().toString();
		strCountry = country.getSelectedItem().toString();
		strHeardFrom = heardFrom.getSelectedItem().toString();
		strPhone = Phone.getText().toString();

		surName.setError(null);
		givenName.setError(null);
		Phone.setError(null);
		tvCountry.setError(null);
		Email.setError(null);
		sEmail.setError(null);

		Pattern patternEmail = Pattern.compile(FbSignUp.RE_MAIL);
		View focusView = null;
		if (TextUtils.isEmpty(strSurName)) {
			surName.setError(getString(R.string.error_field));
			focusView = surName;
		} else if (TextUtils.isEmpty(strGivenName)) {
			givenName.setError(getString(R.string.error_field));
			focusView = givenName;
		} else if (TextUtils.isEmpty(strPhone)) {
			Phone.setError(getString(R.string.error_field));
			focusView = Phone;
		} else if (strCountry.equals("Select")) {
			Toast.makeText(getBaseContext(), "Please choose your country", Toast.LENGTH_SHORT).show();
			tvCountry.setError(getString(R.string.error_field));
			focusView = country;
		} else if (TextUtils.isEmpty(strPrimaryEmail)) {
			Email.setError(getString(R.string.error_field));
			focusView = Email;
		} else if (!patternEmail.matcher(strPrimaryEmail).find()) {
			Email.setError(getString(R.string.error_invalid_email));
			focusView = Email;
		} else if (strSecondEmail.length() > 0 && !patternEmail.matcher(strSecondEmail).find()) {
			sEmail.setError(getString(R.string.error_invalid_email));
			focusView = sEmail;
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else {
			new UserCreateNewAccTask().execute((String) null);
		}
	}

	// Process create new account after confirm
	public class UserCreateNewAccTask extends AsyncTask<String, String, Boolean> {
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private ProgressDialog pDialog;
		AlertSms alertSms = new AlertSms();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Create_new_acc2.this);
			pDialog.setMessage("Creating your account...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				// encrypt data
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("UserName", Create_new_acc.apsCreateNewAcc.getStCfUsername());
				mapEncF.put("Email", strPrimaryEmail);
				mapEncF.put("Password", Create_new_acc.apsCreateNewAcc.getStCfPassword());
				mapEncF.put("ConfirmPassword", Create_new_acc.apsCreateNewAcc.getStCfConfirmPassword());
				mapEncF.put("SurName", strSurName);
				mapEncF.put("GivenName", strGivenName);
				mapEncF.put("Country", strCountry);
				mapEncF.put("PhoneNo", strPhone);
				mapEncF.put("PrimaryEmail", strPrimaryEmail);
				mapEncF.put("SecondEmail", strSecondEmail);
				mapEncF.put("HeardFrom", strHeardFrom);
				JSONObject jsonEncF = new JSONObject(mapEncF);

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

				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(FbSignUp.Register_URL, encryptedS, "");

				// decrypt data
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);

				JSONObject json = new JSONObject(stDecryptedS);
				smsJsonSuccess = json.getString("message");
				b = "true".equals(json.getString("success"));
			} catch (Exception e) {
				CHECK_INTERNET_TIME_OUT = true;
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else {
					stCheckInternetMessageError = "Please check your internet connection.";
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(Create_new_acc2.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			} else if (success) {
				backToLogin();
			} else {
				alertSms.ShowAlertSms(Create_new_acc2.this, "Message:", smsJsonSuccess, "OK", null, true, false);
			}
		}
	}

	/* The account is made: its only way on is back to log in */
	private void backToLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView tvTitle = new TextView(getApplicationContext());
		tvTitle.setText("Completed");
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
		tvTitle.setPadding(10, 10, 10, 10);
		builder.setCustomTitle(tvTitle);
		builder.setMessage(smsJsonSuccess).setCancelable(false)
				.setPositiveButton("Back to login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent_login = new Intent(Create_new_acc2.this, LoginFirst.class);
						intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent_login);
					}
				});
		builder.create().show();
	}
}
