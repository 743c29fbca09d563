/*
 * Signs the user in through a Google+ connection, then logs them in to the app's own account
 * service using the Google account email. onCreate builds the GoogleApiClient and onStart connects
 * it. A failed connection is resolved through a sign-in intent, and onActivityResult retries the
 * connect. Once connected, getProfileInformation fills the name and email fields and runs
 * UserLoginTask, which posts a two-layer encrypted request and decrypts the reply. onPostExecute
 * then opens Existing for a known contact, hands the Google profile to GGSignUp for a new user, or
 * shows a message dialog, clearing the default account in most branches.
 */
package com.bralavo.login_google;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.bralavo.v3.Existing;
import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class GGLogin extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Replaced with a new AppStoreDatas on every onCreate; UserLoginTask writes the Google profile
	 * into it just before starting GGSignUp, and being public static it stays reachable after this
	 * activity finishes.
	 */
	public static AppStoreDatas apsGoogle;
	/**
	 * Endpoint for the encrypted POST sent by UserLoginTask.
	 */
	public static final String LOGIN_GOOGLE_URL = UrlConstant.MAIN_URL
			+ "/api/account/SocialConnect";
	/**
	 * Keys for user details
	 */
	public static final String PREF_GIVENNAME = "pref_givenname";
	public static final String PREF_SURNAME = "pref_surname";
	/**
	 * PREF_ID and PREF_USERNAME double as JSON field names: PREF_USERNAME keys the outgoing email,
	 * and both are read from the reply's model object.
	 */
	public static final String PREF_ID = "id";
	public static final String PREF_USERNAME = "UserName";
	public static final String PREF_COUNTRY = "pref_country";
	public static final String PREF_PHONE_NO = "pref_phone_no";
	public static final String PREF_PRIMARY_EMAIL = "pref_primary_email";
	public static final String PREF_SECONDARY_EMAIL = "pref_secondary_email";
	public static final String PREF_HEARD_FROM = "pref_heard_from";

	private View mLoginStatusView;

	/**
	 * Request code shared by startIntentSenderForResult in onConnectionFailed and the check in
	 * onActivityResult.
	 */
	static final private int RC_SIGN_IN = 0;

	private GoogleApiClient mGoogleApiClient;

    /**
     * Written on the background thread from the reply's "message" field and shown by showSms in
     * onPostExecute.
     */
    private String mMessageError ;

	/**
	 * Filled in getProfileInformation; they stay null when no current person is available, in
	 * which case a null email is what gets sent.
	 */
	private String givenName = null;
	private String familyName = null;
	private String stUsername = null;
	private String stEmail = null;
	private EasyTracker easyTracker;
	private String TAG_GOOGLE_PLUS = "GOOGLE+";

	/* Whether the EVisa login succeeded. */
	private boolean blogin = false;

	/* Whether a sign-in resolution intent is in progress. */
	private boolean mIntentInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView or Android throws; the action bar is
		// later hidden and shown by showProgress.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_progress_login);
		easyTracker = EasyTracker.getInstance(this);

		// Check Google Play services availability
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// The dialog appears only for recoverable errors; setup continues either way, and
		// connection problems then arrive through onConnectionFailed.
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0).show();
		}

		apsGoogle = new AppStoreDatas();
		// open login progress bar
		mLoginStatusView = findViewById(R.id.login_fb_status);

		// The client is only built here; connecting happens in onStart, so onConnected and
		// onConnectionFailed run after the activity is started.
		mGoogleApiClient = new GoogleApiClient.Builder(GGLogin.this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The progress view stays up for the whole flow and is hidden only at the end of
		// onPostExecute.
		showProgress(true);
	}

	/**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and up the status view is faded; it is made VISIBLE first so a fade-out can be
		// seen, and onAnimationEnd applies GONE only when hiding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			if (show) getActionBar().hide(); else getActionBar().show();
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// Older versions toggle visibility directly without animation.
			if (show) getActionBar().hide(); else getActionBar().show();
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/* Resolve the current ConnectionResult error if possible. */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The flag stops a second failure callback from launching another resolution while one is
		// already showing; failures with no resolution are not acted on here.
		if (!mIntentInProgress) {
			if (result.hasResolution()) {
				try {
					mIntentInProgress = true;
					startIntentSenderForResult(result.getResolution()
							.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Return to the
					// default
					// state and attempt to connect to get an updated
					// ConnectionResult.
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		/* Connect with Google API and start analytics tracking */
		mGoogleApiClient.connect();
		easyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		/* Disconnect from Google API and stop analytics tracking */
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		easyTracker.activityStop(this);
	}

	/*
	 * Call getProfileInformation when the connection with Google API is done
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Every successful connection, including one after a suspension, starts a new login task.
		getProfileInformation();

	}

	/*
	 * Get the User Info
	 */
	@SuppressWarnings("deprecation")
	private void getProfileInformation() {
		try {
			// When no profile is available the else branch still runs the task with whatever
			// stEmail holds; otherwise stUsername joins the names with no separator, e.g. "Smith"
			// and "Anna" give "SmithAnna".
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				familyName = currentPerson.getName().getFamilyName();
				givenName = currentPerson.getName().getGivenName();
				stUsername = familyName + givenName;
				// The email comes from the signed-in account, not from the profile.
				stEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

				/* login in to EVisa with user info from GGplus */
				new UserLoginTask().execute((Void) null);

			} else {
				/*
				 * no profile available, still attempt the login
				 */
				new UserLoginTask().execute((Void) null);
			}

		} catch (Exception e) {
			// Any exception while reading the profile is only printed, and no login task is
			// started.
			e.printStackTrace();
		}
	}

	/* When the connection is suspended, just connect again. */
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnecting leads back to onConnected, which starts the login again.
		mGoogleApiClient.connect();

	}

	/* Result of the Google sign-in resolution */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			// Only a cancel carrying no data closes the activity; any other result clears the flag
			// and reconnects unless a connect is already pending.
			if (requestCode == RC_SIGN_IN && responseCode == RESULT_CANCELED
					&& intent == null) {
				/* sign-in was canceled */
				finish();
			} else {
				/* Retry the connection */
				mIntentInProgress = false;
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}

	}

	/**
	 * Logs in to EVisa with the Google account email.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set only in the catch block; when true, onPostExecute shows the network message and
		 * ignores the returned value.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
        AlertSms alertSms  = new AlertSms();
		/**
		 * True when the reply's "model" is missing or JSON null, since isNull covers both cases.
		 */
		private boolean bNoContact = false;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Inner layer: the JSON {"UserName": email} is encrypted with a key made by
				// Encrypt.getSecretKey from a password and a new salt, plus a new iv.
				HashMap<String, String> mapEncF = new HashMap<String, String>();

				mapEncF.put(PREF_USERNAME, stEmail);

				JSONObject jsonEncF = new JSONObject(mapEncF);

				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey(
						"FIRST_KEY_PASSWORD_PLACEHOLDER", salt);

				/*
				 * encrypt the json text with the first key
				 */
				String encryptedF = Encrypt.encryptFirst(secret, iv,
						jsonEncF.toString());

				/* Encode iv and salt as Base64 */
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				// The iv and salt travel Base64-encoded beside the ciphertext so the receiver can
				// rebuild the inner key; Base64.DEFAULT may insert line breaks.
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				/* Encrypt the whole json with second key */
				SecretKey secret2 = Encrypt
						.getSecretKey2("SECOND_KEY_PASSWORD_PLACEHOLDER");

				// Outer layer: iv, salt, the inner ciphertext and a fixed "iteration" value go
				// into one JSON object, which is encrypted whole with secret2, a key built without
				// a salt.
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				/* Pass into the json for encryption */
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");

				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2,
						jsonOb.toString());

				WebService service = new WebService();
				// Blocking network call on the background thread; any failure here lands in the
				// catch block.
				String msg = service.executeHttpPostEncrypt(LOGIN_GOOGLE_URL,
						encryptedS, "");

				// The reply is unwrapped in reverse order: the outer layer is decrypted with
				// secret2; the inner key is rebuilt from the same password and the reply's own
				// salt, and it decrypts encryptedData with the reply's iv.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);

				HashMap<String, String> stConvertToMap = Encrypt
						.convertToHashMap(stDecryptedF);

				String stWBDecryptedS = stConvertToMap
						.get("encryptedData");

				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey(
						"FIRST_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,
						bIvDecr, stWBDecryptedS);

				JSONObject json = new JSONObject(stDecryptedS);
				// getBoolean throws if "success" is absent, which sends the task into the catch
				// path as a connection failure.
				blogin = json.getBoolean("success");
				bNoContact = json.isNull("model");

				// Four outcomes: success with model copies the contact and returns true; success
				// without model keeps the message and returns true; failure without model returns
				// false; failure with model keeps the message and returns false. E.g.
				// {"success":false,"model":null} returns false.
				if(blogin && !bNoContact)
				{
					// getString throws on any missing field, so a partial model also ends in the
					// catch path.
					JSONObject contact = json.getJSONObject("model");
					LoginFirst.apsContact.setStCfId(contact
						.getString(PREF_ID));
					LoginFirst.apsContact.setStCfUsername(contact
						.getString(PREF_USERNAME));
					LoginFirst.apsContact.setStCfSurname(contact
						.getString("SurName"));
					LoginFirst.apsContact.setStCfGivenName(contact
						.getString("GivenName"));
					LoginFirst.apsContact.setStCfCountryOfBirth(contact
						.getString("Country"));
					LoginFirst.apsContact.setStCfPhoneNo(contact
						.getString("PhoneNo"));
					LoginFirst.apsContact.setStCfPEmail(contact
						.getString("PrimaryEmail"));
					LoginFirst.apsContact.setStCfSEmail(contact
						.getString("SecondEmail"));
					LoginFirst.apsContact.setStCfHeardFrom(contact
						.getString("HeardFrom"));
					
				}else if(blogin && bNoContact)
				{
					mMessageError = json.getString("message");
				}else if(!blogin && bNoContact)
				{
					return false;
				}else
				{

					mMessageError = json.getString("message");
					return false;
				}
							


			} catch (Exception e) {
				// WebService's flags are checked in order, internet first and socket timeout
				// second; any other exception, parse errors included, still reports a connection
				// message.
				if(WebService.CHECK_INTERNET_CONNECTION)
				{
				  CHECK_INTERNET_TIME_OUT =  WebService.CHECK_INTERNET_CONNECTION;
				  stCheckInternetMessageError =  "Please check your internet connection.";
				}else if(WebService.CHECK_SOCKET_TIME_OUT)
				{
				   CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, login Failed to reach EVisa servers. Please check your network connection or try again later.";
				}else
				{
				   CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError =  "Please check your internet connection.";
				}
			}
			// Reached by both success branches and after the catch block.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The dialog's OK button finishes the activity, so a network failure ends this screen.
			if(CHECK_INTERNET_TIME_OUT)
			{
				showSms(stCheckInternetMessageError);
				if (mGoogleApiClient.isConnected()) {
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
				}
			}else{
				if (success) {
					// Clearing the default account after a successful login means the next Google
					// sign-in prompts for an account again.
					if (blogin && !bNoContact) {
						Intent intent_existing = new Intent(GGLogin.this,
								Existing.class);
						startActivity(intent_existing);
						finish();
						/* Disconnect from Google account */
						if (mGoogleApiClient.isConnected()) {
							Plus.AccountApi
									.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						}
						/* GA Track */
						easyTracker.send(MapBuilder.createSocial(TAG_GOOGLE_PLUS,
								"SignIn", "SignIn").build());
					}
					else if(blogin && bNoContact)
					{
						showSms(mMessageError);
						if (mGoogleApiClient.isConnected()) {
							Plus.AccountApi
									.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						}
					}
				} else {
					// Both false returns arrive with blogin false, so a failed reply that has a
					// model also goes to sign-up, and its message is not shown.
					if (!blogin) {
						/*
						 * pass the Google profile to the sign up screen
						 */

						GGLogin.apsGoogle.setStTmpSurname(familyName);
						GGLogin.apsGoogle.setStTmpGivenName(givenName);
						GGLogin.apsGoogle.setStTmpPEmail(stEmail);
						// The joined family-and-given name is stored through the surname setter.
						GGLogin.apsGoogle.setStCfSurname(stUsername);

						startActivity(new Intent(GGLogin.this, GGSignUp.class));
						finish();

						/* Disconnect from Google account */
						if (mGoogleApiClient.isConnected()) {
							Plus.AccountApi
									.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						}

						/* GA Track */
						easyTracker.send(MapBuilder.createSocial(TAG_GOOGLE_PLUS,
								"SignUp", "SignUp").build());
					}
				}
			}

			// Runs in every branch, even after finish has been called.
			showProgress(false);
		}


	}
	
	/**
	 * Custom dialog for alert users
	 * 
	 * @param message
	 */
	private void showSms(String message) {
		// Modal, non-cancelable alert with only an OK button; pressing it vibrates for 20 ms,
		// finishes the activity and dismisses the dialog.
		final Dialog dialog = new Dialog(GGLogin.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_alert_sms);
		dialog.setCancelable(false);
		TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
		TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
		Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
		Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);

		t.setText("Message");

		m.setText(message);
		dialog.show();
		cl.setVisibility(View.GONE);
		ok.setText("Ok");
		// Vibrating needs the VIBRATE permission in the manifest.
		final Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(20);
				finish();
				dialog.dismiss();
			}
		});
	}

	/* Back to previous activity */
	@Override
	public void onBackPressed() {
		// Clearing the default account on back means the next visit chooses an account afresh.
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
		super.onBackPressed();

	}

}
