/*
 * Starts every account path: a password login or a Facebook login runs UserLoginTask, while the
 * other buttons only open their screens. UserLoginTask builds a two-layer encrypted request, sends
 * it, unwraps the reply in reverse and, on success with a contact model, fills apsContact and
 * opens Existing. A Facebook login that fails carries the Facebook names and e-mail to FbSignUp.
 * userLoginTask is non-null while a request runs and is reset in onPostExecute.
 */
package com.bralavo.v3;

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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.ContactEvisaTeam;
import com.bralavo.Create_new_acc;
import com.bralavo.ForgotPassword;
import com.bralavo.R;
import com.bralavo.WebService;
import com.bralavo.check_status_no_acc.CheckEvisaStatus;
import com.bralavo.login_fb.FbSignUp;
import com.bralavo.login_google.GGLogin;
import com.bralavo.p.Encrypt;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * The account entry: log in with a user name and password, or with Google or Facebook, create an
 * account, recover a password, or go on without an account. The logged-in account's contact is kept
 * in apsContact.
 */
public class LoginFirst extends Activity {
	/**
	 * Static contact of the logged-in account, written by UserLoginTask and edited by First.
	 */
	public static AppStoreDatas apsContact = new AppStoreDatas();

	private EditText userNameView, passwordView;
	private String userName, password;
	/* The Facebook profile, for the sign up screen */
	private String familyName, givenName;
	/**
	 * Non-null while a login request is running; logIn returns at once in that state, so repeated
	 * taps start only one request.
	 */
	private UserLoginTask userLoginTask = null;
	private SimpleFacebook mSimpleFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_login_first);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		userNameView = (EditText) findViewById(R.id.edit_login_user);
		passwordView = (EditText) findViewById(R.id.edit_login_pass);
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// The keyboard's login action or an Enter key press on the password box triggers
				// the same login as the button.
				if (id == R.id.enter_login || id == EditorInfo.IME_NULL) {
					logIn(textView);
					return true;
				}
				return false;
			}
		});
	}

	public void logIn(View v) {
		if (userLoginTask != null) {
			return;
		}
		userNameView.setError(null);
		passwordView.setError(null);
		userName = userNameView.getText().toString();
		password = passwordView.getText().toString();

		View focusView = null;
		if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.error_field_required));
			focusView = passwordView;
		}
		// The user name is checked after the password, so when both are empty focus goes to the
		// user name box.
		if (TextUtils.isEmpty(userName)) {
			userNameView.setError(getString(R.string.error_field_required));
			focusView = userNameView;
		}
		if (focusView != null) {
			focusView.requestFocus();
		} else {
			userLoginTask = new UserLoginTask();
			// Task params are url, user name and password; a non-null password marks this as a
			// password login.
			userLoginTask.execute(FbSignUp.LOGIN_URL, userName, password);
		}
	}

	public void forgotPassword(View v) {
		startActivity(new Intent(this, ForgotPassword.class));
	}

	public void createAccount(View v) {
		startActivity(new Intent(this, Create_new_acc.class));
	}

	public void signInGoogle(View v) {
		startActivity(new Intent(this, GGLogin.class));
	}

	/* Logs in to Facebook, then to EVisa with the Facebook e-mail */
	public void signInFacebook(View v) {
		mSimpleFacebook.login(new OnLoginListener() {
			@Override
			public void onLogin() {
				mSimpleFacebook.getProfile(new OnProfileListener() {
					@Override
					public void onComplete(Profile profile) {
						// The names are kept in fields because the sign-up screen needs them after
						// the task ends.
						familyName = profile.getLastName();
						givenName = profile.getFirstName();
						userLoginTask = new UserLoginTask();
						// The null password makes the task send only the e-mail, to the social
						// login url.
						userLoginTask.execute(GGLogin.LOGIN_GOOGLE_URL, profile.getEmail(), null);
					}
				});
			}

			@Override
			public void onFail(String reason) {
				new AlertSms().ShowAlertSms(LoginFirst.this, "Message:", "Facebook login failed: " + reason, "OK", null, true, false);
			}
		});
	}

	public void applyNoAccount(View v) {
		startActivity(new Intent(this, com.bralavo.apply_no_acc.First.class));
	}

	public void checkStatus(View v) {
		startActivity(new Intent(this, CheckEvisaStatus.class));
	}

	public void contactTeam(View v) {
		startActivity(new Intent(this, ContactEvisaTeam.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs in to EVisa: with a user name and password, or (no password) with the e-mail of a social
	 * account through SocialConnect. params: url, user name, password.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Set only in the catch block; onPostExecute then shows stCheckInternetMessageError
		 * instead of the server's message.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private String mMessage;
		private String stEmail;
		private boolean bSocial;
		/**
		 * True when the reply's model is not null; login counts as complete only with success and
		 * a model.
		 */
		private boolean bContact = false;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginFirst.this);
			pDialog.setMessage("Logging in...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean blogin = false;
			stEmail = params[1];
			// A null third param means a social login, which sends no Password key.
			bSocial = params[2] == null;
			try {
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("UserName", params[1]);
				if (!bSocial) {
					mapEncF.put("Password", params[2]);
				}
				JSONObject jsonEncF = new JSONObject(mapEncF);

				// A fresh IV and salt for each request; the inner key comes from the first
				// passphrase and this salt.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());

				// Base64.DEFAULT wraps long output with line breaks; the server receives the IV
				// and salt in that form.
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				SecretKey secret2 = Encrypt.getSecretKey2("SECOND_KEY_PASSWORD_PLACEHOLDER");

				// The outer JSON carries the IV, salt and inner ciphertext together with an
				// iteration field, and is then encrypted with the second key.
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				WebService service = new WebService();
				// No session exists before login, so the cookie argument is empty.
				String msg = service.executeHttpPostEncrypt(params[0], encryptedS, "");

				// The reply is unwrapped in reverse order: the second key opens the outer layer,
				// then the inner key is derived again from the salt and IV the reply carries.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);

				JSONObject json = new JSONObject(stDecryptedS);
				blogin = json.getBoolean("success");
				// A missing or JSON-null model leaves bContact false, and apsContact is then left
				// as it was.
				bContact = !json.isNull("model");
				mMessage = json.getString("message");
				if (blogin && bContact) {
					JSONObject contact = json.getJSONObject("model");
					// getString throws when a key is missing, which goes to the catch and is
					// reported as a network problem.
					apsContact.setStCfId(contact.getString("id"));
					apsContact.setStCfUsername(contact.getString("UserName"));
					apsContact.setStCfSurname(contact.getString("SurName"));
					apsContact.setStCfGivenName(contact.getString("GivenName"));
					apsContact.setStCfCountryOfBirth(contact.getString("Country"));
					apsContact.setStCfPhoneNo(contact.getString("PhoneNo"));
					apsContact.setStCfPEmail(contact.getString("PrimaryEmail"));
					apsContact.setStCfSEmail(contact.getString("SecondEmail"));
					apsContact.setStCfHeardFrom(contact.getString("HeardFrom"));
				}
			} catch (Exception e) {
				// Any failure, including a malformed reply, takes this path; WebService's socket
				// timeout flag only picks which message is shown.
				CHECK_INTERNET_TIME_OUT = true;
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					stCheckInternetMessageError = "Sorry, login Failed to reach EVisa servers. Please check your network connection or try again later.";
				} else {
					stCheckInternetMessageError = "Please check your internet connection.";
				}
			}
			return blogin;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			pDialog.dismiss();
			// Reset before any branch so a later tap on login can start a new task.
			userLoginTask = null;
			AlertSms alertSms = new AlertSms();
			// Errors are checked first; success without a contact falls through to the server
			// message in the last branch.
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(LoginFirst.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			} else if (success && bContact) {
				startActivity(new Intent(LoginFirst.this, Existing.class));
			} else if (!success && bSocial) {
				/* pass the Facebook profile to the sign up screen */
				AppStoreDatas appStoreDatas = (AppStoreDatas) getApplication();
				appStoreDatas.setStTmpSurname(familyName);
				appStoreDatas.setStTmpGivenName(givenName);
				appStoreDatas.setStTmpPEmail(stEmail);
				// The names are joined with no space, e.g. "Doe" and "John" give "DoeJohn".
				appStoreDatas.setStCfSurname(familyName + givenName);
				startActivity(new Intent(LoginFirst.this, FbSignUp.class));
			} else {
				alertSms.ShowAlertSms(LoginFirst.this, "Message:", mMessage, "OK", null, true, false);
			}
		}
	}
}
