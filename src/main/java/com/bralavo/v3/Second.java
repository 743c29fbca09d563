/*
 * Shows the contact details held in the static LoginFirst.apsContact as read-only text and lets
 * the user move on to Step1 or edit the details in First. When First returns RESULT_OK, the same
 * fields are read again, so the screen shows whatever the shared contact now holds. Back and the
 * action bar home button share one exit rule. If Existing.isExistData() reports entered
 * application data, a warning dialog must be confirmed, and confirming it clears that shared data
 * before closing.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.R;

public class Second extends Activity{

	/**
	 * Request code for the edit screen; onActivityResult only refreshes when this code comes back
	 * with RESULT_OK.
	 */
	public static final int RQCODE_EDITUSERDETIAL = 88;
	private TextView tv_first_title;
	private TextView tvSurname;
	private TextView tvGivenName;
	private TextView tvCOB;
	private TextView tvPhoneNo;
	private TextView tvPEmail;
	private TextView tvSEmail;
	private TextView tvHeardFrom;
	private Button btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this call
		// has to stay ahead of the layout.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_detail_contact_info); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnContinue = (Button)findViewById(R.id.btnFistContacInfoContinue);
		// Set visible in code, so the Continue button shows here whatever visibility the layout
		// gives it.
		btnContinue.setVisibility(View.VISIBLE);
		tv_first_title = (TextView)findViewById(R.id.tv_first_title);
		tvSurname = (TextView)findViewById(R.id.tvSurname);
		tvGivenName = (TextView)findViewById(R.id.tvGivenName);
		tvCOB = (TextView)findViewById(R.id.tvCountryOB);
		tvPhoneNo = (TextView)findViewById(R.id.tvPhoneNo);
		tvPEmail = (TextView)findViewById(R.id.tvPEmail);
		tvSEmail = (TextView)findViewById(R.id.tvSEmail);
		tvHeardFrom = (TextView)findViewById(R.id.tvHeardFrom);
		 
		tv_first_title.setVisibility(View.GONE);
		
		// The static contact must already be filled before this screen opens, because these
		// getters are called on it directly.
		tvSurname.setText(LoginFirst.apsContact.getStCfSurname());
		tvGivenName.setText(LoginFirst.apsContact.getStCfGivenName());
		tvPhoneNo.setText(LoginFirst.apsContact.getStCfPhoneNo());
		tvCOB.setText(LoginFirst.apsContact.getStCfCountryOfBirth());
		tvPEmail.setText(LoginFirst.apsContact.getStCfPEmail());
		tvSEmail.setText(LoginFirst.apsContact.getStCfSEmail());
		tvHeardFrom.setText(LoginFirst.apsContact.getStCfHeardFrom());
		
		btnContinue.setOnClickListener(new ContinueOnClickListener()); 
	}

	public class ContinueOnClickListener implements OnClickListener {
		
	@Override
	public void onClick(View v) {
    // No extras are passed, so Step1 resets its report-view flag and treats this as a fresh
    // application.
    startActivity(new Intent(Second.this,Step1.class));
	} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.no_acc_cont_info, menu);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	  switch (item.getItemId()) { 
	  case android.R.id.home:
		  // Same rule as onBackPressed, so the up arrow and the back key behave alike.
		  if(Existing.isExistData()){
            showSms();
		  }else{
			finish();
		  }
		  break;
		case R.id.action_no_acc_cont_info:
		Intent mIntent = new Intent(this,First.class);
		// Opened for a result so the fields below can be refreshed when the edit screen finishes
		// with RESULT_OK.
		startActivityForResult(mIntent, RQCODE_EDITUSERDETIAL);
		break;
	  default:
		break;
	  }
	  // Returns true for every item, including ones not matched above, so no item is passed on to
	  // the framework.
	  return true; 
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit, or any other request code, leaves the displayed values unchanged.
		if (requestCode == RQCODE_EDITUSERDETIAL && resultCode == RESULT_OK ) {
			tvSurname.setText(LoginFirst.apsContact.getStCfSurname());
			tvGivenName.setText(LoginFirst.apsContact.getStCfGivenName());
			tvCOB.setText(LoginFirst.apsContact.getStCfCountryOfBirth());
			tvPhoneNo.setText(LoginFirst.apsContact.getStCfPhoneNo());
			tvPEmail.setText(LoginFirst.apsContact.getStCfPEmail());
			tvSEmail.setText(LoginFirst.apsContact.getStCfSEmail());
			tvHeardFrom.setText(LoginFirst.apsContact.getStCfHeardFrom());
		} 
	}

	
	@Override
	public void onBackPressed() {
		if(Existing.isExistData()){
            showSms();
		}else{
			finish();
		}   
	}


	/**
	 * The dialog is not cancelable, so only its two buttons can close it; tapping outside or
	 * pressing back does nothing.
	 */
	private void showSms() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_alert_sms);
		dialog.setCancelable(false);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelAlD1);
		Button btnOK = (Button) dialog.findViewById(R.id.btnOKAlD1);
		LinearLayout lmain = (LinearLayout) dialog.findViewById(R.id.rlmain);

		tvTitle.setText(bold("Warning"));
		tvMessage.setText("Your data entered will be lose."); 
		dialog.show();
		btnCancel.setText(bold("Close"));
		btnOK.setText(bold("Ok"));
		final Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		 

		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.vibrate(20);
				dialog.dismiss();
				// finish() only schedules the close, so the two clears below still run and empty
				// the shared data for the next application.
				finish();
				Existing.arrayListStoreDataAppTmp.clear();
				Existing.clear();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close only dismisses the dialog, leaving the activity and the shared data as
				// they were.
				vib.vibrate(15);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Both spans cover the whole string: for "Ok", length 2, bold and underline run from 0 to 2,
	 * and flag 0 is passed as the span flags.
	 */
	public SpannableString bold(String data) {
		SpannableString content = new SpannableString(data);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		return content;
	}
	
}
