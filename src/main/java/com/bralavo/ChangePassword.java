/*
 * Collects the old, new and confirmation passwords, checks them on the device, and sends them to
 * the server in a background task that wraps the data in two layers of encryption.
 * userChangePasswordTask also acts as an in-flight guard: it is set when a task starts and cleared
 * in onPostExecute or onCancelled, so button presses during a request are ignored. The form values
 * are copied into fields before the task starts, and doInBackground reads those fields rather than
 * the views. On success the server's message is shown as a toast and the screen closes. Otherwise
 * the message appears in an alert.
 */
package com.bralavo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bralavo.p.Encrypt;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class ChangePassword extends Activity {

	/**
	 * The endpoint path is appended to the shared base URL from UrlConstant.
	 */
	public static final String CHANGE_PASSWORD_URL = UrlConstant.MAIN_URL
			+ "/api/account/ChangePassword";

	private UserChangePasswordTask userChangePasswordTask = null;
	/**
	 * Written on the UI thread in changePassword before execute, then read by the background
	 * thread.
	 */
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private EditText oldPasswordView;
	private EditText newPasswordView;
	private EditText confirmPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_change_password);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		oldPasswordView = (EditText) findViewById(R.id.old_password);
		newPasswordView = (EditText) findViewById(R.id.new_password);
		confirmPasswordView = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.change_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changePassword();

					}
				});
	}

	public void changePassword() {
		// A request is still running, so this press is dropped.
		if (userChangePasswordTask != null) {
			return;
		}

		// Reset errors.
		oldPasswordView.setError(null);
		newPasswordView.setError(null);
		confirmPasswordView.setError(null);

		// Store values at the time of the change attempt.
		oldPassword = oldPasswordView.getText().toString();
		newPassword = newPasswordView.getText().toString();
		confirmPassword = confirmPasswordView.getText().toString();

		// Each failing check overwrites focusView, so focus lands on the last bad field. E.g. an
		// empty old password plus a mismatched confirmation focuses the confirmation field.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(oldPassword)) {
			oldPasswordView.setError(getString(R.string.error_field_required));
			focusView = oldPasswordView;
			cancel = true;
		} else if (oldPassword.length() < 4) {
			oldPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = oldPasswordView;
			cancel = true;
		}

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(newPassword)) {
			newPasswordView.setError(getString(R.string.error_field_required));
			focusView = newPasswordView;
			cancel = true;
		} else if (newPassword.length() < 4) {
			newPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = newPasswordView;
			cancel = true;
		}

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(confirmPassword)) {
			confirmPasswordView
					.setError(getString(R.string.error_field_required));
			focusView = confirmPasswordView;
			cancel = true;
		} else if (confirmPassword.length() < 4) {
			confirmPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = confirmPasswordView;
			cancel = true;
		}
		// This runs even if the confirmation already failed above, and its error replaces the
		// earlier one on that field.
		if (!newPassword.equals(confirmPassword)) {
			confirmPasswordView
					.setError(getString(R.string.error_not_same_field));
			focusView = confirmPasswordView;
			cancel = true;
		}
		// Every branch that sets cancel also sets focusView, so it is non-null here.
		if (cancel) {
			// There was an error; don't attempt the change and focus the
			// last form field with an error.
			focusView.requestFocus();
		} else {
			// Kick off a background task to perform the password change.
			userChangePasswordTask = new UserChangePasswordTask();
			// The single null argument fills the Void parameter, which doInBackground ignores.
			userChangePasswordTask.execute((Void) null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Represents an asynchronous task used to change the user's password.
	 */
	public class UserChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set only in the catch block, from the WebService flags.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		private ProgressDialog pDialog;

		// Alert dialog to show message changing pass success and error.
		AlertSms alertSms = new AlertSms();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ChangePassword.this);
			pDialog.setMessage("Changing password...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;
			try {
				getApplicationContext().getSharedPreferences("MyPref", 0);

				// Inner layer: the three passwords go into a JSON object, which is encrypted with
				// a key derived from a fresh salt and a fresh iv.
				HashMap<String, String> mapEncF = new HashMap<String, String>();

				mapEncF.put("OldPassword", oldPassword);
				mapEncF.put("NewPassword", newPassword);
				mapEncF.put("ConfirmPassword", confirmPassword);
				JSONObject jsonEncF = new JSONObject(mapEncF);

				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PLACEHOLDER_SECRET_KEY",
						salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv,
						jsonEncF.toString());

				// 2. encrypt key and iv
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				SecretKey secret2 = Encrypt
						.getSecretKey2("PLACEHOLDER_SECRET_KEY_2");
				// creating Map
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");

				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2,
						jsonOb.toString());

				WebService service = new WebService();
				// Session cookies held by WebService go with the request.
				String cookies = WebService.getStCookies();
				String msg = service.executeHttpPostEncrypt(CHANGE_PASSWORD_URL,
						encryptedS, cookies);

				/* Start Decrypt */
				// 3. Decrypt key and iv
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);

				// 4. Decrypt fieldData
				// Convert String result to Map
				HashMap<String, String> stConvertToMap = Encrypt
						.convertToHashMap(stDecryptedF);

				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				// If the reply lacks iv or salt, decoding a null value throws and control moves to
				// the catch block.
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey(
						"PLACEHOLDER_SECRET_KEY", bSaltDescr);

				// 5. Now use para to decrypte data
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,
						bIvDecr, stWBDecryptedS);

				// 6. Now use decrypted content with fieldData
				JSONObject json = new JSONObject(stDecryptedS);

				// success is compared as the string "true". The message is kept in both cases for
				// display.
				if ("true".equals(json.getString("success"))) {
					stCheckInternetMessageError = json.getString("message");
					success = true;
				} else {
					stCheckInternetMessageError = json.getString("message");
				}

			} catch (Exception e) {
				// Any exception ends here with success still false. The message is replaced only
				// when a WebService flag is set, and otherwise keeps its earlier value.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				// Checked after the connection flag, so the timeout message wins when both flags
				// are set.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, changing password Failed to reach EVisa servers. Please check your network connection or try again later.";
				}

			}
			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			pDialog.dismiss();
			// Clearing the guard lets the user try again after either outcome.
			userChangePasswordTask = null;
			if (success) {
				Toast.makeText(ChangePassword.this, stCheckInternetMessageError,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (CHECK_INTERNET_TIME_OUT) {
					alertSms.ShowAlertSms(ChangePassword.this, "Message:",
							stCheckInternetMessageError, "OK", null, true,
							false);

				} else {
					alertSms.ShowAlertSms(ChangePassword.this, "Message:",
							stCheckInternetMessageError, "OK", null, true,
							false);

				}

			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the guard must also be cleared here.
			userChangePasswordTask = null;
		}
	}

}
