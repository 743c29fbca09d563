package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;

/**
 * Last look before paying: the reference, the contact e-mail, the applicants of
 * First.arrayListStoreData and the total of First.asdconinf in USD. Pay opens Payment2C2P, which
 * reads the same three values.
 */
public class ConfirmBeforePaymentNoAcc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_confirm_before_payment);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tvRef = (TextView) findViewById(R.id.tv_confirm_ref);
		TextView tvEmail = (TextView) findViewById(R.id.tv_confirm_email);
		ListView lvApplicants = (ListView) findViewById(R.id.lv_confirm_applicants);
		TextView tvTotal = (TextView) findViewById(R.id.tv_confirm_total);
		Button btnPay = (Button) findViewById(R.id.btn_confirm_pay);

		tvRef.setText("Reference number: " + First.asdconinf.getStTmpRef());
		tvEmail.setText("E-mail: " + First.asdconinf.getStCfPEmail());
		// One row per applicant: name, passport number and fee.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_confirm_row);
		for (AppStoreDatas aps : First.arrayListStoreData) {
			adapter.add(aps.getStTmpSurname() + " " + aps.getStTmpGivenName() + " (" + aps.getStTmpPPNO() + "): USD "
					+ aps.getStTmpAmount());
		}
		lvApplicants.setAdapter(adapter);
		tvTotal.setText("Total: USD " + First.asdconinf.getStTmpAmount());

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfirmBeforePaymentNoAcc.this, Payment2C2P.class));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
