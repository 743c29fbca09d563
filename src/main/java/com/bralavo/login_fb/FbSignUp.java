/*
 * A sign-up screen that collects name, phone, country, emails, referral source, username and
 * password, checks them, and registers the account with the server. The continue button or the
 * keyboard action on the confirm-password field runs attempCreateNewAcc2. That method copies the
 * fields into member strings, validates them in a fixed order, then starts UserCreateNewAccTask.
 * The task reads those strings on a background thread, sends them as a two-layer encrypted
 * request, unwraps the two-layer reply and leaves its message in smsJsonSuccess for onPostExecute
 * and backToLogin. showProgress swaps the form for a status view while the request runs, and
 * onResume refills fields from the object returned by prefill.
 */
package com.bralavo.login_fb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class FbSignUp extends Activity {
	EditText surName, givenName, Phone, Email, sEmail;
	Spinner country, heardFrom;
	private ArrayAdapter<CharSequence> adapter_country, adapter_heardFrom;
	TextView tvCountry;
	private EditText username, password, conf_pass;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	/**
	 * Set on the UI thread by attempCreateNewAcc2 just before the task starts and read by
	 * doInBackground, so they must be assigned before execute is called.
	 */
	private String UserName, Password, ConfirmPassword;
	String jsonReturnSuccess;
	private String strSurName, strGivenName,strSecondEmail, strPrimaryEmail, strCountry, strHeardFrom, strPhone;

	/**
	 * Written by the background task, either as the server's message or as a fixed failure text,
	 * and read afterwards by onPostExecute and backToLogin.
	 */
	private String smsJsonSuccess;
	private SimpleFacebook mSimpleFacebook;
	private EasyTracker easyTracker;
	public static final String RE_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";
	public static final String LOGIN_URL = UrlConstant.MAIN_URL + "/api/account/login";
	public static final String Register_URL = UrlConstant.MAIN_URL + "/api/account/register";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, because Android rejects window features
		// requested after content is added.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Inflate the view from a predefined XML layout
		setContentView(R.layout.activity_fb_login);

		easyTracker = EasyTracker.getInstance(this);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Access widgets through the view's .findViewById() method
		surName = (EditText) findViewById(R.id.edit_cna2_surName);
		givenName = (EditText) findViewById(R.id.edit_cna2_givenName);
		country = (Spinner) findViewById(R.id.spn_country);
		Phone = (EditText) findViewById(R.id.edit_cna2_phone);
		Email = (EditText) findViewById(R.id.edit_cna2_primary_email);
		sEmail = (EditText) findViewById(R.id.edit_cna2_secondary_email);
		heardFrom = (Spinner) findViewById(R.id.spn_heard_from);
		tvCountry = (TextView) findViewById(R.id.tv_country);

		username = (EditText) findViewById(R.id.edit_cna_user);
		password = (EditText) findViewById(R.id.edit_cna_pass);
		conf_pass = (EditText) findViewById(R.id.edit_cna_retype_pass);
		mLoginFormView = findViewById(R.id.login_fb_form);
		mLoginStatusView = findViewById(R.id.login_fb_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_fb_status_message);

		adapter_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont,
				android.R.layout.simple_spinner_item);
		adapter_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		country.setAdapter(adapter_country);

		adapter_heardFrom = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from,
				android.R.layout.simple_spinner_item);
		adapter_heardFrom.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		heardFrom.setAdapter(adapter_heardFrom);
		// Submit the form from the keyboard action of the last field
		conf_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Accepts the layout's custom action id or IME_NULL (a hardware Enter). Returning
				// false leaves the event unconsumed, so default editor handling still runs.
				if (id == R.id.enter_count || id == EditorInfo.IME_NULL) {
					attempCreateNewAcc2();
				}

				return false;
			}
		});

		findViewById(R.id.btn_cna2_cont).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attempCreateNewAcc2();

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Starts the asynchronous logout and then closes the screen right away, without
			// waiting for the listener.
			logOutFacebook();
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// attemp button continue
	protected void attempCreateNewAcc2() {
		strSurName = surName.getText().toString().trim();
		strGivenName = givenName.getText().toString().trim();
		strSecondEmail = sEmail.getText().toString().trim();
		strPrimaryEmail = Email.getText().toString();
		// The spinner's selected entry text from the resource array; it is compared as literal
		// text below.
		strCountry = country.getSelectedItem().toString();
		strHeardFrom = heardFrom.getSelectedItem().toString();
		strPhone = Phone.getText().toString();

		UserName = username.getText().toString();
		Password = password.getText().toString();
		ConfirmPassword = conf_pass.getText().toString();
		// Errors from an earlier attempt are cleared first, so only the field failing this time
		// shows a message.
		username.setError(null);
		password.setError(null);
		conf_pass.setError(null);

		// check email
		Pattern patternEmail = Pattern.compile(RE_MAIL);
		Matcher matchStPEmail = patternEmail.matcher(strPrimaryEmail);
		boolean bMStPEmail = matchStPEmail.find();

		surName.setError(null);
		givenName.setError(null);
		Phone.setError(null);
		tvCountry.setError(null);
		sEmail.setError(null);
		Email.setError(null);

		// The else-if chain stops at the first failing check, so only one field is flagged per
		// attempt. For example, an empty surname together with a 5-character password flags just
		// the surname.
		boolean cancel = false;
		View focusView = null;
		if (TextUtils.isEmpty(strSurName) || strSurName.trim().length() <= 0) {
			surName.setError(getString(R.string.error_field));
			focusView = surName;
			cancel = true;
		} else if (TextUtils.isEmpty(strGivenName) || strGivenName.trim().length() <= 0) {
			givenName.setError(getString(R.string.error_field));
			focusView = givenName;
			cancel = true;

		} else if (TextUtils.isEmpty(strPhone)) {
			Phone.setError(getString(R.string.error_field));
			focusView = Phone;
			cancel = true;
		} else if (strCountry.equals("Select")) {
			Toast.makeText(getBaseContext(), "Please choose your country", Toast.LENGTH_SHORT).show();
			tvCountry.setError(getString(R.string.error_field));
			focusView = country;
			cancel = true;
		} else if (TextUtils.isEmpty(strPrimaryEmail)) {
			Email.setError(getString(R.string.error_field));
			focusView = Email;
			cancel = true;
		} else if (!bMStPEmail) {
			Email.setError(getString(R.string.error_invalid_email));
			focusView = Email;
			cancel = true;

		} else if (!(TextUtils.isEmpty(strSecondEmail.trim()) || strSecondEmail.trim().length() <= 0)
				&& !(patternEmail.matcher(strSecondEmail).find())) {
			sEmail.setError(getString(R.string.error_invalid_email));
			focusView = sEmail;
			cancel = true;

		} else if (TextUtils.isEmpty(UserName) || UserName.trim().length() <= 0) {
			username.setError(getString(R.string.error_field));
			focusView = username;
			cancel = true;
		} else if (TextUtils.isEmpty(Password)) {
			password.setError(getString(R.string.error_field));
			focusView = password;
			cancel = true;
		} else if (Password.length() < 6) {
			password.setError(getString(R.string.error_pass_short));
			focusView = password;
			cancel = true;
		} else if (TextUtils.isEmpty(ConfirmPassword)) {
			conf_pass.setError(getString(R.string.error_field));
			focusView = conf_pass;
			cancel = true;
		} else if (!Password.equals(ConfirmPassword)) {
			conf_pass.setError(getString(R.string.error_confirm_pass));
			focusView = conf_pass;
			cancel = true;
		}

		// Every branch that sets cancel also sets focusView, so focusView is not null here.
		if (cancel) {
			focusView.requestFocus();
		} else {
			showProgress(true);
			// The single null argument is never read, because doInBackground takes all its input
			// from the member fields.
			new UserCreateNewAccTask().execute((String) null);
		}
	}

	/**
	 * Refills the form from the stored values (prefill) each time the screen resumes,
	 * replacing what was typed before a pause. The username is prefilled from getStCfSurname.
	 */
	protected void onResume() {
		super.onResume();
		final AppStoreDatas appStoreDatas = prefill();
		// A stored value that is null, empty or ends with "null" leaves the field blank; any other
		// value replaces the field text. The same rule is repeated for each of the four fields.
		if (appStoreDatas.getStTmpSurname() == null || "".equals(appStoreDatas.getStTmpSurname())
				|| appStoreDatas.getStTmpSurname().endsWith("null")
				|| "nullnull".equals(appStoreDatas.getStTmpSurname())) {
			surName.setText("");
		} else {
			surName.setText(appStoreDatas.getStTmpSurname());
		}

		if (appStoreDatas.getStTmpGivenName() == null || "".equals(appStoreDatas.getStTmpGivenName())
				|| appStoreDatas.getStTmpGivenName().endsWith("null")
				|| "nullnull".equals(appStoreDatas.getStTmpGivenName())) {
			givenName.setText("");
		} else {
			givenName.setText(appStoreDatas.getStTmpGivenName());
		}

		if (appStoreDatas.getStTmpPEmail() == null || "".equals(appStoreDatas.getStTmpPEmail())
				|| appStoreDatas.getStTmpPEmail().endsWith("null")
				|| "nullnull".equals(appStoreDatas.getStTmpPEmail())) {
			Email.setText("");
		} else {
			Email.setText(appStoreDatas.getStTmpPEmail());
		}

		if (appStoreDatas.getStCfSurname() == null || "".equals(appStoreDatas.getStCfSurname())
				|| appStoreDatas.getStCfSurname().endsWith("null")
				|| "nullnull".equals(appStoreDatas.getStCfSurname())) {
			username.setText("");
		} else {
			username.setText(appStoreDatas.getStCfSurname());
		}
	}

	/** Where the form's values come from: the Facebook profile that LoginFirst left on the application. */
	protected AppStoreDatas prefill() {
		// Casts the Application object, so the app's application class must be AppStoreDatas or a
		// subclass, or this throws ClassCastException.
		return (AppStoreDatas) getApplication();
	}

	/**
	 * Label for the sign-up analytics event sent in onPostExecute; it is protected so a subclass
	 * can report a different source.
	 */
	protected String signUpWith() {
		return "SignUpWithFB";
	}

	// Process create new account atfer confirm
	public class UserCreateNewAccTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Set only in the catch block, from the static WebService flags; when true, onPostExecute
		 * shows the connectivity alert instead of the normal result.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		
		AlertSms alertSms = new AlertSms();

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				// encrypt data
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("UserName", UserName);
				mapEncF.put("Email", strPrimaryEmail);
				mapEncF.put("Password", Password);
				mapEncF.put("ConfirmPassword", ConfirmPassword);
				mapEncF.put("SurName", strSurName);
				mapEncF.put("GivenName", strGivenName);
				mapEncF.put("Country", strCountry);
				mapEncF.put("PhoneNo", strPhone);
				mapEncF.put("PrimaryEmail", strPrimaryEmail);
				mapEncF.put("SecondEmail", (strSecondEmail == null) ? "" : strSecondEmail);
				mapEncF.put("HeardFrom", strHeardFrom);
				JSONObject jsonEncF = new JSONObject(mapEncF);

				// A fresh iv and salt are made for each request. The first key is derived from
				// that salt, and both values travel base64-encoded in the outer object with the
				// ciphertext.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("FIRST_KEY_PASSWORD_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());

				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				// Generate Second Secret Key
				SecretKey secret2 = Encrypt.getSecretKey2("SECOND_KEY_PASSWORD_PLACEHOLDER");

				// Put encrypt data into second json object
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);

				// The outer layer wraps the whole inner JSON with the second key; no iv or salt is
				// passed to this call.
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(Register_URL, encryptedS, "");

				// decrypt data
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
				// getString turns a JSON boolean true into "true", so either form is accepted.
				// Both branches keep the server's message for display.
				if ("true".equals(json.getString("success"))) {
					smsJsonSuccess = json.getString("message");
					b = true;
				} else {
					smsJsonSuccess = json.getString("message");
					b = false;
				}
			} catch (Exception e) {
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				// This check runs second, so when both WebService flags are set its message is the
				// one shown.
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
				smsJsonSuccess = "Sorry, the sign up failed. Please try again later.";
				b = false;
			}
			return b;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			showProgress(false);
			// In the connectivity case only the alert appears and no analytics event is sent.
			if(CHECK_INTERNET_TIME_OUT){
				alertSms.ShowAlertSms(FbSignUp.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
			}else{
				
				// The event is sent whether the server reported success or failure.
				easyTracker.send(MapBuilder.createEvent("APP_SIGN_UP",
						"ClickSignUp",
						signUpWith(), null).build());
				if (success) {
					backToLogin();
				} else {
					alertSms.ShowAlertSms(FbSignUp.this, "Message:", smsJsonSuccess, "OK", null, true, false);
				}
			}
			
		}
	}

	// method create animation
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and later, the progress view and the form cross-fade. The end listeners then
		// set their final visibility. The action bar hides while the progress shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			if (show) getActionBar().hide(); else getActionBar().show();

			// The view is made visible before it fades, so a view left GONE by an earlier call can
			// fade back in.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});
		} else {
			// Before API 13 the views switch at once, without animation.
			if (show) getActionBar().hide(); else getActionBar().show();
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	private void backToLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView tvTitle = new TextView(getApplicationContext());
		tvTitle.setText("Completed");
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
		tvTitle.setPadding(10, 10, 10, 10);
		builder.setCustomTitle(tvTitle);
		// Not cancelable, so the only way out is the button that opens LoginFirst.
		builder.setMessage(smsJsonSuccess).setCancelable(false)
				.setPositiveButton("Back to login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent_login = new Intent(FbSignUp.this, LoginFirst.class);
						// CLEAR_TOP removes activities stacked above an existing LoginFirst
						// instead of adding a second copy.
						intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent_login);
					}
				});
		AlertDialog showDialog = builder.create();
		showDialog.show();
		// The message view exists only after show(), so the text size is set after the dialog
		// appears.
		TextView tvCont = (TextView) showDialog.findViewById(android.R.id.message);
		tvCont.setTextSize(12);
	}
	
	// method log out
	private void logOutFacebook() {
		// Only a successful logout closes the screen from here; failures, progress and exceptions
		// are just logged.
		OnLogoutListener onLogOutListener = new OnLogoutListener() {

			@Override
			public void onFail(String reason) {
				Log.w("Onfail", "LogOUt failed");
			}

			@Override
			public void onThinking() {
				Log.w("OnThinking", "Thingking");
			}

			@Override
			public void onException(Throwable throwable) {
				Log.w("onException", "Exception :" + throwable.getMessage());
			}

			@Override
			public void onLogout() {
				finish();
			}

		};

		mSimpleFacebook.logout(onLogOutListener);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library can track this screen's
		// visible time.
		easyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		easyTracker.activityStop(this);
	}

}
