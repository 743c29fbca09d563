/*
 * Collects the travel part of a visa application (entry date, port of entry, visa type, mode of
 * travel, arrival vehicle number and arrival time) and checks the entry date against today and the
 * passport expiry before opening ReviewApp. Spinner listeners keep the chosen rows in fields,
 * turning port and visa display texts into short codes, while two static dialog fragments write
 * picked dates and times straight into static button references. onPause copies the screen's state
 * into Step1.asdconinf and onResume reads it back, or, in edit mode, reads the application held in
 * DownloadNoAcc.asdEdit. validateFields runs before the values are copied into First.asdconinf,
 * because it refreshes the entry date, vehicle number and arrival time fields from the widgets.
 */
package com.bralavo.multi.apply;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.GetAge;
import com.bralavo.R;
import com.bralavo.apply_no_acc.DownloadNoAcc;
import com.bralavo.apply_no_acc.First;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Step3 extends FragmentActivity {

	/**
	 * Placeholder text of unset pickers and spinner rows; every required-field check compares
	 * against it case-insensitively.
	 */
	public static final String DEFAULT_TEXT = "Select";
	// Port of Entry
	public static final String ENTRY_PNHOMPENH_VAL = "PP";
	public static final String ENTRY_PNHOMPENH_TEXT = "Phnom Penh International Airport";
	public static final String ENTRY_SIEMREAP_VAL = "SR";
	public static final String ENTRY_SIEMREAP_TEXT = "Siem Reap International Airport"; 
	public static final String ENTRY_CHAMYEAM_VAL = "CY";
	public static final String ENTRY_CHAMYEAM_TEXT = "Cham Yeam (Koh Kong)";
	public static final String ENTRY_POIPET_VAL = "PO";
	public static final String ENTRY_POIPET_TEXT = "Poi Pet (Banteay Meanchey)";
	public static final String ENTRY_BAVET_VAL = "BV";
	public static final String ENTRY_BAVET_TEXT = "Bavet (Svay Rieng)";
	
	// Visa type
	public static final String VISA_TYPE_VAL = "T";
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	
	public static final String ENTRY_DATE_TEXT = "Select";	
	public static final String TIME_TEXT = "Select";
	public static final int VALID_6_MONTHS = 6;
	public static final int WITHIN_3_MONTHS = 3;
	public static final int TWO_DAYS = 2;
	private Spinner spnPortEntry, spnVisaType, spnModTravel;
	/**
	 * Port codes by spinner position: onResume indexes this array with the adapter's row numbers,
	 * so its order must match R.array.array_spn_portOfEntry row for row, and it needs at least as
	 * many entries as that resource.
	 */
	private String[] ArrEntryPort = {DEFAULT_TEXT, ENTRY_PNHOMPENH_VAL, ENTRY_SIEMREAP_VAL, ENTRY_CHAMYEAM_VAL, ENTRY_POIPET_VAL, ENTRY_BAVET_VAL};
	private EditText txtArrivalVehicleNo;
	
	ArrayAdapter<CharSequence> adapter_spn_portOfEntry, adapter_spn_visaType, adapter_spn_modTravel;
	private TextView txtPortEntry, txtVisaType, txtModTravel;
	/**
	 * Current form values: portEntry and visaType hold codes once the spinner listeners translate
	 * them, modTravel holds the shown row text.
	 */
	private String	entryDate, 
					portEntry = "", 
					visaType = "", 
					modTravel = "", 
					arrivalVehicleNo = "", 
					arrivalTime = "";
	
	/**
	 * Static so the static nested picker fragments can reach them; onCreate rebinds the buttons
	 * each time, and the entry date parts beside them keep a 0-based month as Calendar and
	 * DatePickerDialog use.
	 */
	private static Button btn_entryDate, btn_arrivalTime; 
	
	// Entry date picker values
	private static int Entyy, Entmm, Entdd;
	
	public AlertSms alertSms = new AlertSms();
		
	@SuppressLint("SimpleDateFormat") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, or the window throws;
		// the Up arrow it enables is handled in onOptionsItemSelected.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_app_frm3);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Runs before any picker can open, so EntryDatePickerFragment always finds Entyy, Entmm
		// and Entdd set when it builds its dialog.
		getCurrentDateEntry();	// initial date for the entry date picker.
		
		// Entry date
		btn_entryDate = (Button)findViewById(R.id.btn_entryDate);
				
		txtPortEntry = (TextView)findViewById(R.id.txt_port_entry);
		txtVisaType = (TextView)findViewById(R.id.txt_visa_type);
		txtModTravel = (TextView)findViewById(R.id.txt_mod_travel);
		
		spnPortEntry = (Spinner)findViewById(R.id.spn_portOfEntry);
		// Rows come from string-array resources; the selected row's text reaches the listeners
		// attached at the end of onCreate.
		adapter_spn_portOfEntry = ArrayAdapter.createFromResource(this, R.array.array_spn_portOfEntry, android.R.layout.simple_spinner_item);
		adapter_spn_portOfEntry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnPortEntry.setAdapter(adapter_spn_portOfEntry);
		
		spnVisaType = (Spinner)findViewById(R.id.spn_visaType);
		adapter_spn_visaType = ArrayAdapter.createFromResource(this, R.array.array_spn_visaType, android.R.layout.simple_spinner_item);
		adapter_spn_visaType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnVisaType.setAdapter(adapter_spn_visaType);
		
		spnModTravel = (Spinner)findViewById(R.id.spn_modTravel);
		adapter_spn_modTravel = ArrayAdapter.createFromResource(this, R.array.array_spn_modeTravel, android.R.layout.simple_spinner_item);
		adapter_spn_modTravel.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnModTravel.setAdapter(adapter_spn_modTravel);
						
		txtArrivalVehicleNo = (EditText)findViewById(R.id.txt_arrivalVehicleNo);
		btn_arrivalTime = (Button)findViewById(R.id.btn_arrivalTime);
		
		// Only when the layout still shows the placeholder is the current time filled in,
		// formatted like "9:05 AM"; arrivalTime mirrors the button text.
		if(DEFAULT_TEXT.equalsIgnoreCase(btn_arrivalTime.getText().toString().trim())){
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			String currentTime = sdf.format(new Date());
			btn_arrivalTime.setText(currentTime);
			arrivalTime = btn_arrivalTime.getText().toString();
		}
		// Spinners also report their initial row through these listeners, so portEntry, visaType
		// and modTravel start as the first row's text.
		spnPortEntry.setOnItemSelectedListener(new PortEntrySpinner());
		spnVisaType.setOnItemSelectedListener(new VisaTypeSpinner());
		spnModTravel.setOnItemSelectedListener(new ModTravelSpinner());
	}
	
	/** validate the fields before go to Review application **/
	@SuppressLint("SimpleDateFormat") public void verifyToNextReviewApp(View v){
		
		// Navigation happens only when every check passes; on failure validateFields has already
		// shown one alert and moved focus to the offending view.
		if(validateFields()){			 
			// store the entered data temporarily for the review screen
			First.asdconinf.setStTmpEntryDate(btn_entryDate.getText().toString());
			// These are the translated codes from the spinner listeners, not the visible row text.
			First.asdconinf.setStTmpPortEntry(portEntry);
			First.asdconinf.setStTmpVisaType(visaType);
			First.asdconinf.setStTmpFlightMode(modTravel);
			First.asdconinf.setStTmpVehicleNo(arrivalVehicleNo);
			First.asdconinf.setStTmpArrivalTime(btn_arrivalTime.getText().toString());
			
			Intent intent_to_review = new Intent(this, ReviewApp.class);
			startActivity(intent_to_review);	
		}
	}
	
  	@SuppressLint("SimpleDateFormat") public boolean validateFields(){
  		
  		boolean cancel = false;
		View focusView = null;
		
		// Re-read from the widgets so both the checks and the later copy in verifyToNextReviewApp
		// see the latest text.
		entryDate = btn_entryDate.getText().toString();
		arrivalVehicleNo = txtArrivalVehicleNo.getText().toString();
		arrivalTime = btn_arrivalTime.getText().toString();
		
		// Passport expiry from an earlier step, parsed below as yyyy-MM-dd.
		String expiryDate = First.asdconinf.getStTmpPPExpire();
		
		// Date format
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calExpiryDate, calEntryDate, calCurDate, calPPExpireEntryDate, calCurDate3months,
					calEntryDate3months, calCurDateAtLeast3, calEntryDateAtLeast3;
		
		calExpiryDate = Calendar.getInstance();
		calEntryDate = Calendar.getInstance();
		calCurDate = Calendar.getInstance();
						
		// Today without a time of day, as yyyy-M-d with no zero padding; parsing with yyyy-MM-dd
		// accepts the single digits, giving midnight today.
		String curDate = calCurDate.get(Calendar.YEAR) + "-" + (calCurDate.get(Calendar.MONTH) + 1) + "-" + calCurDate.get(Calendar.DAY_OF_MONTH);
		
		try{
			// current date
			calCurDate.setTime(sdf.parse(curDate));						
			// Today and the entry date get the same one-month shift, as do the expiry date and
			// six-month limit below. If the entry date is still the placeholder, its parse fails
			// and is only logged, leaving calEntryDate at the current time; the first check of the
			// chain rejects the form before that value matters.
			calCurDate.add(calCurDate.MONTH, 1);
			
			// entry date
			calEntryDate.setTime(sdf.parse(entryDate));	
			calEntryDate.add(calEntryDate.MONTH, 1);
		}catch(Exception e){
			e.printStackTrace();
		}
					
		// Get entry date plus 6 months, shifted by the same month as the expiry date below
		calPPExpireEntryDate = (Calendar) calEntryDate.clone();
		// Entry date plus one month plus six months; the expiry date, also shifted one month, must
		// be strictly later than this.
		calPPExpireEntryDate.add(calPPExpireEntryDate.MONTH, VALID_6_MONTHS);
		
		// Get passport expiry date
		try{
			// expiry date in selected by datepiker
			calExpiryDate.setTime(sdf.parse(expiryDate));						
			// On a missing or unreadable expiry the exception is only logged and calExpiryDate
			// keeps the current time without the shift.
			calExpiryDate.add(calExpiryDate.MONTH, 1);
						
		}catch(Exception e){
			e.printStackTrace();
		} 
			
		// Compare current date with date plus 3 months.
		calCurDate3months = Calendar.getInstance();
		// These two are not shifted: the limit is now plus three months with the current time of
		// day, while the entry date is at midnight, so an entry date exactly three months ahead
		// still passes.
		calEntryDate3months = Calendar.getInstance();
				
		// get date within 3 months
		calCurDate3months.add(calCurDate3months.MONTH, WITHIN_3_MONTHS);
				
		// entry date in selected by datepiker
		try{
			calEntryDate3months.setTime(sdf.parse(entryDate));					
		}catch(ParseException e){
			e.printStackTrace();
		}
				
		/** Compare current date plus 2 days with entry date **/
		// get current date plus 2 days
		calCurDateAtLeast3 = Calendar.getInstance();
		
		// entry date
		calEntryDateAtLeast3 = Calendar.getInstance();
		try{
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		}catch(ParseException e){ e.printStackTrace(); }
		// Midnight today plus one month plus two days; an entry date equal to or before this
		// fails, so with today as day 10 of a month, day 12 is rejected and day 13 accepted.
		calCurDateAtLeast3.add(calCurDateAtLeast3.MONTH, 1);
		calCurDateAtLeast3.add(calCurDateAtLeast3.DAY_OF_MONTH, 2);
				
		try{
			calEntryDateAtLeast3.setTime(sdf.parse(entryDate));
		}catch(ParseException e){ e.printStackTrace(); 	}
		calEntryDateAtLeast3.add(calEntryDateAtLeast3.MONTH, 1);
					
	  	// An else-if chain: only the first failing check sets the error mark, focus and alert, and
	  	// later checks are skipped.
	  	if(DEFAULT_TEXT.equalsIgnoreCase(entryDate)){					
			btn_entryDate.setError(getString(R.string.error_field_required));
			focusView = btn_entryDate;
			cancel = true;
			alertSms.ShowAlertSms(Step3.this, "Message", "The entry date field is required" , "OK", null, true, false);
		}else if(DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())){
			txtPortEntry.setError(getString(R.string.error_field_required));
		  	focusView = txtPortEntry;
		  	cancel = true;
		  	alertSms.ShowAlertSms(Step3.this, "Message", "The port of entry field is required" , "OK", null, true, false);
		}else if(DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())){
			txtVisaType.setError(getString(R.string.error_field_required));
		  	focusView = txtVisaType;
		  	cancel = true;	
		  	alertSms.ShowAlertSms(Step3.this, "Message", "The visa type field is required" , "OK", null, true, false);
	  	}else if(calEntryDate.getTime().before(calCurDate.getTime())){
			focusView = btn_entryDate;
			cancel = true;
			
			alertSms.ShowAlertSms(Step3.this, 
					"Message", 
					"Sorry, your entry date must be greater than or equal to the current date." ,
					"OK", 
					null, true, false);
	  		
		// entry date should within 3 months
		}else if(calEntryDate3months.getTime().after(calCurDate3months.getTime())){
	  		focusView = btn_entryDate;
	  		cancel  = true;
	  	  	alertSms.ShowAlertSms(Step3.this, 
 	  	  			"Message", 
 	  	  			"Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date.",
 	  	  			"OK", null, true, false);
		}else if(calEntryDateAtLeast3.getTime().before(calCurDateAtLeast3.getTime()) || 
				 calEntryDateAtLeast3.getTime().equals(calCurDateAtLeast3.getTime()) ){

			focusView = btn_entryDate;
	  		cancel  = true;
	  		alertSms.ShowAlertSms(Step3.this, 
 	  	  			"Message",
 	  	  			"Sorry, your entry date must be at least 3 days from now.",
 	  	  			"OK", null, true, false);
	  		
		}else if(calExpiryDate.getTime().before(calPPExpireEntryDate.getTime()) || calExpiryDate.getTime().equals(calPPExpireEntryDate.getTime())){
			// Reached when expiry is on or before entry plus six months; an entry on the 15th and
			// an expiry on the 15th six months later are equal, so the form is rejected.
			focusView = btn_entryDate;
			cancel = true;
			alertSms.ShowAlertSms(Step3.this, 
					"Message",
					"Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date.",					
					"OK", null, true, false);
		}
	  
	  	// focusView is non-null whenever cancel is true, since every failing branch assigns both.
	  	if(cancel){
			focusView.requestFocus();
		}else{
			return true;
		}
	  	return false;
	}
	
	/** Set the initial date of the entry date picker
	 **/
	private void getCurrentDateEntry(){
		// set current date
		Calendar calendar = Calendar.getInstance();
		
		// In edit mode the picker opens on the stored yyyy-MM-dd entry date; a stored month of 03
		// becomes 2, Calendar's 0-based March, and a value without three dash-separated numbers
		// throws here.
		if("Edit".equalsIgnoreCase(Step1.asdconinf.getStApplyEdit())){
			String[] stEntCal = DownloadNoAcc.asdEdit.getStTmpEntryDate().split("-");
			Entyy = Integer.parseInt(stEntCal[0]);
	  		Entmm = (Integer.parseInt(stEntCal[1])) - 1;
	  		Entdd = Integer.parseInt(stEntCal[2]);
		}else{
		  	// Otherwise the picker opens on today.
		  	Entyy = calendar.get(Calendar.YEAR);
		  	Entmm = calendar.get(Calendar.MONTH);
		  	Entdd = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}	
	
	/** show entry date **/
	public void showEntryDatePickerDialog(View view){
		DialogFragment dialogFragment = new EntryDatePickerFragment();
		dialogFragment.show(getSupportFragmentManager(), "DatePicker");
	}
			
	/** show arrival time **/
	public void showArrivalTimePickerDialog(View v){
		DialogFragment newFragment = new ArrivalTimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "TimePicker");
	}	
			
	public static class EntryDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
			
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			// Opens on the saved or last accepted date, because onDateSet writes each accepted
			// pick back into the static fields.
			return new DatePickerDialog(getActivity(), this, Entyy, Entmm, Entdd);
		}

		public void onDateSet(DatePicker view, int year, int month, int day){
			
			// A positive result from GetAge.getAge is treated as a past date: the pick is refused,
			// the button keeps its old text and gets an error mark.
			int age = GetAge.getAge(year, month, day);
			if(age > 0){
				Toast.makeText(getActivity(), "Your entry date seens to be in past, select other", Toast.LENGTH_SHORT).show();
				btn_entryDate.setError(getString(R.string.error_field_required));
			}else{
				Entyy = year;
				Entmm = month;
				Entdd = day;
				// Written as yyyy-MM-dd, the form validateFields parses; the 0-based month is
				// shifted by one, so month 0 and day 5 show as "-01-05" after the year.
				btn_entryDate.setText(new StringBuilder().append(year).append("-").append(pad(month + 1)).append("-").append(pad(day)));
				btn_entryDate.setError(null);
			}
		}
	}

	public static class ArrivalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			// use current time as default values for the picker
			final Calendar c = Calendar.getInstance();
			// Each time it opens, the picker starts at the current time in 12-hour mode, not at
			// the time already on the button.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// create a new instance of time picker dialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute){
			String am_pm = "";
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);

			if(datetime.get(Calendar.AM_PM) == Calendar.AM){
				am_pm = "AM";
			}else if(datetime.get(Calendar.AM_PM) == Calendar.PM){
				am_pm = "PM";
			}

			// Calendar.HOUR is 0 at midnight and noon, shown as 12: hourOfDay 0, minute 5 gives
			// "12:05 AM" and 13 gives "1:05 PM". The hour is not padded, the minute is.
			String sHour = (datetime.get(Calendar.HOUR) == 0) ? "12" : "" + datetime.get(Calendar.HOUR);
			btn_arrivalTime.setText(sHour + ":" + pad(datetime.get(Calendar.MINUTE)) + " " + am_pm);
			btn_arrivalTime.setError(null);
		}
	}

	// padding the zero at month and day
	private static String pad(int c) {
		// Zero-pads values 0 to 9: 7 gives "07", 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	@Override
	protected void onResume() {
		// Apply mode restores what onPause saved in Step1.asdconinf; edit mode restores the
		// application in DownloadNoAcc.asdEdit. Each value is applied only when present and not
		// the placeholder, so widgets otherwise keep what onCreate gave them.
		super.onResume();
		// set temporary data
		
		if("Apply".equalsIgnoreCase(Step1.asdconinf.getStApplyEdit())){

			// Restore temporarily stored data
			if(!(Step1.asdconinf.getStTmpEntryDate() == null)) {
				if(!(Step1.asdconinf.getStTmpEntryDate().equalsIgnoreCase(ENTRY_DATE_TEXT))) {					
					btn_entryDate.setText(Step1.asdconinf.getStTmpEntryDate());
				}
			}
			if(!(Step1.asdconinf.getStTmpPortEntry() == null)) {
				if(!(Step1.asdconinf.getStTmpPortEntry().equalsIgnoreCase(DEFAULT_TEXT))) {
				// The saved value is a port code, so rows are matched by position through
				// ArrEntryPort rather than by adapter text.
				for (int i = 0; i < adapter_spn_portOfEntry.getCount(); i++) {
						if(ArrEntryPort[i].equals(Step1.asdconinf.getStTmpPortEntry())){
							spnPortEntry.setSelection(i);							
						}
					}
				}
			}
			
			if(!(Step1.asdconinf.getStTmpFlightMode() == null)) {
				if(!(Step1.asdconinf.getStTmpFlightMode().equalsIgnoreCase(DEFAULT_TEXT))) {
					for (int i = 0; i < adapter_spn_modTravel.getCount(); i++) {
						// Mode of travel is saved as row text, so it is matched directly against
						// the adapter items.
						if(adapter_spn_modTravel.getItem(i).equals(Step1.asdconinf.getStTmpFlightMode())){
							spnModTravel.setSelection(i);
						}
					}
				}
			}
			txtArrivalVehicleNo.setText(Step1.asdconinf.getStTmpVehicleNo());
			
			if(!(Step1.asdconinf.getStTmpArrivalTime() == null)) {
				if(!(Step1.asdconinf.getStTmpArrivalTime().equalsIgnoreCase(TIME_TEXT))) {	
					btn_arrivalTime.setText(Step1.asdconinf.getStTmpArrivalTime());
				}
			}
			
		}else if("Edit".equalsIgnoreCase(Step1.asdconinf.getStApplyEdit())){
			
			// Restore data of the application being edited
			if(!(DownloadNoAcc.asdEdit.getStTmpEntryDate() == null)) {
				if(!(DownloadNoAcc.asdEdit.getStTmpEntryDate().equalsIgnoreCase(ENTRY_DATE_TEXT))) {					
					btn_entryDate.setText(DownloadNoAcc.asdEdit.getStTmpEntryDate());
				}
			}
			if(!(DownloadNoAcc.asdEdit.getStTmpPortEntry() == null)) {
				if(!(DownloadNoAcc.asdEdit.getStTmpPortEntry().equalsIgnoreCase(DEFAULT_TEXT))) {
					for (int i = 0; i < adapter_spn_portOfEntry.getCount(); i++) {
						if(ArrEntryPort[i].equals(DownloadNoAcc.asdEdit.getStTmpPortEntry())){
							spnPortEntry.setSelection(i);							
						}
					}
				}
			}
			if(!(DownloadNoAcc.asdEdit.getStTmpFlightMode() == null)) {
				if(!(DownloadNoAcc.asdEdit.getStTmpFlightMode().equalsIgnoreCase(DEFAULT_TEXT))) {
					for (int i = 0; i < adapter_spn_modTravel.getCount(); i++) {
						if(adapter_spn_modTravel.getItem(i).equals(DownloadNoAcc.asdEdit.getStTmpFlightMode())){
							spnModTravel.setSelection(i);
						}
					}
				}
			}
			txtArrivalVehicleNo.setText(DownloadNoAcc.asdEdit.getStTmpVehicleNo());
			
			if(!(DownloadNoAcc.asdEdit.getStTmpArrivalTime() == null)) {
				if(!(DownloadNoAcc.asdEdit.getStTmpArrivalTime().equalsIgnoreCase(TIME_TEXT))) {	
					btn_arrivalTime.setText(DownloadNoAcc.asdEdit.getStTmpArrivalTime());
				}
			}		
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// save temporary data
		storeDataStep3();		
	}
	
	/**
	 * Called from onPause so the screen's values are kept in Step1.asdconinf, where onResume in
	 * apply mode reads them back.
	 */
	private void storeDataStep3(){
		Step1.asdconinf.setStTmpEntryDate(btn_entryDate.getText().toString());
		Step1.asdconinf.setStTmpPortEntry(portEntry);
		Step1.asdconinf.setStTmpVisaType(visaType);
		Step1.asdconinf.setStTmpFlightMode(modTravel);
		Step1.asdconinf.setStTmpVehicleNo(txtArrivalVehicleNo.getText().toString());
		Step1.asdconinf.setStTmpArrivalTime(btn_arrivalTime.getText().toString());		
	}

	public class PortEntrySpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// portEntry first takes the row text, then a matching display name is swapped for its
			// two-letter code; the placeholder row keeps "Select", which validateFields reports as
			// missing.
			portEntry = parent.getItemAtPosition(pos).toString();
			if(!(DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim()))){				
				txtPortEntry.setError(null);
			}
			if(ENTRY_PNHOMPENH_TEXT.equalsIgnoreCase(portEntry)){
				portEntry = ENTRY_PNHOMPENH_VAL;
			}if(ENTRY_SIEMREAP_TEXT.equalsIgnoreCase(portEntry)){
				portEntry = ENTRY_SIEMREAP_VAL;
			}if(ENTRY_CHAMYEAM_TEXT.equalsIgnoreCase(portEntry)){
				portEntry = ENTRY_CHAMYEAM_VAL;
			}if(ENTRY_POIPET_TEXT.equalsIgnoreCase(portEntry)){
				portEntry = ENTRY_POIPET_VAL;
			}if(ENTRY_BAVET_TEXT.equalsIgnoreCase(portEntry)){
				portEntry = ENTRY_BAVET_VAL;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}		
	}
	
	public class VisaTypeSpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visaType = parent.getItemAtPosition(pos).toString();
			if(!(DEFAULT_TEXT.equalsIgnoreCase(visaType.trim()))){
				txtVisaType.setError(null);
			}
			// Only the tourist row text is translated to a code; any other row text is kept as
			// shown.
			if(VISA_TYPE_TEXT.equalsIgnoreCase(visaType)){
				visaType = VISA_TYPE_VAL;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	public class ModTravelSpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stored as shown, with no code translation, matching how onResume looks it up.
			modTravel = parent.getItemAtPosition(pos).toString();
			if(!(DEFAULT_TEXT.equalsIgnoreCase(modTravel.trim()))){
				txtModTravel.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closes this step; the call then still falls through to the superclass handler.
				finish();
				break;
			
			default:
				break;
		}
				
		return super.onOptionsItemSelected(item);
	}
	
}
