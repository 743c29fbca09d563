/*
 * Lets the user edit one free-text field, chosen by the "Tag" extra and starting from the
 * "txtEdit" text: surname, middle name, given name, residential address, passport number or
 * arrival vehicle number. Done checks that required fields are not blank, then writes the trimmed
 * text into the matching field of CheckEvisaStatusMultiApply.apsdt and returns RESULT_OK.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bralavo.R;

public class EditTextStatus extends Activity {
	private Bundle bd;
	private EditText txtEdit;
	private String stData;
	private String stTag;
	private static final String TAG_MIDDLE_NAME = "tagMiddleName";
	private static final String TAG_SURNAME = "tagSurname";
	private static final String TAG_GIVEN_NAME = "tagGivenName";
	private static final String TAG_SEX = "tagSex";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_RES_ADD = "tagResAdd";
	private static final String TAG_PP_NO = "tagPPNo";
	private static final String TAG_ARRIVAL_TIME = "tagArrivalTime";
	private static final String TAG_VEHICLE_NO = "tagVehicleNo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_text);

		txtEdit = (EditText) findViewById(R.id.edit_review_editText);
		bd = getIntent().getExtras();
		stData = bd.getString("txtEdit");
		// stTag must be present, because each equals call on it throws NullPointerException if
		// "Tag" is missing.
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
			// On failure the field shows its error and the activity stays open.
			if (validateFields()) {
				saveData();
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveData() {

		// The text is trimmed before saving, so "  A1  " is stored as "A1".
		if (stTag.equals(TAG_SURNAME)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpSurname(txtEdit.getText()
					.toString().trim());
		} else if (stTag.equals(TAG_MIDDLE_NAME)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpMiddleName(txtEdit
					.getText().toString().trim());
		} else if (stTag.equals(TAG_GIVEN_NAME)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpGivenName(txtEdit
					.getText().toString().trim());
		} else if (stTag.equals(TAG_RES_ADD)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpResidentAdd(txtEdit
					.getText().toString().trim());
		} else if (stTag.equals(TAG_PP_NO)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpPPNO(txtEdit.getText()
					.toString().trim());
		} else if (stTag.equals(TAG_VEHICLE_NO)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpVehicleNo(txtEdit
					.getText().toString().trim());
		}
	}

	// Required fields must not be blank
	private boolean validateFields() {
		// Reset errors.
		String stCheck = txtEdit.getText().toString();
		// Clears any error left by an earlier failed attempt before checking again.
		txtEdit.setError(null);

		boolean valid = true;
		boolean cancel = false;
		View focusView = null;

		// Only surname, given name and passport number are required; middle name, address and
		// vehicle number may be empty.
		if (stTag.equals(TAG_SURNAME) || stTag.equals(TAG_GIVEN_NAME)
				|| stTag.equals(TAG_PP_NO)) {
			// Text made only of spaces, such as "   ", trims to length 0 and counts as blank.
			if (stCheck.isEmpty() || stCheck.trim().length() <= 0) {
				txtEdit.setError(getString(R.string.error_field_required));
				focusView = txtEdit;
				cancel = true;
			}
		}

		if (cancel) {
			// Focus the field with the error.
			focusView.requestFocus();
			valid = false;
		}

		return valid;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
