/*
 * Collects the first page of an application (names, sex, date of birth, country, nationality and
 * resident address) and moves on to Step2 once it passes validation. onCreate binds the views and
 * seeds the picker date. onResume then refills the form, from this activity's asdconinf when its
 * mode is "Apply" or from DownloadNoAcc.asdEdit when it is "Edit". clickNext runs validateFields
 * and copies the values into First.asdconinf before starting Step2, while onStop and Up navigation
 * save them into asdconinf. The date picker fragment is a static nested class, so it shares the
 * chosen date and the date button through static fields.
 */
package com.bralavo.multi.apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.GetAge;
import com.bralavo.R;
import com.bralavo.apply_no_acc.DownloadNoAcc;
import com.bralavo.apply_no_acc.First;
import com.bralavo.apply_no_acc.Step2;

import java.util.Calendar;

public class Step1 extends FragmentActivity {
	// ================ Instance Variable =================
	public static AppStoreDatas asdconinf;
	private String surName, middleName, givenName, sex, dob, country, residentAddress, countryNationality;
	/**
	 * Id of the radio button picked in onRadioButtonClicked; it stays 0 until a button is clicked.
	 */
	private int sexId;
	private EditText txtSurName, txtMiddleName, txtGivenName, txtResidentAddress;
	private RadioButton rbSex;
	private RadioGroup rgGender;
	/**
	 * Static so the static DatePickerFragment can write the picked date to it and set or clear its
	 * error.
	 */
	private static Button btn_dobDate;
	/**
	 * Both placeholders are "Select", which is the text validateFields treats as "nothing chosen"
	 * for the spinners and the date button.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	public static final String DOB_TEXT = "Select";
	public static final String MALE_TEXT = "Male";
	public static final String FEMALE_TEXT = "Female";
	private Spinner spnCountry, spnCountryNationality;
	private TextView txtCountry, txtCountryNationality;
	/**
	 * Nationalities rejected by validateFields. The match is exact and case-sensitive against the
	 * spinner item text.
	 */
	private String[] stArrCountryUnSupported = { "Afghanistan", "Algeria", "Arab Saudi", "Bangladesh", "Iran", "Iraq", "Pakistan", "Sri Lanka", "Sudan", "Nigeria" };
	ArrayAdapter<CharSequence> adapterSpnCountry, adapterSpnCountryNationality;
	public AlertSms alertSms = new AlertSms();
	/**
	 * Last accepted or initial picker date. Month is zero-based as in Calendar, and these values
	 * seed the next dialog.
	 */
	private static int yy;
	private static int mm;
	private static int dd;

	// ================ Over-ride Function =================
	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// Requesting the action bar feature has to happen before setContentView, or the window
		// rejects it.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_app_frm1);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A new store is created here, so the mode checked in getCurrentDate and onResume comes
		// from this fresh object.
		asdconinf = new AppStoreDatas();

		// Must run after asdconinf exists, because it reads the apply/edit mode from it.
		getCurrentDate();

		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtMiddleName = (EditText) findViewById(R.id.txt_middlename);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		rgGender = (RadioGroup) findViewById(R.id.rg_gender);
		btn_dobDate = (Button) findViewById(R.id.btn_dobDate);
		txtCountry = (TextView) findViewById(R.id.txt_country);
		spnCountry = (Spinner) findViewById(R.id.spn_country);
		adapterSpnCountry = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapterSpnCountry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapterSpnCountry);
		txtCountryNationality = (TextView) findViewById(R.id.txt_country_nationality);
		spnCountryNationality = (Spinner) findViewById(R.id.spn_country_nationality);
		adapterSpnCountryNationality = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapterSpnCountryNationality.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountryNationality.setAdapter(adapterSpnCountryNationality);
		txtResidentAddress = (EditText) findViewById(R.id.txt_resident_address);
		// On first creation sexId is 0, so this resolves the button the layout has checked by
		// default.
		rbSex = (RadioButton) findViewById((sexId != 0) ? sexId : rgGender.getCheckedRadioButtonId());
		rbSex.setChecked(true);
		btn_dobDate.setText(DOB_TEXT);

		spnCountry.setOnItemSelectedListener(new CountrySpinner());
		spnCountryNationality.setOnItemSelectedListener(new CountryNationalitySpinner());
	}

	/**
	 * Handler for the Next button. It only advances when every check in validateFields passes.
	 */
	public void clickNext(View v) {
		if (validateFields()) // check validate fields
		{
			// Writes to First.asdconinf, not to this activity's asdconinf; sex, country and
			// countryNationality are the values refreshed by validateFields and the spinner
			// listeners.
			First.asdconinf.setStTmpSurname(txtSurName.getText().toString());
			First.asdconinf.setStTmpMiddleName(txtMiddleName.getText().toString());
			First.asdconinf.setStTmpGivenName(txtGivenName.getText().toString());
			First.asdconinf.setStTmpSex(sex);
			First.asdconinf.setStTmpDob(btn_dobDate.getText().toString());
			First.asdconinf.setStTmpCOB(country);
			First.asdconinf.setStTmpNationality(countryNationality);
			First.asdconinf.setStTmpResidentAdd(txtResidentAddress.getText().toString());
			startActivity(new Intent(this, Step2.class));
		}

	}

	/**
	 * Saves the current form into this activity's store, so the next onResume in "Apply" mode can
	 * restore it.
	 */
	void storeDataStep1() {
		asdconinf.setStTmpSurname(txtSurName.getText().toString());
		asdconinf.setStTmpMiddleName(txtMiddleName.getText().toString());
		asdconinf.setStTmpGivenName(txtGivenName.getText().toString());
		asdconinf.setStTmpSex(sex);
		asdconinf.setStTmpDob(btn_dobDate.getText().toString());
		asdconinf.setStTmpCOB(country);
		asdconinf.setStTmpNationality(countryNationality);
		asdconinf.setStTmpResidentAdd(txtResidentAddress.getText().toString());
	}

	public boolean validateFields() {
		// Old errors are cleared first, so only the field found invalid in this pass is marked.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		btn_dobDate.setError(null);
		txtResidentAddress.setError(null);

		boolean cancel = false;
		View focusView = null;
		// checking required fields
		surName = txtSurName.getText().toString();
		middleName = txtMiddleName.getText().toString();
		givenName = txtGivenName.getText().toString();

		// A sex chosen through onRadioButtonClicked or restored by onResume wins. Otherwise the
		// label text of the default button is used.
		sex = (!TextUtils.isEmpty(sex)) ? sex : rbSex.getText().toString();
		dob = btn_dobDate.getText().toString();

		residentAddress = txtResidentAddress.getText().toString();

		// The checks form an else-if chain, so only the first failing field is flagged and
		// focused. For example, with an empty surname and no date, only the surname shows an
		// error.
		if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true;
		} else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
			cancel = true;
		}

		else if ((DOB_TEXT).equalsIgnoreCase(dob))
		{
			btn_dobDate.setError(getString(R.string.error_field_required));
			focusView = btn_dobDate;
			cancel = true;
			alertSms.ShowAlertSms(Step1.this, "Message:", "The date of birth field is required", "Ok", null, true, false);
		}

		else if ((ADD_COUNTRY_TEXT).equalsIgnoreCase(country.trim())) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			cancel = true;
			alertSms.ShowAlertSms(Step1.this, "Message:", "The country field is required", "Ok", null, true, false);
		} else if ((ADD_COUNTRY_TEXT).equalsIgnoreCase(countryNationality.trim())) {
			txtCountryNationality.setError(getString(R.string.error_field_required));
			focusView = txtCountryNationality;
			cancel = true;
			alertSms.ShowAlertSms(Step1.this, "Message:", "The country of nationality field is required", "Ok", null, true, false);
		} else {
			// reject nationalities not eligible for the e-Visa service
			for (int i = 0; i < stArrCountryUnSupported.length; i++) {
				if ((countryNationality == stArrCountryUnSupported[i]) || stArrCountryUnSupported[i].equals(countryNationality)) {
					txtCountryNationality.setError(getString(R.string.error_field_required));
					focusView = txtCountryNationality;
					cancel = true;

					alertSms.ShowAlertSms(Step1.this, "Message:", "Sorry, the country you have selected is not eligible for e-Visa service of the Kingdom of Cambodia. Please proceed to our nearest embassy in your region.", "Ok", null, true, false);
				}
			}
		}

		// focusView is set whenever cancel is set, so focus lands on the field that failed.
		if (cancel) {
			focusView.requestFocus();
			return false;
		} else {

			return true;
		}
	}

	/**
	 * Handler for the date button. It opens the picker as a dialog fragment tagged "DatePicker".
	 */
	public void showDatePickerDialog(View view) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	/**
	 * Static nested class, so it can reach only the activity's static fields: yy, mm, dd and
	 * btn_dobDate.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Open the picker on the stored date
			return new DatePickerDialog(getActivity(), this, Step1.yy, Step1.mm, Step1.dd);
		}

		// Connect the date value with the date-picker button
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// A negative age means the picked date lies after today. In that case the stored date
			// and the button text stay as they were.
			int age = GetAge.getAge(year, month, day);
			// reject dates in the future
			if (age < 0) {
				Toast.makeText(getActivity(), "Your birthday seens to be in furture, select other", Toast.LENGTH_SHORT).show();
				btn_dobDate.setError(getString(R.string.error_field_required));

			}

			else {
				// Display selected date in textbox
				Step1.yy = year;
				Step1.mm = month;
				Step1.dd = day;
				// The month is zero-based, so 1 is added. For example, year 1990, month 2, day 7
				// displays as "1990-03-07".
				btn_dobDate.setText(new StringBuilder().append(year).append("-").append(pad(month + 1)).append("-").append(pad(day)));
				btn_dobDate.setError(null);
			}
		}
	}

	/**
	 * Seeds yy, mm and dd for the first time the picker opens.
	 */
	private void getCurrentDate() {
		Calendar now = Calendar.getInstance();

		if ("Edit".equalsIgnoreCase(asdconinf.getStApplyEdit())) {
			// Expects the stored birth date as year-month-day joined by "-". For example,
			// "1990-03-07" gives yy 1990, mm 2, dd 7, since the month is shifted back to
			// zero-based.
			String[] dateParts = DownloadNoAcc.asdEdit.getStTmpDob().split("-");
			Step1.yy = Integer.parseInt(dateParts[0]);
			Step1.mm = Integer.parseInt(dateParts[1]) - 1;
			Step1.dd = Integer.parseInt(dateParts[2]);
		}

		else {
			Step1.yy = now.get(Calendar.YEAR);

			Step1.mm = now.get(Calendar.MONTH); // Note; January is actually 0,
												// not 1

			Step1.dd = now.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Left-pads one-digit values to two digits: 3 gives "03", and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Shared click handler for both gender radio buttons. It records the choice only when the
	 * clicked button ends up checked.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.rd_m:
			if (checked) {
				sexId = view.getId();
				sex = MALE_TEXT;
			}
			break;

		case R.id.rd_f:
			if (checked) {
				sexId = view.getId();
				sex = FEMALE_TEXT;
			}
			break;
		}
	}

	/**
	 * The Up button saves the form into asdconinf before finishing. The call then still goes on to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			storeDataStep1();
			this.finish();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Refills the form from this activity's own store, which onStop or the Up button filled.
		if ("Apply".equalsIgnoreCase(asdconinf.getStApplyEdit())) {
			txtSurName.setText(asdconinf.getStTmpSurname());

			txtMiddleName.setText(asdconinf.getStTmpMiddleName());

			txtGivenName.setText(asdconinf.getStTmpGivenName());

			if (asdconinf.getStTmpSex() != null) {
				sex = asdconinf.getStTmpSex();
				RadioButton rdm = (RadioButton) findViewById(R.id.rd_m);
				RadioButton rdf = (RadioButton) findViewById(R.id.rd_f);
				// Any saved sex other than "Male" (ignoring case) checks the female button.
				if (Step1.MALE_TEXT.equalsIgnoreCase(asdconinf.getStTmpSex())) {
					rdm.setChecked(true);
				} else {
					rdf.setChecked(true);
				}
			}

			// Values equal to the "Select" placeholder are skipped, so the button keeps its
			// default text.
			if (asdconinf.getStTmpDob() != null && !asdconinf.getStTmpDob().equalsIgnoreCase(Step1.DOB_TEXT)) {
				btn_dobDate.setText(asdconinf.getStTmpDob());

			}

			if (asdconinf.getStTmpCOB() != null && !asdconinf.getStTmpCOB().equalsIgnoreCase(Step1.ADD_COUNTRY_TEXT)) {
				// Spinner items are matched by exact, case-sensitive text. The loop scans all
				// items, and a stored value not in the array leaves the selection unchanged.
				for (int i = 0; i < adapterSpnCountry.getCount(); i++) {
					if (adapterSpnCountry.getItem(i).equals(asdconinf.getStTmpCOB())) {
						spnCountry.setSelection(i);
					}
				}
			}

			if (asdconinf.getStTmpNationality() != null && !asdconinf.getStTmpNationality().equalsIgnoreCase(Step1.ADD_COUNTRY_TEXT)) {
				for (int i = 0; i < adapterSpnCountryNationality.getCount(); i++) {
					if (adapterSpnCountryNationality.getItem(i).equals(asdconinf.getStTmpNationality())) {
						spnCountryNationality.setSelection(i);
					}
				}
			}

			if (asdconinf.getStTmpResidentAdd() != null) {
				txtResidentAddress.setText(asdconinf.getStTmpResidentAdd());

			}
		} else if ("Edit".equalsIgnoreCase(asdconinf.getStApplyEdit())) {
			// Like the apply branch, this matches spinner items with equals, so entries must match
			// the array text exactly.
			txtSurName.setText(DownloadNoAcc.asdEdit.getStTmpSurname());

			txtMiddleName.setText(DownloadNoAcc.asdEdit.getStTmpMiddleName());

			txtGivenName.setText(DownloadNoAcc.asdEdit.getStTmpGivenName());

			if (DownloadNoAcc.asdEdit.getStTmpSex() != null) {
				sex = DownloadNoAcc.asdEdit.getStTmpSex();
				RadioButton rdm = (RadioButton) findViewById(R.id.rd_m);
				RadioButton rdf = (RadioButton) findViewById(R.id.rd_f);
				if (Step1.MALE_TEXT.equalsIgnoreCase(DownloadNoAcc.asdEdit.getStTmpSex())) {
					rdm.setChecked(true);
				} else {
					rdf.setChecked(true);
				}
			}

			if (DownloadNoAcc.asdEdit.getStTmpDob() != null && !DownloadNoAcc.asdEdit.getStTmpDob().equalsIgnoreCase(Step1.DOB_TEXT)) {
				btn_dobDate.setText(DownloadNoAcc.asdEdit.getStTmpDob());
			}

			if (DownloadNoAcc.asdEdit.getStTmpCOB() != null && !DownloadNoAcc.asdEdit.getStTmpCOB().equalsIgnoreCase(Step1.ADD_COUNTRY_TEXT)) {
				for (int i = 0; i < adapterSpnCountry.getCount(); i++) {
					if (adapterSpnCountry.getItem(i).equals(DownloadNoAcc.asdEdit.getStTmpCOB())) {
						spnCountry.setSelection(i);
					}
				}
			}

			if (DownloadNoAcc.asdEdit.getStTmpNationality() != null && !DownloadNoAcc.asdEdit.getStTmpNationality().equalsIgnoreCase(Step1.ADD_COUNTRY_TEXT)) {
				for (int i = 0; i < adapterSpnCountryNationality.getCount(); i++) {
					if (adapterSpnCountryNationality.getItem(i).equals(DownloadNoAcc.asdEdit.getStTmpNationality())) {
						spnCountryNationality.setSelection(i);
					}
				}
			}

			if (DownloadNoAcc.asdEdit.getStTmpResidentAdd() != null) {
				txtResidentAddress.setText(DownloadNoAcc.asdEdit.getStTmpResidentAdd());

			}
		}
		// The superclass call comes after the form has been refilled from the store.
		super.onResume();

	}

	@Override
	protected void onStop() {
		// Saving on every stop keeps the store current whenever the screen leaves view, including
		// when Step2 opens on top.
		storeDataStep1();
		super.onStop();
	}

	/**
	 * Keeps the country field in step with the spinner. It clears the error once a real country
	 * replaces the placeholder.
	 */
	public class CountrySpinner implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			country = parent.getItemAtPosition(pos).toString();
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
				txtCountry.setError(null);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	/**
	 * Works the same way as CountrySpinner, but for countryNationality, which validateFields
	 * checks against the placeholder and the unsupported list.
	 */
	public class CountryNationalitySpinner implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			countryNationality = parent.getItemAtPosition(pos).toString();
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality.trim())) {
				txtCountryNationality.setError(null);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
}
