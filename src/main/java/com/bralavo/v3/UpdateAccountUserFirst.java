/*
 * Shows the signed-in user's contact details and lets the user edit them. onCreate fills the
 * fields from LoginFirst.apsContact. The menu action starts UpdateAccountUserSecond for a result,
 * and onActivityResult refreshes the fields from the returned data bundle. Leaving through Up or
 * back finishes the screen and empties the shared Existing.arrayListStoreDataAppTmp.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StringUtils;

public class UpdateAccountUserFirst extends Activity {
	
	/**
	 * Request code that onActivityResult matches to recognise the edit screen's reply.
	 */
	public static final int REQUEST_CODE_UPDATE_USER = 35;
	
	private TextView tvSurname, tvGivenName, tvCOB, tvPhoneNo, tvPEmail, tvSEmail, tvHeardFrom;
	private TextView tv_first_title;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked: any reply carrying a data bundle refreshes every field,
		// and a key missing from the bundle leaves that field empty.
		if (requestCode == REQUEST_CODE_UPDATE_USER && data != null && data.getBundleExtra("data") != null) {
			Bundle bundle = data.getBundleExtra("data");
			tvSurname.setText(bundle.getString("SurName"));
			tvGivenName.setText(bundle.getString("GivenName"));
			tvCOB.setText(bundle.getString("Country"));
			tvPhoneNo.setText(bundle.getString("PhoneNo"));
			tvPEmail.setText(bundle.getString("PrimaryEmail"));
			tvSEmail.setText(bundle.getString("SecondEmail"));
			tvHeardFrom.setText(bundle.getString("HeardFrom"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    setContentView(R.layout.activity_detail_contact_info);
	    tv_first_title = (TextView) findViewById(R.id.tv_first_title);
	    tvSurname = (TextView) findViewById(R.id.tvSurname);
	    tvGivenName = (TextView) findViewById(R.id.tvGivenName);
	    tvCOB = (TextView) findViewById(R.id.tvCountryOB);
	    tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
	    tvPEmail = (TextView) findViewById(R.id.tvPEmail);
	    tvSEmail = (TextView) findViewById(R.id.tvSEmail);
	    tvHeardFrom = (TextView) findViewById(R.id.tvHeardFrom);
	    
	    tv_first_title.setVisibility(View.GONE);
	    
	    tvSurname.setText(LoginFirst.apsContact.getStCfSurname());
	    tvGivenName.setText(LoginFirst.apsContact.getStCfGivenName());
	    tvPhoneNo.setText(LoginFirst.apsContact.getStCfPhoneNo());
	    tvCOB.setText(LoginFirst.apsContact.getStCfCountryOfBirth());
	    tvPEmail.setText(LoginFirst.apsContact.getStCfPEmail());
	    tvSEmail.setText(LoginFirst.apsContact.getStCfSEmail());
	    tvHeardFrom.setText(LoginFirst.apsContact.getStCfHeardFrom());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_acc_cont_info, menu);
		return true;
	}
	
	private void edit() {
		Intent intent_update = new Intent(this, UpdateAccountUserSecond.class);
		// The report-view flag is passed on only when the incoming intent carried a non-empty
		// value for it.
		if(getIntent() != null && getIntent().getExtras() != null && StringUtils.isNotEmpty(getIntent().getExtras().getString("status_transaction_report_view"))) {
			intent_update.putExtra("status_transaction_report_view", "status_transaction_report_view");//flag for return to transaction report view
		}
			
		startActivityForResult(intent_update, REQUEST_CODE_UPDATE_USER);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish only schedules the close, so the shared list is still cleared after it.
			finish();
			if (Existing.arrayListStoreDataAppTmp != null) {
				Existing.arrayListStoreDataAppTmp.clear();
			}
			break;
		case R.id.action_no_acc_cont_info:
			edit();
			break;
		}
		// Every item is reported as handled, so nothing reaches the superclass.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling with the same finish and clear that the Up button
		// does.
		finish();
		if (Existing.arrayListStoreDataAppTmp != null) {
			Existing.arrayListStoreDataAppTmp.clear();
		}
	}
}
