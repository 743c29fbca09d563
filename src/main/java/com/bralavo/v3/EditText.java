/*
 * An Activity that edits one text field, chosen by the "Tag" extra, showing the "txtEdit" extra in
 * a TextView and setting the action bar title to match the tag. On the done action, validateFields
 * checks required fields, then saveData stores the trimmed text through the matching setter on
 * Existing.apsExiting, sets RESULT_OK and finishes. Home and back finish without saving or setting
 * RESULT_OK. Tags with no branch, such as nationality, sex or arrival time, get no title and are
 * never saved.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bralavo.R;

public class EditText extends Activity {

	private static final String TAG_SURNAME = "tagSurname";
	private static final String TAG_MIDDLE_NAME = "tagMiddleName";
	private static final String TAG_GIVEN_NAME = "tagGivenName";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_SEX = "tagSex";
	private static final String TAG_RES_ADD = "tagResAdd";
	private static final String TAG_PP_NO = "tagPPNo";
	private static final String TAG_VEHICLE_NO = "tagVehicleNo";
	private static final String TAG_ARRIVAL_TIME = "tagArrivalTime";

	private TextView txtEdit;
	private String stTag;
	private Bundle bd;
	private String stData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// make the icon act as back button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_edit_text);

		txtEdit = (TextView) findViewById(R.id.edit_review_editText);

		// The intent must carry extras including "Tag", since stTag.equals is called on it with no
		// null check.
		bd = getIntent().getExtras();
		stData = bd.getString("txtEdit");
		stTag = bd.getString("Tag");

		if (stTag.equals(TAG_SURNAME)) {
			getActionBar().setTitle("Surname");
		} else if (stTag.equals(TAG_MIDDLE_NAME)) {
			getActionBar().setTitle("Middle Name");
		} else if (stTag.equals(TAG_GIVEN_NAME)) {
			getActionBar().setTitle("Given Name");
		} else if (stTag.equals(TAG_RES_ADD)) {
			getActionBar().setTitle("Residential Address");
		} else if (stTag.equals(TAG_PP_NO)) {
			getActionBar().setTitle("Passport Number");
		} else if (stTag.equals(TAG_VEHICLE_NO)) {
			getActionBar().setTitle("Arrival vehicle No");
		}
		txtEdit.setText(stData);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
			// On failed validation the activity stays open with the error shown on the field and
			// nothing saved.
			if (validateFields()) {
				saveData();
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		// Reached after both handled cases too, so the superclass result is returned for every
		// item.
		return super.onOptionsItemSelected(item);
	}

	private void saveData() {
		// Each branch trims before storing, so " Smith " is saved as "Smith".
		if (stTag.equals(TAG_SURNAME)) {
			Existing.apsExiting.setStTmpSurname(txtEdit.getText().toString()
					.trim());
		} else if (stTag.equals(TAG_MIDDLE_NAME)) {
			Existing.apsExiting.setStTmpMiddleName(txtEdit.getText().toString()
					.trim());
		} else if (stTag.equals(TAG_GIVEN_NAME)) {
			Existing.apsExiting.setStTmpGivenName(txtEdit.getText().toString()
					.trim());
		} else if (stTag.equals(TAG_RES_ADD)) {
			Existing.apsExiting.setStTmpResidentAdd(txtEdit.getText()
					.toString().trim());
		} else if (stTag.equals(TAG_PP_NO)) {
			Existing.apsExiting.setStTmpPPNO(txtEdit.getText().toString()
					.trim());
		} else if (stTag.equals(TAG_VEHICLE_NO)) {
			Existing.apsExiting.setStTmpVehicleNo(txtEdit.getText().toString()
					.trim());
		} 
	}

	private boolean validateFields() {
		// Reset errors.
		String stCheck = txtEdit.getText().toString();
		txtEdit.setError(null);
		boolean cancel = false;
		View focusView = null;

		// surname, given name and passport number are required
		if (stTag.equals(TAG_SURNAME) || stTag.equals(TAG_GIVEN_NAME)
				|| stTag.equals(TAG_PP_NO)) {
			// The trimmed-length test also rejects whitespace-only input such as "   ", which
			// isEmpty alone would accept.
			if (stCheck.isEmpty() || stCheck.trim().length() <= 0) {
				txtEdit.setError(getString(R.string.error_field_required));
				focusView = txtEdit;
				cancel = true;
			}
		}

		// focusView is assigned only alongside cancel = true, so it is non-null whenever this
		// branch runs.
		if (cancel) {
			// There was an error; focus the field with the error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves without validating or saving, matching the home action.
		finish();
	}

}
