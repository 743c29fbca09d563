/*
 * Runs the first form step of an application: surname, middle and given names, gender, date of
 * birth, country, nationality and resident address. Entries go into the shared Existing.apsExiting
 * on Next, on the home button and in onStop, and onResume writes them back into the widgets, so
 * the form survives leaving and returning. The date picker is a static nested fragment, so it
 * shares the picked date and the date button through static fields. validateFields checks the
 * required fields one at a time and rejects the listed nationalities before Next starts Step2. A
 * pair of static status flags lets onRestart close this screen after a report-view round.
 */
package com.bralavo.v3;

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
import com.bralavo.GetAge;
import com.bralavo.R;
import com.bralavo.StringUtils;
import com.bralavo.apply_no_acc.DownloadNoAcc;

import java.util.Calendar;

public class Step1 extends FragmentActivity {
	/**
	 * Both adapters load the same array resource, so country and nationality offer identical item
	 * lists.
	 */
	ArrayAdapter<CharSequence> adapterSpnCountry;
	ArrayAdapter<CharSequence> adapterSpnCountryNationality;
	/**
	 * Static, so the values outlive this instance; onRestart closes the screen only when both are
	 * non-empty.
	 */
	public static String STATUS_TRANSACTION_REPORT_VIEW = "";
	public static String STATUS_TRANSACTION_REPORT_COMMPLET = "";
	private EditText txtSurName;
	private EditText txtMiddleName;
	private EditText txtGivenName;
	private RadioGroup rgGender;
	private RadioButton rbSex;
	/**
	 * The date button shows this placeholder until a date is accepted; validation treats it, in
	 * any case, as no date chosen.
	 */
	public static final String DOB_TEXT = "Select";
	private Spinner spnCountry;
	/**
	 * Placeholder item text in both spinners; when it is still selected, the country is treated as
	 * not chosen.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	private TextView txtCountry;
	private TextView txtCountryNationality;
	private EditText txtResidentAddress;
	private Spinner spnCountryNationality;
	public static final String MALE_TEXT = "Male";
	public static final String FEMALE_TEXT = "Female";
	private String surName;
	private String middleName;
	private String givenName;
	/**
	 * Zero until a gender radio button is clicked; after that it holds the clicked button's view
	 * id.
	 */
	private int sexId;
	private String sex;
	private String dob;
	private String country;
	private String countryNationality;
	private String residentAddress;
	/**
	 * Nationalities refused in validateFields; matching is by exact string, so each entry must be
	 * spelled as in the spinner array.
	 */
	private String stArrCountryUnSupported[] = { "Afghanistan", "Algeria","Arab Saudi", "Bangladesh","Iran", "Iraq", "Pakistan", "Sri Lanka", "Sudan", "Nigeria"};
	public AlertSms alertSms = new AlertSms();
	/**
	 * Static because the static DatePickerFragment cannot reach instance fields; mm is zero-based
	 * like Calendar.MONTH.
	 */
	private static int yy;
	private static int mm;
	private static int dd;
	/**
	 * Static so the date fragment can write the chosen date and error onto the button directly.
	 */
	private static Button btn_dobDate;
  
	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_app_frm1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Seeds yy, mm and dd before any view exists, so the picker opens on today or on the
		// edited record's date.
		getCurrentDate();
		// A Step1 opened without the extra (a new application from Second) must not inherit the
		// flag of an earlier, abandoned round from MultiApply.
		STATUS_TRANSACTION_REPORT_VIEW = "";
		// Only a non-empty "status_transaction_report_view" extra sets the flag again after the
		// reset above.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bun = getIntent().getExtras();
			if (StringUtils.isNotEmpty(bun.getString("status_transaction_report_view"))) {
				STATUS_TRANSACTION_REPORT_VIEW = "status_transaction_report_view";
			}
		}

		txtSurName = (EditText) findViewById(R.id.txt_surname);
		txtMiddleName = (EditText) findViewById(R.id.txt_middlename);
		txtGivenName = (EditText) findViewById(R.id.txt_givenname);
		rgGender = (RadioGroup) findViewById(R.id.rg_gender);
		btn_dobDate = (Button) findViewById(R.id.btn_dobDate);
		txtCountry = (TextView) findViewById(R.id.txt_country);
		spnCountry = (Spinner) findViewById(R.id.spn_country);
		adapterSpnCountry = ArrayAdapter.createFromResource(this, R.array.array_spn_cont,android.R.layout.simple_spinner_item);
		adapterSpnCountry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountry.setAdapter(adapterSpnCountry);
		txtCountryNationality = (TextView) findViewById(R.id.txt_country_nationality);
		spnCountryNationality = (Spinner) findViewById(R.id.spn_country_nationality);
		adapterSpnCountryNationality = ArrayAdapter.createFromResource(this,R.array.array_spn_cont,android.R.layout.simple_spinner_item);
		adapterSpnCountryNationality.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountryNationality.setAdapter(adapterSpnCountryNationality); 
		txtResidentAddress = (EditText) findViewById(R.id.txt_resident_address);
		
		// sexId is still 0 on a fresh instance here, so rbSex is the button the group has checked
		// from its layout.
		rbSex = (RadioButton) findViewById(sexId != 0 ? sexId : rgGender.getCheckedRadioButtonId());
		
		rbSex.setChecked(true); 

		// Starts with the placeholder; onResume replaces it with a stored date when one exists.
		btn_dobDate.setText(DOB_TEXT);
		spnCountry.setOnItemSelectedListener(new CountrySpinner());  
		spnCountryNationality.setOnItemSelectedListener(new CountryNationalitySpinner());

	}

	public void  clickNext(View v) {	
		// Data is stored only after validation passes; Step2 is started on top, so this screen
		// stays in the back stack.
		if (validateFields()) {
			storeDataStep1();
			startActivity(new Intent(this,Step2.class));
		}
	}

	@Override
	protected void onRestart() { 
		super.onRestart();
		// Both flags must be set; they are cleared before finishing, so a later Step1 does not
		// close at once as well.
		if (StringUtils.isNotEmpty(STATUS_TRANSACTION_REPORT_COMMPLET) && StringUtils.isNotEmpty(STATUS_TRANSACTION_REPORT_VIEW)) {
           STATUS_TRANSACTION_REPORT_COMMPLET = "";
           STATUS_TRANSACTION_REPORT_VIEW = "";
			finish(); 
		}
	}

	// Store the entered data without pressing the continue button
	void storeDataStep1(){
		Existing.apsExiting.setStTmpSurname(txtSurName.getText().toString()); 
		Existing.apsExiting.setStTmpMiddleName(txtMiddleName.getText().toString());
		Existing.apsExiting.setStTmpGivenName(txtGivenName.getText().toString());
		Existing.apsExiting.setStTmpSex(sex);
		Existing.apsExiting.setStTmpDob(btn_dobDate.getText().toString());
		Existing.apsExiting.setStTmpCOB(country);
		Existing.apsExiting.setStTmpNationality(countryNationality);
		Existing.apsExiting.setStTmpResidentAdd(txtResidentAddress.getText().toString()); 
	}
	 
	// validation of input field required
	public boolean validateFields() {
		// Errors are cleared first, so after a retry only the field that still fails shows an
		// error.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		btn_dobDate.setError(null);
		txtResidentAddress.setError(null);
		boolean cancel = false;
		View focusView = null;
		surName = txtSurName.getText().toString();
		middleName = txtMiddleName.getText().toString();
		givenName = txtGivenName.getText().toString();
		// Keeps the clicked or restored radio choice. Without either, falls back to the label of
		// the default-checked button.
		sex = !TextUtils.isEmpty(sex) ? sex : rbSex.getText().toString();
		dob = btn_dobDate.getText().toString();
		residentAddress = txtResidentAddress.getText().toString();
		// Check for a valid surname.
		if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
			txtSurName.setError(getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true;
		} else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
			txtGivenName.setError(getString(R.string.error_field_required));
			focusView = txtGivenName;
			cancel = true;
		} else if (DOB_TEXT.equalsIgnoreCase(dob)) {
			btn_dobDate.setError(getString(R.string.error_field_required));
			focusView = btn_dobDate;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message:", "The date of birth field is required", "Ok", null, true,false);
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
			txtCountry.setError(getString(R.string.error_field_required));
			focusView = txtCountry;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message:", "The country field is required", "Ok", null, true,false);
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality.trim())) {
			txtCountryNationality.setError(getString(R.string.error_field_required));
			focusView = txtCountryNationality;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message:",
					"The country of nationality field is required", "Ok",
					null, true, false);
		}  else {
			// The loop checks every entry rather than stopping at a match; because the list holds
			// no duplicates, at most one alert is shown.
			for (int i=0; i < stArrCountryUnSupported.length; i++) {
				if (countryNationality == stArrCountryUnSupported[i] || stArrCountryUnSupported[i].equals(countryNationality)){
					txtCountryNationality.setError(getString(R.string.error_field_required));
					focusView = txtCountryNationality;
					cancel = true; 
					alertSms.ShowAlertSms(this, "Message:","Sorry, the country you have selected is not eligible for e-Visa service of the Kingdom of Cambodia. Please proceed to our nearest embassy in your region.","Ok",null, true, false);
				}
			}
		}
	
		if (cancel) { 
			// focusView is set on every branch that sets cancel, so the failing field always gets
			// focus.
			focusView.requestFocus();
		}

		return !cancel;
	} 
 
	public class CountrySpinner implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Selecting the placeholder again leaves any existing error on the country label.
			country = parent.getItemAtPosition(pos).toString();
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
				txtCountry.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	public class CountryNationalitySpinner implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			countryNationality = parent.getItemAtPosition(pos).toString();
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality.trim())) {
				txtCountryNationality.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
 
	}
 
	public void showDatePickerDialog(View view) {
		DialogFragment dialogFragment = new DatePickerFragment();
		dialogFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on yy, mm and dd: today, the edited record's date, or the last date accepted.
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			int age = GetAge.getAge(year, month, day);
			// A negative age from GetAge.getAge is treated as a date in the future; the date is
			// rejected and the button keeps its previous text.
			if (age < 0) {
				Toast.makeText(getActivity(),"Your birthday seens to be in furture, select other",Toast.LENGTH_SHORT).show();
				Step1.btn_dobDate.setError(getString(R.string.error_field_required));
			} else {
				// An accepted date is kept in the statics, so reopening the picker starts on it.
				yy = year;
				mm = month;
				dd = day;
				// DatePicker months are zero-based, hence month + 1: year 1990, month 0, day 5
				// gives "1990-01-05".
				Step1.btn_dobDate.setText(new StringBuilder().append(year)
						.append("-").append(pad(month + 1)).append("-")
						.append(pad(day)));
				Step1.btn_dobDate.setError(null);
			}
		}
	}
	
	private void getCurrentDate() {
		final Calendar c = Calendar.getInstance();
		if ("Edit".equalsIgnoreCase(Existing.apsExiting.getStApplyEdit())) {
			// Edit mode expects the stored date as year-month-day text: "1990-01-05" gives yy
			// 1990, mm 0 after the minus one, and dd 5.
			String strDob = DownloadNoAcc.asdEdit.getStTmpDob();
			String dateParts[] = strDob.split("-"); 
			yy = Integer.parseInt(dateParts[0]);
			mm = Integer.parseInt(dateParts[1])-1; 
			dd = Integer.parseInt(dateParts[2]);
		} else {
			yy = c.get(Calendar.YEAR);
			mm = c.get(Calendar.MONTH);
			dd = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	private static String pad(int c) {
		// Zero-pads single digits to two: 7 gives "07", while 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch (view.getId()) {
		case R.id.rd_m:
			// Only a checked button updates the choice, so the stored label always matches the
			// selected radio button.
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
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ((item.getItemId())) {
		case android.R.id.home:
			// Entries are saved before finishing, so returning later restores them; the item is
			// then still passed to super.
			storeDataStep1();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return, writing the shared entries back over the
		// widgets.
		txtSurName.setText(Existing.apsExiting.getStTmpSurname());
		txtMiddleName.setText(Existing.apsExiting.getStTmpMiddleName());
		txtGivenName.setText(Existing.apsExiting.getStTmpGivenName());
		// Any stored value other than "Male" (case-insensitive) checks Female. The checked choice
		// is kept as a click would keep it, so Next stores what is shown.
		if (Existing.apsExiting.getStTmpSex() != null) {
			RadioButton rdMale = (RadioButton) findViewById(R.id.rd_m), rdFemale = (RadioButton) findViewById(R.id.rd_f);
			if ("Male".equalsIgnoreCase(Existing.apsExiting.getStTmpSex())) {
				rdMale.setChecked(true);
				sex = MALE_TEXT;
			} else {rdFemale.setChecked(true); sex = FEMALE_TEXT;}}

		// The placeholder is not restored, so the button keeps its own "Select" text.
		if (Existing.apsExiting.getStTmpDob() != null && !Existing.apsExiting.getStTmpDob().equalsIgnoreCase("Select")) {
			btn_dobDate.setText(Existing.apsExiting.getStTmpDob());}

		if (Existing.apsExiting.getStTmpCOB() != null && !Existing.apsExiting.getStTmpCOB().equalsIgnoreCase("Select")) {
			for (int i = 0; i < adapterSpnCountry.getCount(); i++) {
				// The loop does not stop at a match; with unique items, the single match decides
				// the selection, and the spinner listener then updates country from it.
				if (Existing.apsExiting.getStTmpCOB().equals(adapterSpnCountry.getItem(i).toString())) {
					spnCountry.setSelection(i);
				}
			}
		}

		if (Existing.apsExiting.getStTmpNationality() != null && !Existing.apsExiting.getStTmpNationality().equalsIgnoreCase("Select")) {
			for (int i = 0; i < adapterSpnCountryNationality.getCount(); i++) {
				if (Existing.apsExiting.getStTmpNationality().equals(adapterSpnCountryNationality.getItem(i).toString())) {
					spnCountryNationality.setSelection(i);
				}
			}
		}

		if (Existing.apsExiting.getStTmpResidentAdd() != null) {
			txtResidentAddress.setText(Existing.apsExiting.getStTmpResidentAdd());}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Saving here also covers moving on to Step2 or to the background, not only the buttons
		// that save.
		storeDataStep1();
		super.onStop();
	}
}
