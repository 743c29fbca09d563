package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bralavo.R;

/**
 * Shows the contact of the reference held in First.asdconinf. The menu action opens
 * DownloadNoAccSecond to change it, which opens this screen again once the server has saved it.
 */
public class DownloadNoAccFirst extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_detail_contact_info);

		// Read-only here: no continue button
		findViewById(R.id.btnFistContacInfoContinue).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSurname)).setText(First.asdconinf.getStCfSurname());
		((TextView) findViewById(R.id.tvGivenName)).setText(First.asdconinf.getStCfGivenName());
		((TextView) findViewById(R.id.tvCountryOB)).setText(First.asdconinf.getStCfCountryOfBirth());
		((TextView) findViewById(R.id.tvPhoneNo)).setText(First.asdconinf.getStCfPhoneNo());
		((TextView) findViewById(R.id.tvPEmail)).setText(First.asdconinf.getStCfPEmail());
		((TextView) findViewById(R.id.tvSEmail)).setText(First.asdconinf.getStCfSEmail());
		((TextView) findViewById(R.id.tvHeardFrom)).setText(First.asdconinf.getStCfHeardFrom());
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
			onBackPressed();
			break;
		case R.id.action_no_acc_cont_info:
			// The editor opens a new screen of this kind after saving, so this one closes.
			finish();
			startActivity(new Intent(this, DownloadNoAccSecond.class));
			break;
		}
		return true;
	}

	/**
	 * Goes back to the screen chosen by the stored multi-status value, as DownloadNoAccSecond does;
	 * a running one is replaced, so it shows the saved contact.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent intent;
		if ("multiapply".equals(First.asdconinf.getStTmpMultiStatusNapply()))
			intent = new Intent(this, MultiApplyNoAcc.class);
		else if ("multistatus".equals(First.asdconinf.getStTmpMultiStatusNapply()))
			intent = new Intent(this, MultiStatusNoAcc.class);
		else
			intent = new Intent(this, ConfirmBeforePaymentNoAcc.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
