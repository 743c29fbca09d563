package com.bralavo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Shows the testimonials from the local text file R.raw.testimonials.
 */
public class Testimonails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_info_text);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tvInfoText = (TextView) findViewById(R.id.tvInfoText);
		try {
			// Read data from local text file
			InputStream is = getApplicationContext().getResources()
					.openRawResource(R.raw.testimonials);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			tvInfoText.setText(new String(buffer));
		} catch (Exception e) {
			e.printStackTrace();
		}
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
