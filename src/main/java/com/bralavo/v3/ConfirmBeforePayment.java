/*
 * Builds a read-only summary from the static state in Existing: the reference and e-mail of
 * apsExiting, one list row per entry of arrayListStoreDataAppTmp and the total already stored in
 * apsExiting. It computes nothing itself, so the total is whatever was stored before it opened.
 */
package com.bralavo.v3;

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
 * Shows what is about to be paid: the reference, its e-mail, every applicant with the fee and the
 * total in USD set by MultiApply or MultiStatus. Pay opens Payment2C2P, which reads the same
 * values from Existing.apsExiting.
 */
public class ConfirmBeforePayment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, and getActionBar needs
		// it to return a bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_confirm_before_payment);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.tv_confirm_ref)).setText("Reference number: " + Existing.apsExiting.getStTmpRef());
		((TextView) findViewById(R.id.tv_confirm_email)).setText("E-mail: " + Existing.apsExiting.getStCfPEmail());
		// Each row is a single line of text from the activity_confirm_row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_confirm_row);
		for (AppStoreDatas aps : Existing.arrayListStoreDataAppTmp) {
			// A row reads like "Doe John: 36 USD", with the amount string shown as stored.
			adapter.add(aps.getStTmpSurname() + " " + aps.getStTmpGivenName() + ": " + aps.getStTmpAmount() + " USD");
		}
		((ListView) findViewById(R.id.lv_confirm_applicants)).setAdapter(adapter);
		((TextView) findViewById(R.id.tv_confirm_total)).setText("Total: " + Existing.apsExiting.getStTmpAmount() + " USD");

		findViewById(R.id.btn_confirm_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfirmBeforePayment.this, Payment2C2P.class));
				// The screen closes as payment opens, so going back from Payment2C2P returns past
				// it to MultiApply.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes the screen; the super call still runs for all items.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
