/*
 * Lets the user choose Male or Female and stores the choice with Existing.apsExiting.setStTmpSex
 * when Done is pressed. The "EditRdData" extra sets the first choice: "Male" checks the male
 * button, and any other value checks female.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.bralavo.R;

/**
 * This activity use for male and female
 *
 */
public class EditSex extends Activity {
	public static final String MALE_TEXT = "Male";
	public static final String FEMALE_TEXT = "Female";
	private RadioButton rdF, rdM;
	private Bundle bd;
	private String stData, sex;
	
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
		if (stData.equals(MALE_TEXT)) {
			rdM.setChecked(true);
			sex = MALE_TEXT;
		} else {
			rdF.setChecked(true);
			sex = FEMALE_TEXT;
		}
	}
	
	/**
	 * The id of the tapped radio button sets sex; checked is taken from isClickable, not from the
	 * checked state.
	 */
	public void OnClickEditRadio(View v) {
		boolean checked = v.isClickable();
		switch (v.getId()) {
		case R.id.rd_edit_m:
			if (checked)
				sex = MALE_TEXT;
			break;
		case R.id.rd_edit_f:
			if (checked)
				sex = FEMALE_TEXT;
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
				// sex always holds one of the two constants, so one of these branches stores it.
				if (sex.equalsIgnoreCase(MALE_TEXT)) {
					Existing.apsExiting.setStTmpSex(MALE_TEXT);
				} else if (sex.equalsIgnoreCase(FEMALE_TEXT)) {
					Existing.apsExiting.setStTmpSex(FEMALE_TEXT);
				}
				setResult(RESULT_OK);
				finish();
				break;
		}
		// Returns true without calling super. Up finishes with no result set.
		return true;
	}
	//handle back button for this activity
	@Override
	public void onBackPressed(){
		this.finish();
	}
}
