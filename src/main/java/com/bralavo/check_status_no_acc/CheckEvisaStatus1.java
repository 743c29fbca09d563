/*
 * Shows the contact details held in CheckDetailsMultiStatus.apsdt and lets the user open
 * CheckEvisaStatus2 to edit them. When CheckEvisaStatus2 returns RESULT_OK, the views are reloaded
 * from the same shared object. A result code of 123 from any child closes this screen and passes
 * 123 on to its caller, so a chain of screens closes together. Back navigation goes to
 * CheckDetailsMultiStatus or CheckEvisaStatusConfirm, depending on the update-contact marker in
 * CheckEvisaStatus.asdcvs.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralavo.R;

public class CheckEvisaStatus1 extends Activity {
	/**
	 * Request code that onActivityResult matches to tell the edit screen's result from others.
	 */
	public static int CODE_CHECKEVISASTATUS2 = 22;
	 private TextView  tvSurname,tvGivenName,tvCOB,tvPhoneNo,tvPEmail,tvSEmail,tvHeardFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_detail_contact_info);
		// Keeps the soft keyboard hidden when this screen opens; the identical call below sets the
		// same mode again.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tvSurname = (TextView) findViewById(R.id.tvSurname);
		tvGivenName = (TextView) findViewById(R.id.tvGivenName);
		tvCOB = (TextView) findViewById(R.id.tvCountryOB);
		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
		tvPEmail = (TextView) findViewById(R.id.tvPEmail);
		tvSEmail = (TextView) findViewById(R.id.tvSEmail);
		tvHeardFrom = (TextView) findViewById(R.id.tvHeardFrom);
		
		// Add data here
		tvSurname.setText(CheckDetailsMultiStatus.apsdt.getStCfSurname());
		tvGivenName.setText(CheckDetailsMultiStatus.apsdt.getStCfGivenName());
		tvPhoneNo.setText(CheckDetailsMultiStatus.apsdt.getStCfPhoneNo());
		tvCOB.setText(CheckDetailsMultiStatus.apsdt.getStCfCountryOfBirth());
		tvPEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfPEmail());
		tvSEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfSEmail());
		tvHeardFrom.setText(CheckDetailsMultiStatus.apsdt.getStCfHeardFrom());
	}
	// actionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_acc_cont_info, menu);

		return true;
	}

	private void edit() {
		Intent intent = new Intent(this, CheckEvisaStatus2.class);
		startActivityForResult(intent, CODE_CHECKEVISASTATUS2);
	}

	// actionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

		// ActionBar go back
		case android.R.id.home:
			// Set before finish, which delivers it: a caller waiting for this screen closes too.
			setResult(123);
			finish();
			// Only the exact value "multistatus" returns to the status list. Any other value,
			// including null, opens the confirm screen for a result with code 123.
			if ("multistatus".equals(CheckEvisaStatus.asdcvs.getStIfUpdateContact())) {
				
				startActivity(new Intent(this, CheckDetailsMultiStatus.class));
			
			} else {
				
				startActivityForResult(new Intent(this, CheckEvisaStatusConfirm.class), 123);// tro ve
			}
			break;
		case R.id.action_no_acc_cont_info:
			this.edit();
			break;

		}

		// Returns true for every item, so items not handled in the switch are never passed to
		// super.
		return true;
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked before the request code, so 123 closes this screen whichever child sent it.
		if (resultCode == 123) {
			//sau khi chay ma resultCode = 123 thi finish cai nay
			setResult(123);
			finish();
		} else if (requestCode == CODE_CHECKEVISASTATUS2) { // click vao action bar di toi man hinh CheckEvisaStatus2
			// Other result codes from the edit screen leave the views showing the old values.
			if (resultCode == RESULT_OK) {//ok thi nguyen contact nay moi noi vao dc chinh xac
				tvSurname.setText(CheckDetailsMultiStatus.apsdt.getStCfSurname());
				tvGivenName.setText(CheckDetailsMultiStatus.apsdt.getStCfGivenName());
				tvPhoneNo.setText(CheckDetailsMultiStatus.apsdt.getStCfPhoneNo());
				tvCOB.setText(CheckDetailsMultiStatus.apsdt.getStCfCountryOfBirth());
				tvPEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfPEmail());
				tvSEmail.setText(CheckDetailsMultiStatus.apsdt.getStCfSEmail());
				tvHeardFrom.setText(CheckDetailsMultiStatus.apsdt.getStCfHeardFrom());
			}
		}

	}
	

}
