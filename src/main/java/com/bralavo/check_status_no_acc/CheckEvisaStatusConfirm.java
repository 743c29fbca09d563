/*
 * Shows what will be paid for the checked reference and starts the payment. The header and the
 * total come from CheckEvisaStatus.asdcvs and the rows from CheckEvisaStatus.arrayListStoreData,
 * both static and filled before this screen opens; this screen only reads them. Pay starts
 * Payment2C2P for a result, and a reply of 123 closes this screen as well.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;

/**
 * Confirm before payment: the checked reference, its primary email, its applicants and the total
 * (CheckEvisaStatus.asdcvs.getStTmpAmount(), set by the screen that opens this one). Pay opens
 * Payment2C2P, which pays for that reference.
 */
public class CheckEvisaStatusConfirm extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, which Android
		// requires; getActionBar below depends on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_confirm_before_payment);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.tv_confirm_ref)).setText("Reference No: " + CheckEvisaStatus.asdcvs.getStTmpRef());
		((TextView) findViewById(R.id.tv_confirm_email)).setText("Primary email: " + CheckEvisaStatus.asdcvs.getStCfPEmail());
		((TextView) findViewById(R.id.tv_confirm_total)).setText("Total amount: USD " + CheckEvisaStatus.asdcvs.getStTmpAmount());

		// Adds one row per applicant in list order, as "surname given, passport no: USD amount".
		// An empty list leaves the list view empty while the total line still shows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_confirm_row);
		for (AppStoreDatas aps : CheckEvisaStatus.arrayListStoreData) {
			adapter.add(aps.getStTmpSurname() + " " + aps.getStTmpGivenName() + ", passport " + aps.getStTmpPPNO()
					+ ": USD " + aps.getStTmpAmount());
		}
		((ListView) findViewById(R.id.lv_confirm_applicants)).setAdapter(adapter);

		findViewById(R.id.btn_confirm_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onActivityResult does not check the request code 123, only the result code.
				startActivityForResult(new Intent(CheckEvisaStatusConfirm.this, Payment2C2P.class), 123);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment2C2P answers 123 once it has a result and has opened the status screen.
		if (resultCode == 123) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The list or status screen that opened this one is still open below it.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
