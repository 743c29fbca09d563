/*
 * Lets the user pick a gender with two radio buttons and writes the choice into the shared
 * First.asdconinf holder. onCreate reads the current value from the "EditRdData" extra, checks the
 * matching button and seeds sex. OnClickEditRadio updates sex from the clicked button's id. The
 * Done item copies sex into asdconinf and returns RESULT_OK, while Home and Back close without
 * saving.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.bralavo.R;

public class EditSexNoAcc extends Activity{
	public static final String MALE_TEXT = "Male";
	public static final String FEMALE_TEXT = "Female";
	private String sex;
	private RadioButton rdM,rdF;
	private Bundle bd;
	private String stData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action-bar feature has to be requested before setContentView, since Android rejects
		// window features once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Gender");
		setContentView(R.layout.activity_edit_gender);
		rdM = (RadioButton) findViewById(R.id.rd_edit_m);
		rdF = (RadioButton) findViewById(R.id.rd_edit_f);
		bd = getIntent().getExtras(); /* get gender data passed in the intent */
		stData = bd.getString("EditRdData");
		// The extra must be present and non-null, because equals is called on it. Any value other
		// than exactly "Male", such as "Female" or "", checks the female button.
		if(stData.equals(MALE_TEXT)){
			rdM.setChecked(true);
			sex = MALE_TEXT;
		}
		else{
			rdF.setChecked(true);
			sex = FEMALE_TEXT;
		}
	}
	
	/* set gender data after clicking radio button */
		public void OnClickEditRadio(View v){
			boolean checked = v.isClickable();
			switch(v.getId()){
			case R.id.rd_edit_m:
				if(checked){ sex = MALE_TEXT; }
				break;
			case R.id.rd_edit_f:
				if(checked){ sex = FEMALE_TEXT; }
				break;
			}
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.edit_text,menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			if(sex.equalsIgnoreCase(MALE_TEXT)){
				First.asdconinf.setStTmpSex(MALE_TEXT);
			}
			else if(sex.equalsIgnoreCase(FEMALE_TEXT)){
				First.asdconinf.setStTmpSex(FEMALE_TEXT);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
	    finish();
	}
}
