/*
 * Edits one text field of the application held in First.asdconinf, and the "Tag" extra chooses
 * which field. onCreate titles the screen from the tag and preloads the text from the "txtEdit"
 * extra. On Done, validateFields checks the text, saveData stores it trimmed through the setter
 * that matches the tag, and the activity returns RESULT_OK. Home and Back close without saving. A
 * tag with no branch here gets no title and nothing stored, yet Done still returns RESULT_OK.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bralavo.R;

public class EditTextNoAcc extends Activity{
	private EditText txtEdit;
	private String stData;
	private Bundle bd;
	private String stTag;
	private static final String TAG_SURNAME = "tagSurname";
	private static final String TAG_MIDDLE_NAME = "tagMiddleName";
	private static final String TAG_GIVEN_NAME = "tagGivenName";
	private static final String TAG_RES_ADD = "tagResAdd";
	private static final String TAG_PP_NO = "tagPPNo";
	private static final String TAG_VEHICLE_NO = "tagVehicleNo";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_ARRIVAL_TIME = "tagArrivalTime";
	private static final String TAG_SEX = "tagSex";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_text);
		txtEdit = (EditText) findViewById(R.id.edit_review_editText);
		bd = getIntent().getExtras(); /* get the data passed in the intent */
		stData = bd.getString("txtEdit");
		// The "Tag" extra must be non-null, since every branch below calls equals on it.
		stTag = bd.getString("Tag");
		
		if(stTag.equals(TAG_SURNAME)) {
			getActionBar().setTitle("Surname");
		}
		else if(stTag.equals(TAG_MIDDLE_NAME)){
			getActionBar().setTitle("Middle Name");
		}
		else if(stTag.equals(TAG_GIVEN_NAME)) {
			getActionBar().setTitle("Given Name");
		}
		else if(stTag.equals(TAG_RES_ADD)){
			getActionBar().setTitle("Residential Address");
		}
		else if(stTag.equals(TAG_PP_NO)){
			getActionBar().setTitle("Passport Number");
		}
		else if(stTag.equals(TAG_VEHICLE_NO)){
			getActionBar().setTitle("Arrival vehicle No");
		}
		txtEdit.setText(stData);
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
			if (validateFields()){
				saveData();
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* save data of all edit text to asdconinf */
	private void saveData(){
		// Each branch trims before storing, so "  Smith " is saved as "Smith".
		if(stTag.equals(TAG_SURNAME)) { /* edit surname */
			First.asdconinf.setStTmpSurname(txtEdit.getText().toString().trim());
		}
		else if(stTag.equals(TAG_MIDDLE_NAME)) { /* edit Middle Name */
			First.asdconinf.setStTmpMiddleName(txtEdit.getText().toString().trim());
		}
		else if(stTag.equals(TAG_GIVEN_NAME)) { /* edit given name */
			First.asdconinf.setStTmpGivenName(txtEdit.getText().toString().trim());
		}
		else if(stTag.equals(TAG_RES_ADD)){ /* edit Residential Address */
			First.asdconinf.setStTmpResidentAdd(txtEdit.getText().toString().trim());
		}
		else if(stTag.equals(TAG_PP_NO)) { /* edit Passport No */
			First.asdconinf.setStTmpPPNO(txtEdit.getText().toString().trim());
		}
		else if(stTag.equals(TAG_VEHICLE_NO)){ /* edit Vehicle No */
			First.asdconinf.setStTmpVehicleNo(txtEdit.getText().toString().trim());
		}
	}
	
	/**
	 * Returns true when the text may be saved. Otherwise it puts the required-field error on the
	 * box and moves focus there. Clearing the error first means an error from an earlier Done
	 * disappears once the text is fixed.
	 */
	private boolean validateFields() {
		String stCheck = txtEdit.getText().toString();
		 // Reset errors.
		txtEdit.setError(null);
		boolean cancel = false;
		View focusView = null;
		
		// surname, given name and passport number must not be empty; other fields may be
		if (stTag.equals(TAG_SURNAME) || stTag.equals(TAG_GIVEN_NAME) || stTag.equals(TAG_PP_NO) ) {
			// Whitespace-only input such as "   " trims to length 0, so it counts as empty for
			// surname, given name and passport number.
			if (stCheck.isEmpty() || stCheck.trim().length() <= 0) {
	            txtEdit.setError(getString(R.string.error_field_required));
	            focusView = txtEdit;
	            cancel = true;
			}
		}
		// focusView is set whenever cancel is, so requestFocus cannot be called on null here.
		if (cancel) {
            // There was an error; don't attempt save and focus the
            // form field with the error.
            focusView.requestFocus();
            return false;
        } else {
        	return true;
        }
	}
	
	@Override
	public void onBackPressed() {
	    // Uses the default back handling, which finishes without setting a result, so the caller
	    // never sees RESULT_OK from this path.
	    super.onBackPressed();
	   
	}
}
