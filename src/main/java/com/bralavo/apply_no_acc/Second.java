/*
 * Displays the contact details held in the shared First.asdconinf and lets the user edit them or
 * move on to Step1. The edit menu item packs the shown values into a bundle, also writing them
 * back to First.asdconinf, and starts EditUser for a result. onActivityResult hands the returned
 * intent to setBinder, which refreshes both the views and First.asdconinf using the same keys. The
 * home button and Back both open a warning dialog, and only its Ok button leaves this screen.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.R;

/**
 * Shows the entered contact information and continues to Step1.
 */
public class Second extends Activity {

	private TextView tvSurname;
	private TextView tvGivenName;
	private TextView tvCOB;
	private TextView tvPhoneNo;
	private TextView tvPEmail;
	private TextView tvSEmail;
	private TextView tvHeardFrom;

	/**
	 * Request code for EditUser. onActivityResult applies returned data only for this code and
	 * ignores resultCode.
	 */
	public final static int REQUEST_CODE_UPDATE_USER = 34;

	private Button btnContinue; // Done Button
	private TextView tv_first_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar feature is requested before setContentView, as Android requires for
		// window features.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_detail_contact_info);

		btnContinue = (Button) findViewById(R.id.btnFistContacInfoContinue);
		btnContinue.setVisibility(View.VISIBLE);

		tv_first_title = (TextView) findViewById(R.id.tv_first_title);

		// Declare TextViews
		tvSurname = (TextView) findViewById(R.id.tvSurname);
		tvGivenName = (TextView) findViewById(R.id.tvGivenName);
		tvCOB = (TextView) findViewById(R.id.tvCountryOB);
		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
		tvPEmail = (TextView) findViewById(R.id.tvPEmail);
		tvSEmail = (TextView) findViewById(R.id.tvSEmail);
		tvHeardFrom = (TextView) findViewById(R.id.tvHeardFrom);

		tv_first_title.setVisibility(View.GONE);
		// =================================Set text for each textView============================
		tvSurname.setText(First.asdconinf.getStCfSurname());
		tvGivenName.setText(First.asdconinf.getStCfGivenName());
		tvPhoneNo.setText(First.asdconinf.getStCfPhoneNo());
		tvCOB.setText(First.asdconinf.getStCfCountryOfBirth());
		tvPEmail.setText(First.asdconinf.getStCfPEmail());
		tvSEmail.setText(First.asdconinf.getStCfSEmail());
		tvHeardFrom.setText(First.asdconinf.getStCfHeardFrom());

		btnContinue.setOnClickListener(new ContinueOnClickListener());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_acc_cont_info, menu);
		return true;
	}

	public class ContinueOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Starts Step1 on top of this screen without finishing it, so returning from Step1
			// lands here again.
			Intent mainIntent = new Intent(Second.this, Step1.class);
			startActivity(mainIntent);
		}
	}

	// Warn that the entered data will be lost
	private void showSms() {

		// The dialog is non-cancelable, so touching outside it or pressing Back does not close it.
		// Only the Close or Ok buttons dismiss it.
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_alert_sms);
		dialog.setCancelable(false);

		TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);

		TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
		Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
		Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);

		t.setText(bold("Warning"));
		m.setText("Your data entered will be lost.");

		dialog.show();

		cl.setText(bold("Close"));
		ok.setText(bold("Ok"));

		final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Ok gives a 20 ms vibration before leaving; Close uses 15 ms and keeps the user on this
		// screen.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(20);
				dialog.dismiss();
				// Discard the entered data: cancel and close the screen
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		cl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(15);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Puts a bold span and an underline span over the whole string, from index 0 to its length, so
	 * the title and button labels share one style.
	 */
	public SpannableString bold(String s) {
		SpannableString spanString = new SpannableString(s);
		spanString
				.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(),
						0);
		spanString
				.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		// (start, end, intFlag)
		return spanString;
	}

	// Store the values of items are changed
	public Bundle getBundle() {

		// setBinder reads these same keys back from the returned bundle, so a key renamed here
		// must also be renamed there.
		Bundle bundle = new Bundle();
		bundle.putString("SurName", tvSurname.getText().toString());
		bundle.putString("GivenName", tvGivenName.getText().toString());
		bundle.putString("Country", tvCOB.getText().toString());
		bundle.putString("PhoneNo", tvPhoneNo.getText().toString());
		bundle.putString("PrimaryEmail", tvPEmail.getText().toString());
		bundle.putString("SecondEmail", tvSEmail.getText().toString());
		bundle.putString("HeardFrom", tvHeardFrom.getText().toString());

		// Set Value For Global Class(First.class)
		First.asdconinf.setStCfSurname(bundle.getString("SurName"));
		First.asdconinf.setStCfGivenName(bundle.getString("GivenName"));
		First.asdconinf.setStCfCountryOfBirth(bundle.getString("Country"));
		First.asdconinf.setStCfPhoneNo(bundle.getString("PhoneNo"));
		First.asdconinf.setStCfPEmail(bundle.getString("PrimaryEmail"));
		First.asdconinf.setStCfSEmail(bundle.getString("SecondEmail"));
		First.asdconinf.setStCfHeardFrom(bundle.getString("HeardFrom"));

		return bundle;

	}

	// Apply the edited values returned in the "data" bundle
	public void setBinder(Intent data) {

		// A null intent, or one without a "data" bundle, leaves the views and First.asdconinf
		// unchanged.
		if (data != null) {
			if (data.getBundleExtra("data") != null) {
				Bundle bundle = data.getBundleExtra("data");
				// Set text for views
				tvSurname.setText(bundle.getString("SurName"));
				tvGivenName.setText(bundle.getString("GivenName"));
				tvCOB.setText(bundle.getString("Country"));
				tvPhoneNo.setText(bundle.getString("PhoneNo"));
				tvPEmail.setText(bundle.getString("PrimaryEmail"));
				tvSEmail.setText(bundle.getString("SecondEmail"));
				tvHeardFrom.setText(bundle.getString("HeardFrom"));

				// Set Value For Global Class(First.class)
				First.asdconinf.setStCfSurname(bundle.getString("SurName"));
				First.asdconinf.setStCfGivenName(bundle.getString("GivenName"));
				First.asdconinf.setStCfCountryOfBirth(bundle
						.getString("Country"));
				First.asdconinf.setStCfPhoneNo(bundle.getString("PhoneNo"));
				First.asdconinf.setStCfPEmail(bundle
						.getString("PrimaryEmail"));
				First.asdconinf.setStCfSEmail(bundle.getString("SecondEmail"));
				First.asdconinf.setStCfHeardFrom(bundle.getString("HeardFrom"));
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_UPDATE_USER) {
			setBinder(data);
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item without calling super, so the superclass menu handling never
		// runs.
		switch (item.getItemId()) {
		case android.R.id.home:

			showSms();

			break;
		case R.id.action_no_acc_cont_info:
			Intent intent_update = new Intent(this, EditUser.class);
			// getBundle both captures the current views and syncs First.asdconinf before EditUser
			// starts.
			Bundle bundle = getBundle();
			intent_update.putExtra("data", bundle);
			startActivityForResult(intent_update, REQUEST_CODE_UPDATE_USER);
			break;

		}
		return true;
	}

	// Handle back key pressed event
	public void onBackPressed() {
		// Back does not leave directly; it shows the same warning dialog as the home button.
		showSms();
	}
}
