/*
 * Loads the contact kept in LoginFirst.apsContact into the form, lets the user edit it and, once
 * validateFields passes, writes the values back into that same object and returns RESULT_OK. The
 * two spinner listeners keep the chosen country and heard-from text in fields, and validateFields
 * reads those fields together with the text boxes. Validation stops at the first failing field,
 * marks it with an error and moves focus there.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.R;

import java.util.regex.Pattern;

/**
 * Edits the contact of the logged-in account held in LoginFirst.apsContact, with the checks of the
 * no-account contact form. Confirm stores the values and returns RESULT_OK to Second.
 */
public class First extends Activity {

	/**
	 * Country text that counts as not chosen; it is compared case-insensitively after trimming.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	/**
	 * Local part of word characters, dots and hyphens, then "@", one or more labels each ending in
	 * a dot and a final part of 2 to 4 letters; it is used with find, so a match anywhere inside
	 * the text is enough.
	 */
	public static final String REG_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";

	private EditText txtSurName;
	private EditText txtGivenName;
	private EditText txtPhoneNo;
	private EditText txtPrimaryEmail;
	private EditText txtSecondaryEmail;
	private TextView txtCountry;
	private TextView txtHeardFrom;
	private Spinner spnCountry;
	private Spinner spnHeardFrom;

	/**
	 * Filled by validateFields and the spinner listeners, then copied into apsContact by the
	 * confirm button.
	 */
	private String surName, givenName, country, phoneNo, primaryEmail, secondaryEmail, heardFrom;

	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView so that getActionBar returns a
		// bar.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_conf_contact_infor);
		// The keyboard stays hidden when the form opens, even with the surname box first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.tv_conf_cont_info_Title)).setVisibility(View.GONE);
		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		txtPhoneNo = (EditText) findViewById(R.id.txt_phone_number);
		txtPrimaryEmail = (EditText) findViewById(R.id.txt_primary_email);
		txtSecondaryEmail = (EditText) findViewById(R.id.txt_secondary_email);
		txtCountry = (TextView) findViewById(R.id.txt_country);
		spnCountry = (Spinner) findViewById(R.id.spn_country);
		txtHeardFrom = (TextView) findViewById(R.id.txt_heard_from);
		spnHeardFrom = (Spinner) findViewById(R.id.spn_heardFrom);

		ArrayAdapter<CharSequence> adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapter_spn_country);
		// The listener, not the spinner, is the source validateFields uses for the country.
		spnCountry.setOnItemSelectedListener(new CountrySpinner());

		ArrayAdapter<CharSequence> adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
		adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnHeardFrom.setAdapter(adapter_spn_heard_from);
		spnHeardFrom.setOnItemSelectedListener(new HeardFromSpinner());

		// The form opens with the account's current contact.
		txtSurName.setText(LoginFirst.apsContact.getStCfSurname());
		txtGivenName.setText(LoginFirst.apsContact.getStCfGivenName());
		txtPhoneNo.setText(LoginFirst.apsContact.getStCfPhoneNo());
		txtPrimaryEmail.setText(LoginFirst.apsContact.getStCfPEmail());
		txtSecondaryEmail.setText(LoginFirst.apsContact.getStCfSEmail());
		// Each entry equal to the stored country selects it; a stored value matching no entry
		// leaves the spinner on its first entry.
		for (int i = 0; i < adapter_spn_country.getCount(); i++) {
			if (adapter_spn_country.getItem(i).equals(LoginFirst.apsContact.getStCfCountryOfBirth())) {
				spnCountry.setSelection(i);
			}
		}
		for (int i = 0; i < adapter_spn_heard_from.getCount(); i++) {
			if (adapter_spn_heard_from.getItem(i).equals(LoginFirst.apsContact.getStCfHeardFrom())) {
				spnHeardFrom.setSelection(i);
			}
		}

		((Button) findViewById(R.id.btn_reconfirm_cont)).setOnClickListener(new BtnConfirmOnClickListener());
	}

	public class BtnConfirmOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Nothing is written to apsContact unless every check passes, so a failed confirm
			// leaves the account's contact unchanged.
			if (validateFields()) {
				LoginFirst.apsContact.setStCfSurname(surName);
				LoginFirst.apsContact.setStCfGivenName(givenName);
				LoginFirst.apsContact.setStCfCountryOfBirth(country);
				LoginFirst.apsContact.setStCfPhoneNo(phoneNo);
				LoginFirst.apsContact.setStCfPEmail(primaryEmail);
				LoginFirst.apsContact.setStCfSEmail(secondaryEmail);
				LoginFirst.apsContact.setStCfHeardFrom(heardFrom);
				// RESULT_OK tells Second that apsContact now holds the edited contact.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	public class CountrySpinner implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			country = parent.getItemAtPosition(pos).toString();
			// Picking a real country clears the error that a failed confirm left on the country
			// label.
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
				txtCountry.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class HeardFromSpinner implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			heardFrom = parent.getItemAtPosition(pos).toString();
			// Any non-blank heard-from entry clears its earlier error.
			if (!TextUtils.isEmpty(heardFrom.trim())) {
				txtHeardFrom.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * The checks of apply_no_acc.First, in its order: surname, given name, country, phone, primary
	 * e-mail, then heard-from when there is no secondary e-mail, else the secondary e-mail.
	 */
	public boolean validateFields() {
		// Errors are cleared first so only the field failing in this run shows one.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		txtPhoneNo.setError(null);
		txtPrimaryEmail.setError(null);

		surName = txtSurName.getText().toString();
		givenName = txtGivenName.getText().toString();
		phoneNo = txtPhoneNo.getText().toString();
		primaryEmail = txtPrimaryEmail.getText().toString();
		secondaryEmail = txtSecondaryEmail.getText().toString();

		// One compiled pattern serves both the primary and the secondary e-mail checks.
		Pattern pte = Pattern.compile(REG_MAIL);
		boolean cancel = false;
		View focusView = null;

		// The else-if chain stops at the first failure, so an empty surname hides errors in every
		// later field.
		if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true;
		} else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
			cancel = true;
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			cancel = true;
			toast = Toast.makeText(this, "The country field is required", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (TextUtils.isEmpty(phoneNo)) {
			txtPhoneNo.setError(getString(R.string.error_field_required));
			focusView = txtPhoneNo;
			cancel = true;
		} else if (TextUtils.isEmpty(primaryEmail)) {
			txtPrimaryEmail.setError(getString(R.string.error_field_required));
			focusView = txtPrimaryEmail;
			cancel = true;
		} else if (!pte.matcher(primaryEmail).find()) {
			txtPrimaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtPrimaryEmail;
			cancel = true;
		} else if (secondaryEmail.trim().length() == 0) {
			if (TextUtils.isEmpty(heardFrom.trim())) {
				txtHeardFrom.setError(getString(R.string.error_field_required));
				focusView = txtHeardFrom;
				cancel = true;
				toast = Toast.makeText(this, "The heard from field is required", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (!pte.matcher(secondaryEmail).find()) {
			txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
			focusView = txtSecondaryEmail;
			cancel = true;
		}

		if (cancel) {
			// focusView is set on every branch that sets cancel, so focus lands on the first
			// failing field.
			focusView.requestFocus();
		}
		return !cancel;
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
		// Every menu item counts as handled, and Up only closes the form.
		return true;
	}
}
