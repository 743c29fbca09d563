/*
 * Runs the first page of a multi-step form and keeps its values in the shared static record
 * CheckEvisaStatusMultiApply.apsdt. The page collects surname, middle and given names, sex, date
 * of birth, country of birth, nationality and resident address. onResume copies the record into
 * the widgets and onStop copies the widgets back, so input survives leaving and returning.
 * clickNext validates in a fixed order, stores the data and opens CheckEvisaStatusStep2, and a
 * result code of 123 from that page is passed back as this page closes. The date picker is a
 * static nested fragment, so it shares the chosen date and the date button through static fields.
 */
package com.bralavo.check_status_no_acc;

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

public class CheckEvisaStatusStep1 extends FragmentActivity {

    private EditText txtSurName;

    private EditText txtMiddleName;

    private EditText txtGivenName;

    private RadioGroup rgGender;

    private Spinner spnCountry;

    private Spinner spnCountryNationality;

    private TextView txtCountry;

    private TextView txtCountryNationality;

    private EditText txtResidentAddress;

    /**
     * Static so that the static DatePickerFragment can write the chosen date into it. Each
     * onCreate replaces it with the button of the newest instance.
     */
    private static Button btn_dobDate;

    /**
     * Compared to the nationality with case-sensitive equals, so an entry blocks a country only if
     * it is spelled exactly as in the country array resource.
     */
    private String[] stArrCountryUnSupported = {"Afghanistan", "Algeria", "Arab Saudi", "Bangladesh", "Iran", "Iraq", "Pakistan",
            "Sri Lanka", "Sudan", "Nigeria"};

    /**
     * Both placeholders read "Select". The date button shows it until a date is picked, and the
     * country check treats a spinner item equal to it, ignoring case, as no selection.
     */
    public static final String DOB_TEXT = "Select";
    public static final String ADD_COUNTRY_TEXT = "Select";

    public static final String MALE_TEXT = "Male";
    public static final String FEMALE_TEXT = "Female";

    /**
     * Holds the date last chosen, seeded with today by getCurrentDate in onCreate. mm is
     * zero-based as in Calendar, so January is 0. Static so the picker fragment can read and
     * update it.
     */
    private static int yy;
    private static int mm;
    private static int dd;

    /**
     * Stays zero until onRadioButtonClicked records a choice. sex likewise stays null until a
     * click, onResume or validateFields fills it.
     */
    private int sexId;
    private RadioButton rbSex;
    private String sex;

    ArrayAdapter<CharSequence> adapterSpnCountry;
    ArrayAdapter<CharSequence> adapterSpnCountryNationality;

    private String country;
    private String countryNationality;

    private String surName;
    private String middleName;
    private String givenName;
    private String dob;
    private String residentAddress;

    public AlertSms alertSms = new AlertSms();

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);

        // The action bar feature has to be requested before setContentView, and getActionBar below
        // relies on it being present.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_app_frm1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //set current date
        getCurrentDate();

        // Set up the form fields.
        txtSurName = (EditText) findViewById(R.id.txt_surname);
        txtMiddleName = (EditText) findViewById(R.id.txt_middlename);
        txtGivenName = (EditText) findViewById(R.id.txt_givenname);

        rgGender = (RadioGroup) findViewById(R.id.rg_gender);

        // Date of birth activity
        btn_dobDate = (Button) findViewById(R.id.btn_dobDate);

        //spin country
        txtCountry = (TextView) findViewById(R.id.txt_country);
        spnCountry = (Spinner) findViewById(R.id.spn_country);

        // Create an ArrayAdapter using the string array and a default spinner layout
        adapterSpnCountry = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapterSpnCountry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // Apply the adapter to the spinner
        spnCountry.setAdapter(adapterSpnCountry);

        //spin current country
        txtCountryNationality = (TextView) findViewById(R.id.txt_country_nationality);
        spnCountryNationality = (Spinner) findViewById(R.id.spn_country_nationality);

        // Create an ArrayAdapter using the string array and a default spinner layout
        adapterSpnCountryNationality = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapterSpnCountryNationality.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // Apply the adapter to the spinner
        spnCountryNationality.setAdapter(adapterSpnCountryNationality);

        txtResidentAddress = (EditText) findViewById(R.id.txt_resident_address);

        //Check the remembered gender button, or the one checked in the layout
        rbSex = (RadioButton) findViewById(sexId != 0 ? sexId : rgGender.getCheckedRadioButtonId());
        // Relies on the layout checking one gender button by default, since sexId is still 0 when
        // onCreate runs on a new instance. rbSex later supplies the fallback sex label in
        // validateFields.
        rbSex.setChecked(true);

        //Date of birth placeholder text
        btn_dobDate.setText(DOB_TEXT);

        // Spinner item selection Listener
        spnCountry.setOnItemSelectedListener(new CountrySpinner());

        // Spinner item selection Listener
        spnCountryNationality.setOnItemSelectedListener(new CountryNationalitySpinner());

    }

    /**
     * Keeps country equal to the spinner's current text. validateFields calls country.trim() with
     * no null check, so it needs this listener to have run at least once.
     */
    public class CountrySpinner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // On selecting a spinner item
            country = parent.getItemAtPosition(pos).toString();

            // Clears the error only for a real country. Going back to "Select" leaves any error in
            // place, and validateFields sets it again.
            if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
                txtCountry.setError(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Follows the same pattern as CountrySpinner but fills countryNationality, which both the
     * placeholder check and the unsupported-country loop read.
     */
    public class CountryNationalitySpinner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // On selecting a spinner item
            countryNationality = parent.getItemAtPosition(pos).toString();

            if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality.trim())) {
                txtCountryNationality.setError(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Step 2 opens only after every check passes and the data is stored. The request code 123 is
     * never read back, because onActivityResult tests only the result code.
     */
    public void clickNext(View v) {
        if (validateFields()) {
            storeDataStep1();
            startActivityForResult(new Intent(this,CheckEvisaStatusStep2.class),123);
        }
    }

    /**
     * Copies the widget text and the sex, country and nationality fields into the shared record.
     * It also runs from onStop without validation, so the record may hold blank names or the
     * "Select" date text; onResume skips that placeholder when restoring.
     */
    void storeDataStep1(){
        CheckEvisaStatusMultiApply.apsdt.setStTmpSurname(txtSurName.getText().toString());
        CheckEvisaStatusMultiApply.apsdt.setStTmpMiddleName(txtMiddleName.getText().toString());
        CheckEvisaStatusMultiApply.apsdt.setStTmpGivenName(txtGivenName.getText().toString());
        CheckEvisaStatusMultiApply.apsdt.setStTmpSex(sex);
        CheckEvisaStatusMultiApply.apsdt.setStTmpDob(btn_dobDate.getText().toString());
        CheckEvisaStatusMultiApply.apsdt.setStTmpCOB(country);
        CheckEvisaStatusMultiApply.apsdt.setStTmpNationality(countryNationality);
        CheckEvisaStatusMultiApply.apsdt.setStTmpResidentAdd(txtResidentAddress.getText().toString());        
    }

    /**
     * Clears earlier errors and reads every field. It then checks surname, given name, date of
     * birth, country of birth and nationality in that order and stops at the first failure; middle
     * name and address are read but not required. For example, a surname of three spaces trims to
     * length 0, so only the surname error shows and focus goes there.
     */
    public boolean validateFields() {

        txtSurName.setError(null);
        txtGivenName.setError(null);
        btn_dobDate.setError(null);
        txtResidentAddress.setError(null);

        boolean cancel = false;
        View focusView = null;

        surName = txtSurName.getText().toString();
        middleName = txtMiddleName.getText().toString();
        givenName = txtGivenName.getText().toString();
        // Keeps a sex already set by a radio click or by onResume. Otherwise it falls back to the
        // label of rbSex, the button that was checked when the page was created.
        sex = !TextUtils.isEmpty(sex) ? sex : rbSex.getText().toString();
        dob = btn_dobDate.getText().toString();
        residentAddress = txtResidentAddress.getText().toString();

        // Check the required fields in order and stop at the first missing one.
        if (TextUtils.isEmpty(surName) || surName.trim().length() == 0) {
            txtSurName.setError(getString(R.string.error_field_required));
            focusView = txtSurName;
            cancel = true;
        } else if (TextUtils.isEmpty(givenName) || givenName.trim().length() == 0) {
            txtGivenName.setError(getString(R.string.error_field_required));
            focusView = txtGivenName;
            cancel = true;
        } else if (DOB_TEXT.equalsIgnoreCase(dob)) {
            // If the button still shows the placeholder, no date was picked. After a pick it holds
            // text such as 1990-01-05.
            btn_dobDate.setError(getString(R.string.error_field_required));
            focusView = btn_dobDate;
            cancel = true;
            alertSms.ShowAlertSms(CheckEvisaStatusStep1.this, "Message:", "The date of birth field is required", "Ok", null, true, false);
        } else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(country.trim())) {
            txtCountry.setError(getString(R.string.error_field_required));
            focusView = txtCountry;
            cancel = true;
            alertSms.ShowAlertSms(CheckEvisaStatusStep1.this, "Message:", "The country field is required", "Ok", null, true, false);
        } else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryNationality.trim())) {
            txtCountryNationality.setError(getString(R.string.error_field_required));
            focusView = txtCountryNationality;
            cancel = true;
            alertSms.ShowAlertSms(CheckEvisaStatusStep1.this, "Message:", "The country of nationality field is required", "Ok", null, true, false);
        } else {
            // Runs only when every required field is present. The loop has no break, but the list
            // holds no duplicates, so at most one entry matches and one alert shows. For example,
            // "Iran" matches and blocks the step, while "iran" would not.
            for (int i = 0; i < stArrCountryUnSupported.length; i++) {
                if ((countryNationality == stArrCountryUnSupported[i]) || stArrCountryUnSupported[i].equals(countryNationality)) {
                    txtCountryNationality.setError(getString(R.string.error_field_required));
                    focusView = txtCountryNationality;
                    cancel = true;
                    alertSms.ShowAlertSms(CheckEvisaStatusStep1.this, "Message:", "Sorry, the country you have selected is not eligible for e-Visa service of the Kingdom of Cambodia." +
                            " Please proceed to our nearest embassy in your region.", "Ok", null, true, false);
                }
            }
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }


    /**
     * DATE OF BIRTH CALENDER
     */
    // DialogFragment used to pick a date
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        /**
         * mm is passed straight through because DatePickerDialog also counts months from 0.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // start from the last chosen date, or the current date

            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        /**
         * The parameters shadow the static fields, which is why the writes below are qualified
         * with the class name. A negative value from GetAge.getAge is treated as a future date.
         */
        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            //If date s set in furture date than raise error
            int age = GetAge.getAge(yy, mm, dd);

            if (age < 0) {
                Toast.makeText(getActivity(),"Your birthday seens to be in furture, select other",Toast.LENGTH_SHORT).show();
                // On rejection the stored date and the button text stay as they were, so the
                // picker reopens on the previous date.
                btn_dobDate.setError(getString(R.string.error_field_required));

            }else{
                //Update the current date
                CheckEvisaStatusStep1.yy = yy;
                CheckEvisaStatusStep1.mm = mm;
                CheckEvisaStatusStep1.dd = dd;

                // The month is zero-based, so it is shifted by one before padding: yy 1990, mm 0,
                // dd 5 gives "1990-01-05".
                btn_dobDate.setText(new StringBuilder().append(yy)
                        .append("-").append(pad(mm + 1)).append("-").append(pad(dd)).toString());

                btn_dobDate.setError(null);
            }
        }
    }

    public void showDatePickerDialog(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "DatePicker");
    }

    // Get the current date
    private void getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        yy = c.get(Calendar.YEAR);
        mm = c.get(Calendar.MONTH);
        dd = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Left-pads single digits to two characters: pad(3) gives "03" and pad(12) gives "12".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Only a checked event changes state: it records the button id in sexId and the fixed label
     * MALE_TEXT or FEMALE_TEXT in sex. Any other view id falls to default and changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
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

            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this page and starts CheckEvisaStatusMultiApply again, then still lets
            // super handle the item.
            case android.R.id.home:
                // go back to the list screen
                finish();
                startActivity(new Intent(this, CheckEvisaStatusMultiApply.class));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and again on return from Step 2, and fills the widgets from the shared
     * record before super.onResume. The names are copied every time; the other fields only when
     * they are set.
     */
    @Override
    protected void onResume() {
        //Load stored data
        txtSurName.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpSurname());
        txtMiddleName.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpMiddleName());
        txtGivenName.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpGivenName());

        //Set sex if have save data
        if (CheckEvisaStatusMultiApply.apsdt.getStTmpSex() != null) {
            RadioButton rdm = (RadioButton) findViewById(R.id.rd_m);
            RadioButton rdf = (RadioButton) findViewById(R.id.rd_f);

            // Any saved value other than "Male" (ignoring case) checks the female button, so sex
            // and the radio state always end up as one of the two labels.
            if(MALE_TEXT.equalsIgnoreCase(CheckEvisaStatusMultiApply.apsdt.getStTmpSex())){
                rdm.setChecked(true);
                sex = MALE_TEXT;
            }else{
                rdf.setChecked(true);
                sex = FEMALE_TEXT;
            }
        }

        //Restore date of birth

        if (CheckEvisaStatusMultiApply.apsdt.getStTmpDob() != null && !CheckEvisaStatusMultiApply.apsdt.getStTmpDob().equalsIgnoreCase(DOB_TEXT)) {
            btn_dobDate.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpDob());
        }

        //Set country of birth update back
        if (CheckEvisaStatusMultiApply.apsdt.getStTmpCOB() != null && !CheckEvisaStatusMultiApply.apsdt.getStTmpCOB().equalsIgnoreCase(ADD_COUNTRY_TEXT)) {
            // Selects the entry equal to the saved text. With no break, the last match wins, and a
            // saved country missing from the array leaves the spinner as it was.
            for (int i=0; i<adapterSpnCountry.getCount(); i++) {
                if (adapterSpnCountry.getItem(i).equals(CheckEvisaStatusMultiApply.apsdt.getStTmpCOB())) {
                    spnCountry.setSelection(i);
                }
            }
        }
        //Set country of nationality update data
        if (CheckEvisaStatusMultiApply.apsdt.getStTmpNationality() != null && !CheckEvisaStatusMultiApply.apsdt.getStTmpNationality().equalsIgnoreCase(ADD_COUNTRY_TEXT)) {
            for (int i=0; i<adapterSpnCountryNationality.getCount(); i++) {
                if (adapterSpnCountryNationality.getItem(i).equals(CheckEvisaStatusMultiApply.apsdt.getStTmpNationality())) {
                    spnCountryNationality.setSelection(i);
                }
            }
        }
        //txt resident address update data
        if (CheckEvisaStatusMultiApply.apsdt.getStTmpResidentAdd() != null) {
            txtResidentAddress.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpResidentAdd());
        }

        super.onResume();
    }

    /**
     * Saves before stopping, so input survives both going to Step 2 and leaving the app, and
     * onResume puts it back.
     */
    @Override
    protected void onStop(){

        //Save data
        storeDataStep1();

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check what is the result code
        if (resultCode == 123) {
            // When Step 2 returns 123, this page closes too and hands the same code to its own
            // caller. Any other result keeps this page open.
            setResult(123);
            finish();
        }

    }
}
