/*
 * Collects the first page of an application form (names, sex, date of birth, country of birth,
 * nationality and resident address) and validates it before opening Step2. Entered values live in
 * the shared First.asdconinf object: storeDataStep1 writes them there from clickNext and onStop,
 * and onResume reads them back into the widgets, so the form keeps its contents when the user
 * leaves and returns. Spinner listeners and radio-button clicks update the country, nationality
 * and sex fields as the user acts. The static date picker fragment writes the chosen date into
 * static fields and the static date button, and getCurrentDate seeds those fields from today or,
 * in edit mode, from the stored date.
 */
package com.bralavo.apply_no_acc;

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

import java.util.Calendar;

public class Step1 extends FragmentActivity  {
	
	// Surname
	private EditText txtSurName;
	private String surName;
	
	// Middle Name
	private EditText txtMiddleName;
	private String middleName;
	
	//Given name
	private EditText txtGivenName;
	private String givenName;
	
	// Sex
	private RadioGroup rgGender;
	private String sex;
	private int sexId;
	
	// DOB
	private static Button btn_dobDate;
	/**
	 * Zero-based month in mm, as Calendar and DatePickerDialog use it; static so the static
	 * DatePickerFragment can read and write them.
	 */
	private static int dd,mm,yy;
	private String dob;
	/**
	 * Placeholder label on the date button; validation treats a button still showing it, in any
	 * case, as no date chosen.
	 */
	public static final String DOB_TEXT="Select";
	
	// Country of birth
	private Spinner spnCountry;
	private TextView txtCountry;
	private String country;
	/**
	 * First entry text the spinners are compared against; a country or nationality equal to it,
	 * ignoring case and surrounding spaces, counts as unselected.
	 */
	public static final String ADD_COUNTRY_TEXT="Select";	
	ArrayAdapter<CharSequence> adapterSpnCountry;
	
	// Nationality
	private Spinner spnCountryNationality;
	private TextView txtCountryNationality;
	private String countryNationality;	
	ArrayAdapter<CharSequence> adapterSpnCountryNationality;
	
	
	
	// Resident Address
	private EditText txtResidentAddress;
	private String residentAddress;
	
	public static final String MALE_TEXT="Male";
	public static final String FEMALE_TEXT="Female";
	
	private RadioButton rbSex;
	
	/**
	 * Nationalities rejected by validateFields, matched by exact spelling against the spinner item
	 * text.
	 */
	private String[] stArrCountryUnSupported = {"Afghanistan", "Algeria", "Arab Saudi","Bangladesh","Iran","Iraq","Pakistan","Sri Lanka","Sudan","Nigeria"};
	
	public AlertSms alertSms= new AlertSms();
	String LBL_BTN_POSITIVE="OK";
	@Override
	protected void onCreate(Bundle saveBundle){
		super.onCreate(saveBundle);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_app_frm1);	
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs before any picker can open, so yy, mm and dd are set when DatePickerFragment builds
		// its dialog.
		getCurrentDate();
		// Replaces the "OK" default with the localized label used on every alert button.
		LBL_BTN_POSITIVE= this.getResources().getString(R.string.positive_label_button_dialog_confirm);
	
		// Surname
		txtSurName=(EditText) this.findViewById(R.id.txt_surname);
		// Middle name
		txtMiddleName=(EditText) this.findViewById(R.id.txt_middlename);
		// Given Name
		txtGivenName=(EditText) this.findViewById(R.id.txt_givenname);
		
		// Gender
		rgGender=(RadioGroup) this.findViewById(R.id.rg_gender);
		// DOB
		btn_dobDate=(Button) this.findViewById(R.id.btn_dobDate);
		
		// Country of birth
		this.txtCountry=(TextView) this.findViewById(R.id.txt_country);
		this.spnCountry = (Spinner) this.findViewById(R.id.spn_country);
		// Both spinners are filled from the same array resource, so the nationality and
		// birth-country lists hold the same entries.
		adapterSpnCountry = ArrayAdapter.createFromResource(
				this,
				R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapterSpnCountry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		this.spnCountry.setAdapter(adapterSpnCountry);
		
		// Nationality
		this.txtCountryNationality=(TextView) this.findViewById(R.id.txt_country_nationality);
		
		this.spnCountryNationality=(Spinner) this.findViewById(R.id.spn_country_nationality);
		adapterSpnCountryNationality = ArrayAdapter.createFromResource(
				this,  R.array.array_spn_cont,
				android.R.layout.simple_spinner_item);
		adapterSpnCountryNationality
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		this.spnCountryNationality.setAdapter(adapterSpnCountryNationality);
		
		// Resident Address 
		txtResidentAddress=(EditText) this.findViewById(R.id.txt_resident_address);
		
		// On a fresh activity sexId is still 0, so the button already checked in the group layout
		// is used and becomes the fallback label for sex in validateFields.
		this.rbSex = (RadioButton) this
		.findViewById(this.sexId != 0 ? this.sexId : rgGender.getCheckedRadioButtonId());
		this.rbSex.setChecked(true);
		
		
		// The placeholder is shown first; onResume later replaces it with a stored date when one
		// exists.
		btn_dobDate.setText(DOB_TEXT);
		spnCountry.setOnItemSelectedListener(new CountrySpinner());
		spnCountryNationality
		.setOnItemSelectedListener(new CountryNationalitySpinner());
	}
	
	public void clickNext(View v) {
		// Data is stored and Step2 opened only when every check passes; otherwise validateFields
		// has already marked and focused the faulty field.
		if (validateFields()) {
			storeDataStep1();
			startActivity(new Intent(this, Step2.class));
		}

	}	
	
	/**
	 * Copies the current widget and field values into the shared First.asdconinf. The date is
	 * taken from the button text, so it may be the placeholder; onResume skips that value when
	 * restoring.
	 */
	void storeDataStep1() {
		
		First.asdconinf.setStTmpSurname(txtSurName.getText().toString());
		First.asdconinf.setStTmpMiddleName(txtMiddleName.getText().toString());
		First.asdconinf.setStTmpGivenName(txtGivenName.getText().toString());
		First.asdconinf.setStTmpSex(this.sex);
		First.asdconinf.setStTmpDob(this.btn_dobDate.getText().toString());
		First.asdconinf.setStTmpCOB(this.country);
		First.asdconinf.setStTmpNationality(this.countryNationality);
		First.asdconinf.setStTmpResidentAdd(this.txtResidentAddress.getText().toString());
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only one error is
	 * shown per attempt. Returns true only when none fails; every failing branch sets focusView
	 * along with cancel.
	 */
	public boolean validateFields() {

		boolean cancel = false;
		View focusView = null;

		// Reset errors.
		txtSurName.setError(null);
		txtGivenName.setError(null);
		btn_dobDate.setError(null);
		txtResidentAddress.setError(null);
	
		// Store values at the time of the validate attempt.
		this.surName = txtSurName.getText().toString();
		this.middleName = txtMiddleName.getText().toString();
		this.givenName=txtGivenName.getText().toString();
		// sex is set by user clicks and restored by onResume. Without either it falls back to the
		// label of the button found in onCreate.
		this.sex=!TextUtils.isEmpty(this.sex) ? this.sex :rbSex.getText().toString();
		this.dob=btn_dobDate.getText().toString();
		this.residentAddress=txtResidentAddress.getText().toString();
		
		// Check for a valid surname.
		if (TextUtils.isEmpty(this.surName) ||  this.surName.trim().length()==0) {
			txtSurName.setError(this.getString(R.string.error_field_required));
			focusView = txtSurName;
			cancel = true; 
		} 
		// Check for a valid given name.
		else if (TextUtils.isEmpty(this.givenName)||this.givenName.trim().length()==0) {
			// validate is empty
			txtGivenName.setError(this.getString(R.string.error_field_required));
			focusView =txtGivenName;
			cancel = true;
		} else if (DOB_TEXT.equalsIgnoreCase(this.dob)) {
			// validate is empty
			btn_dobDate.setError(this.getString(R.string.error_field_required));
			focusView =btn_dobDate;
			cancel = true;
			String sms_validate_dob = "The date of birth field is required";
			alertSms.ShowAlertSms(this, "Message:", sms_validate_dob, LBL_BTN_POSITIVE,null, true, false);
		}
		
		else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {		
			this.txtCountry.setError(this.getString(R.string.error_field_required));
			focusView =this.txtCountry;
			cancel = true;
			String sms_validate_country = "The country field is required";
			alertSms.ShowAlertSms(this, "Message:", sms_validate_country, LBL_BTN_POSITIVE,null, true, false);
		} 
		else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality .trim())) {
			// validate is empty
			txtCountryNationality.setError(this.getString(R.string.error_field_required));
			focusView =txtCountryNationality;
			cancel = true;
			String sms_validate_country_nationality = "The country of nationality field is required";
			alertSms.ShowAlertSms(this, "Message:", sms_validate_country_nationality, LBL_BTN_POSITIVE,null, true, false);
		} 
		else {		
		     
				// Reject nationalities that are not supported
				for(int i=0; i < stArrCountryUnSupported.length; i++)
				{
				    if(countryNationality == stArrCountryUnSupported[i] || stArrCountryUnSupported[i].equals(countryNationality))
				    {
				    	txtCountryNationality.setError(this.getString(R.string.error_field_required));
						focusView =txtCountryNationality;
						cancel = true;
						String title_dialog_box  		           = this.getResources().getString(R.string.dialog_confirm);
						String sms_select_not_match_country = this.getResources().getString(R.string.sms_validate_select_not_match_country);
						alertSms.ShowAlertSms(this, title_dialog_box, sms_select_not_match_country, 
						LBL_BTN_POSITIVE,null, true, false);
				    }
				}
			
			
		}
	
		if (cancel) {
			// There was an error; don't proceed and focus the first
			// form field with an error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}

	}
	

	/**
	 * Keeps country in step with the birth-country spinner and clears its error once a real
	 * country is chosen.
	 */
	public class CountrySpinner implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			   // The item text itself is stored, so it must match the entries of
			   // stArrCountryUnSupported and the values restored in onResume exactly.
			   country = parent.getItemAtPosition(pos).toString();
			   if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim()))
				{
					txtCountry.setError(null);

				}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	

	
	/**
	 * Same role as CountrySpinner, for the nationality spinner and its label.
	 */
	public class CountryNationalitySpinner implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			countryNationality = parent.getItemAtPosition(pos).toString();
			// Clear the error once a real country is selected
			if (!ADD_COUNTRY_TEXT
					.equalsIgnoreCase(countryNationality.trim())) {
				txtCountryNationality.setError(null);

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/** Date of birth */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens at the stored date; mm is zero-based, which is what DatePickerDialog expects.
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			// A negative age is read as a date in the future. That date is rejected and the stored
			// date fields and button text stay as they were.
			int age = GetAge.getAge(year, monthOfYear, dayOfMonth);
			
			if(age < 0){
				Toast.makeText(getActivity(),"Your birthday seens to be in furture, select other", Toast.LENGTH_SHORT).show();
				btn_dobDate.setError(getString(R.string.error_field_required));
			}else{
				// Store the date
				
				yy =year;		
				// The zero-based month is kept as is for the next dialog; only the displayed text
				// adds one.
				mm =monthOfYear;		
				dd =dayOfMonth;	
				
				// Set the date on the button
				btn_dobDate.setText(new StringBuilder().append(year).append("-")
				.append(pad(monthOfYear + 1)).append("-")
				.append(pad(dayOfMonth)).toString());
				// Reset error
				btn_dobDate.setError(null);
			}
			
		}
	}

	/**
	 * Builds a new fragment for each click; it reads its starting date from the static fields.
	 */
	public void showDatePickerDialog(View view) {
		// Show the date picker

		DialogFragment dialogFragment = new DatePickerFragment();

		dialogFragment.show(getSupportFragmentManager(), "DatePicker");

	}

	/* Date */
	private void getCurrentDate() {
		
		final Calendar c = Calendar.getInstance();
		
		if("Edit".equalsIgnoreCase(First.asdconinf.getStApplyEdit()))
		{
			String[] dateParts = DownloadNoAcc.asdEdit.getStTmpDob().split("-");
			
			yy = Integer.parseInt(dateParts[0]);
			mm = Integer.parseInt(dateParts[1]);
			dd = Integer.parseInt(dateParts[2]);
			
			// Turns the one-based month in the stored text into the zero-based month the picker
			// uses; onDateSet adds the one back when writing the button text.
			mm = mm -1;
		}	
		else
		{
			yy = c.get(Calendar.YEAR);
			mm = c.get(Calendar.MONTH);
			dd = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Zero-pads to two digits: 7 gives "07", 12 gives "12". Used for month and day in the
	 * yyyy-MM-dd button text.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Reached only from user clicks. setChecked in onResume does not pass through here, so onResume
	 * restores sex itself.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.rd_m:
			if (checked) {
				// The id is kept so a later onCreate lookup would take this button instead of the
				// layout's checked one.
				this.sexId = view.getId();
				this.sex=MALE_TEXT;
			}
			break;
		case R.id.rd_f:
			if (checked) {
				this.sexId = view.getId();
				this.sex=FEMALE_TEXT;
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Only finishes the activity; onStop still runs afterwards and stores the fields.
		Step1.this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // handle arrow click here
	    if (item.getItemId() == android.R.id.home) {
	        finish(); // close this activity and return to preview activity (if there is any)
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs after onCreate and on every return to this screen, restoring each widget from
	 * First.asdconinf. The fields are filled before super.onResume is called.
	 */
	@Override
	protected void onResume(){
		/** Surname */
		txtSurName.setText(First.asdconinf.getStTmpSurname());
		/** Middle name */
		txtMiddleName.setText(First.asdconinf.getStTmpMiddleName());
		/** Given first name */
		txtGivenName.setText(First.asdconinf.getStTmpGivenName());
		/** Gender */
		if(First.asdconinf.getStTmpSex()!=null)
		{		
			sex = First.asdconinf.getStTmpSex();
			RadioButton rdm = (RadioButton) findViewById(R.id.rd_m);
			RadioButton rdf = (RadioButton) findViewById(R.id.rd_f);
			
			// Any stored value other than the male label, in any case, checks the female button.
			if(MALE_TEXT.equalsIgnoreCase(First.asdconinf.getStTmpSex()))
			{
				rdm.setChecked(true);
			}
			else
			{
				rdf.setChecked(true);
			}
		}
		/**Date of birth*/
		if(First.asdconinf.getStTmpDob()!=null && !First.asdconinf.getStTmpDob().equalsIgnoreCase(DOB_TEXT))
		{
			btn_dobDate.setText(First.asdconinf.getStTmpDob());
		}
		/** COB */
		if(First.asdconinf.getStTmpCOB()!=null && !First.asdconinf.getStTmpCOB().equalsIgnoreCase(ADD_COUNTRY_TEXT))
		{
			int n = adapterSpnCountry.getCount();
			
			// Finds the entry whose text equals the stored country. The loop does not break, so if
			// the text appeared twice the last index would win. Selecting it fires CountrySpinner,
			// which sets country again.
			for(int i=0;i < n ;i++)
			{
				if(First.asdconinf.getStTmpCOB().equals(adapterSpnCountry.getItem(i).toString()))
				{
					spnCountry.setSelection(i);
				}
			}
		}
		
		/** Nationality */
		if(First.asdconinf.getStTmpNationality()!=null && !First.asdconinf.getStTmpNationality().equalsIgnoreCase(ADD_COUNTRY_TEXT))
		{
			int n = adapterSpnCountryNationality.getCount();

			for(int i=0;i < n ;i++)
			{
				if(First.asdconinf.getStTmpNationality().equals(adapterSpnCountryNationality.getItem(i).toString()))
				{
					spnCountryNationality.setSelection(i);
				}
			}
		}
		/** Resident Address */
		if(First.asdconinf.getStTmpResidentAdd() !=null)
			txtResidentAddress.setText(First.asdconinf.getStTmpResidentAdd());
		
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		/**
		 * Save items for filed
		 */
		storeDataStep1();
		super.onStop();
	}

}
