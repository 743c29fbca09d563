/*
 * Lets the user pick Male or Female for the shared apsdt record. The incoming "EditRdData" text
 * sets the starting radio button and sex, radio clicks update sex, and Done stores it and returns
 * RESULT_OK.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.bralavo.R;

public class EditSex extends Activity {
	public static final String FEMALE_TEXT = "Female";
	public static final String MALE_TEXT = "Male";
	private Bundle bd;
	private RadioButton rdM;
	private RadioButton rdF;
	private String stData;
	/**
	 * Always MALE_TEXT or FEMALE_TEXT once onCreate has run, so Done writes one of the two.
	 */
	private String sex;
	private int sexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Gender");
		setContentView(R.layout.activity_edit_gender);

		rdM = (RadioButton) findViewById(R.id.rd_edit_m);
		rdF = (RadioButton) findViewById(R.id.rd_edit_f);

		bd = getIntent().getExtras();
		stData = bd.getString("EditRdData");

		// Only the exact text "Male" selects male; any other value, including "male", starts on
		// Female.
		if (stData.equals(MALE_TEXT)) {
			rdM.setChecked(true);
			sex = MALE_TEXT;
		} else {
			rdF.setChecked(true);
			sex = FEMALE_TEXT;
		}
	}
	
	/**
	 * Click handler for the two radio buttons; the view id decides which constant sex takes.
	 */
	public void OnClickEditRadio(View v){
		boolean checked = v.isClickable();
		switch (v.getId()) {
		    case R.id.rd_edit_m:
		        if (checked) {
		        	sex = MALE_TEXT;
		        }
		        break;
		    case R.id.rd_edit_f:
		        if (checked){
		        	sex = FEMALE_TEXT;
		        }
		        break;
		    default:
		        break;
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_text, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			if (sex.equalsIgnoreCase(MALE_TEXT)) {
				CheckEvisaStatusMultiApply.apsdt.setStTmpSex(MALE_TEXT);
			}else if(sex.equalsIgnoreCase(FEMALE_TEXT)){
				CheckEvisaStatusMultiApply.apsdt.setStTmpSex(FEMALE_TEXT);
			}
			// Sends RESULT_OK to a caller that started this screen for a result, then closes.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
