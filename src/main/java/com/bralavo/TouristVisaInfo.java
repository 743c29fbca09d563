package com.bralavo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the rules of the tourist e-Visa, as the application steps check them.
 */
public class TouristVisaInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_info_text);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tvInfoText = (TextView) findViewById(R.id.tvInfoText);
		tvInfoText.setText(R.string.tourist_visa_info);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
