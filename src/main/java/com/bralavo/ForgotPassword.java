package com.bralavo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.p.Encrypt;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Screen that asks for a user name and posts a password recovery request. On success it shows the
 * server's message and closes itself.
 */
public class ForgotPassword extends Activity {
	
	// Values for user name at the time of the recover attempt.
	private String userName;
	
	// UI references.
	private EditText userNameView;
	
	/**
	 * Holds the server message from the last request. It is written on the background thread and
	 * read in onPostExecute, which runs after doInBackground returns.
	 */
	String message = "";
	
	/**
	 * Keep track of the user recover task so that only one runs at a time.
	 */
	private UserRecoverPasswordTask userRecoverPasswordTask = null;
	
	public static final String RECOVER_PASSWORD_URL = UrlConstant.MAIN_URL + "/api/account/recoverPassword";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The action bar feature must be requested before setContentView, because the window
		// rejects feature requests once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_forgot_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		userNameView = (EditText) findViewById(R.id.username);
		userNameView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the custom IME action and IME_NULL (a hardware Enter) start the
						// recovery.
						if (id == R.id.edt_recover
								|| id == EditorInfo.IME_NULL) {
							recoverPassword();
							return true;
						}
						return false;
					}
				});
		
		findViewById(R.id.recover_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						recoverPassword();
					}
				});
	}
	/**
	 * Attempts to recover the account specified by the recover form. If the
	 * user name is missing, the error is presented and no actual recover
	 * attempt is made.
	 */
	public void recoverPassword() {
		// A request is already running. This guard is cleared again in onPostExecute or
		// onCancelled.
		if (userRecoverPasswordTask != null) {
			return;
		}

		// Reset errors.
		userNameView.setError(null);

		// Store values at the time of the recover attempt.
		userName = userNameView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check that a user name was entered.
		if (TextUtils.isEmpty(userName)) {
			userNameView.setError(getString(R.string.error_field_required));
			focusView = userNameView;
			cancel = true;
		} 

		// Empty input shows an inline error and moves focus to the field instead of sending
		// anything.
		if (cancel) {
			focusView.requestFocus();
		} else {
			// A new task is created for each attempt, because an AsyncTask can be executed only
			// once.
			userRecoverPasswordTask = new UserRecoverPasswordTask();
			userRecoverPasswordTask.execute((Void) null);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Represents an asynchronous task used to recover the user's password.
	 */
	public class UserRecoverPasswordTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so the user can close it, but closing it does not cancel
			// the task.
			pDialog = new ProgressDialog(ForgotPassword.this);
            pDialog.setMessage("Recovering lost password...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
		}

		/**
		 * The request is wrapped twice. The user name JSON is encrypted with a key derived from a
		 * fresh salt and IV, then those values and the ciphertext are encrypted again with a
		 * second key. The reply is unwrapped in the reverse order.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// attempt to recover the password
			Boolean b = null;
			
			try {
				
				// Encrypt data from function
				String encryptedF = "";
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("UserName", userName);
				JSONObject jsonEncF = new JSONObject(mapEncF);
				byte[] iv = Encrypt.generateIv();
		        byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("YOUR_DATA_KEY_PASSWORD", salt);
				encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				
				// The IV and salt travel Base64-encoded in the outer layer so the receiver can
				// derive the same inner key.
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				
				SecretKey secret2 = Encrypt.getSecretKey2("YOUR_TRANSPORT_KEY_PASSWORD");
				
				// Encrypt Iv, salt EncryptedData
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = "";
				
				encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				
				// Post params or values 
				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(RECOVER_PASSWORD_URL, encryptedS, "");
				
				//Decrypt data from web
				String stDecryptedF = "";
				String stDecryptedS = "";
				HashMap<String, String> stConvertToMap;
				String stWBDecryptedS = "";
				String stDecIv = "";
				String stDecSalt = "";
				
				// The outer layer is opened with secret2 first, which yields the inner ciphertext
				// together with its own IV and salt.
				stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				stWBDecryptedS = stConvertToMap.get("encryptedData");
				stDecIv = stConvertToMap.get("iv");
				stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				// The reply carries its own salt, so the inner key is derived again instead of
				// reusing secret.
				SecretKey secret2Decr = Encrypt.getSecretKey("YOUR_DATA_KEY_PASSWORD", bSaltDescr);

				stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				
				JSONObject json = new JSONObject(stDecryptedS);	
				
				// getString coerces values, so both a JSON boolean true and the string "true"
				// match here.
				if ("true".equals(json.getString("success"))) {
					message = json.getString("message");
					b = true;
					
							
				} else {
					message = json.getString("message");
					b = false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				message = null;
				b = false;
			}
			
			return b;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The guard is cleared before the result is shown, so a new attempt can start while
			// the screen stays open.
			pDialog.dismiss();
			userRecoverPasswordTask = null;
			if (success) {
				
				Toast toast = Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ForgotPassword.this.finish();

			} else {
				
				// A false result keeps the screen open and flags the user name field; with no reply,
				// the connection.
				userNameView.setError(message == null ? "Please check your internet connection." : getString(R.string.error_incorrect_username));
				userNameView.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			userRecoverPasswordTask = null;
		}
	}
	
}
