/*
 * Collects the travel details for one step of an e-Visa form: entry date, port of entry, visa
 * type, mode of travel, vehicle number and arrival time. It then hands them on to a review screen.
 * Spinner listeners copy each selection into string fields, turning ports and the visa type into
 * short codes, while the date and time pickers write straight into two static buttons. onPause
 * copies everything into the shared holder CheckEvisaStatusMultiApply.apsdt and onResume reads it
 * back, so values survive leaving and returning. The next-step handler runs validateFields, opens
 * the review under request 123, and a result code of 123 coming back closes this step with that
 * same code.
 */
package com.bralavo.check_status_no_acc;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CheckEvisaStatusStep3 extends FragmentActivity{
	/**
	 * Each port has the label shown in the spinner and the two-letter code stored in its place;
	 * PortEntrySpinner swaps the label for the code.
	 */
	public static final String ENTRY_PNHOMPENH_TEXT = "Phnom Penh International Airport";
	public static final String ENTRY_PNHOMPENH_VAL = "PP";
	public static final String ENTRY_SIEMREAP_TEXT = "Siem Reap International Airport";
	public static final String ENTRY_SIEMREAP_VAL = "SR";
	public static final String ENTRY_CHAMYEAM_TEXT = "Cham Yeam (Koh Kong)";
	public static final String ENTRY_CHAMYEAM_VAL = "CY";
	public static final String ENTRY_POIPET_TEXT = "Poi Pet (Banteay Meanchey)";
	public static final String ENTRY_POIPET_VAL = "PO";
	public static final String ENTRY_BAVET_TEXT = "Bavet (Svay Rieng)";
	public static final String ENTRY_BAVET_VAL = "BV";
	public static final String ENTRY_DATE_TEXT = "Select";

	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	public static final String VISA_TYPE_VAL = "T";
	public static final String DEFAULT_TEXT = "Select";
	public static final String TIME_TEXT = "Select";

	/**
	 * Month and day offsets used by validateFields for the passport, booking-window and
	 * minimum-notice checks.
	 */
	public static final int VALID_6_MONTHS=6;
	public static final int WITHIN_3_MONTHS=3;
	public static final int TWO_DAYS=2;
	/**
	 * Port codes by spinner position, used by onResume to reselect a stored code. Position 0 is
	 * the placeholder, so this order must match the resource array behind spnPortEntry.
	 */
	private String[]ArrEntryPort=new String[]{DEFAULT_TEXT,ENTRY_PNHOMPENH_VAL,ENTRY_SIEMREAP_VAL,ENTRY_CHAMYEAM_VAL,ENTRY_POIPET_VAL,ENTRY_BAVET_VAL};

	/**
	 * Current spinner selections. Port and visa type hold a code once a labelled item is chosen;
	 * any other item keeps its displayed text.
	 */
	private String portEntry="";
	private String visaType="";
	private String modTravel="";
	private String arrivalVehicleNo="";
	private String arrivalTime="";
	private TextView txtPortEntry;
	private TextView txtVisaType;
	private TextView txtModTravel;
	private Spinner spnPortEntry;	
	private Spinner spnVisaType;
	private Spinner spnModTravel;
	private EditText txtArrivalVehicleNo;
	private String entryDate;
	/**
	 * Static so the static EntryDatePickerFragment can read and update them. The month is
	 * zero-based, as Calendar.MONTH gives it.
	 */
	private static int Entyy;
	private static int Entmm;
	private static int Entdd; 

	/**
	 * Static so the static picker fragments can write the chosen values; each onCreate rebinds
	 * them to the views of the activity being created.
	 */
	private static Button btn_entryDate;
	private static Button btn_arrivalTime;

	ArrayAdapter<CharSequence> adapter_spn_portOfEntry;
	ArrayAdapter<CharSequence> adapter_spn_visaType;
	ArrayAdapter<CharSequence> adapter_spn_modTravel;	


	public AlertSms alertSms = new AlertSms();

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView adds content, or the
		// window rejects the request.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_app_frm3);	
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Get Current Date
		getCurrentDateEntry();

		//Field Controls
		btn_entryDate=(Button)findViewById(R.id.btn_entryDate);

		//TextViews for Spinners
		txtPortEntry = (TextView) findViewById(R.id.txt_port_entry);
		txtVisaType = (TextView) findViewById(R.id.txt_visa_type);	
		txtModTravel = (TextView) findViewById(R.id.txt_mod_travel);

		//Spinner For Port Of Entry
		spnPortEntry = (Spinner) findViewById(R.id.spn_portOfEntry);
		adapter_spn_portOfEntry = ArrayAdapter.createFromResource(this,R.array.array_spn_portOfEntry, android.R.layout.simple_spinner_item);			
		adapter_spn_portOfEntry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);	
		spnPortEntry.setAdapter(adapter_spn_portOfEntry);

		//Spinner For Visa Type
		spnVisaType = (Spinner) findViewById(R.id.spn_visaType);
		adapter_spn_visaType = ArrayAdapter.createFromResource(this,R.array.array_spn_visaType, android.R.layout.simple_spinner_item);			
		adapter_spn_visaType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);	
		spnVisaType.setAdapter(adapter_spn_visaType);

		//Spinner For Mode of Travel
		spnModTravel = (Spinner) findViewById(R.id.spn_modTravel);
		adapter_spn_modTravel = ArrayAdapter.createFromResource(this,R.array.array_spn_modeTravel, android.R.layout.simple_spinner_item);			
		adapter_spn_modTravel.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);	
		spnModTravel.setAdapter(adapter_spn_modTravel);

		txtArrivalVehicleNo = (EditText) findViewById(R.id.txt_arrivalVehicleNo);
		btn_arrivalTime = (Button) findViewById(R.id.btn_arrivalTime);
		// A button still showing the placeholder gets the current time in the same h:mm a form the
		// time picker writes, such as 3:07 PM.
		if(TIME_TEXT.equalsIgnoreCase(btn_arrivalTime.getText().toString().trim())){
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			String currentTime = sdf.format(new Date());		
			btn_arrivalTime.setText(currentTime);
			arrivalTime = btn_arrivalTime.getText().toString();
		}
		
		//Spinner Listener
		spnPortEntry.setOnItemSelectedListener(new PortEntrySpinner());	
		spnVisaType.setOnItemSelectedListener(new VisaTypeSpinner());
		spnModTravel.setOnItemSelectedListener(new ModTravelSpinner());
	}

	@SuppressLint("SimpleDateFormat")	
	public void verifyToNextReviewApp(View v){		
		// The review screen opens only once every check passes; its result returns to
		// onActivityResult under request 123.
		if(validateFields()){	
			Intent intent_to_review = new Intent(this, CheckEvisaStatusReview.class);
			startActivityForResult(intent_to_review, 123);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public  boolean validateFields(){
		// Values are read fresh from the views on each call rather than taken from fields set
		// elsewhere.
		entryDate =  btn_entryDate.getText().toString();
		arrivalVehicleNo = txtArrivalVehicleNo.getText().toString();
		arrivalTime = btn_arrivalTime.getText().toString();

		View focusView=null;
		boolean cancel = false;
		boolean valid=true;	

		//Get Passport Expiry		
		String expiryDate = "";
		// The passport expiry comes from the shared holder and is parsed with the same yyyy-MM-dd
		// format as the entry date.
		expiryDate = CheckEvisaStatusMultiApply.apsdt.getStTmpPPExpire();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calEntryDate = Calendar.getInstance();	
		Calendar calCurDate = Calendar.getInstance();
		
		//create calendar with date format - yyyy-MM-dd and add one month
		String curDate=calCurDate.get(Calendar.YEAR)+"-"+(calCurDate.get(Calendar.MONTH)+1)+"-"+calCurDate.get(Calendar.DAY_OF_MONTH);
		// Both sides get one month added, so the entry-versus-today order is unchanged. If
		// entryDate is still the placeholder, the parse throws, the add is skipped and
		// calEntryDate keeps the current moment. The required-field branch below is tested first,
		// so that value is never compared.
		try {
			calCurDate.setTime(sdf.parse(curDate));
			calCurDate.add(Calendar.MONTH, +1);
			calEntryDate.setTime(sdf.parse(entryDate));
			calEntryDate.add(Calendar.MONTH, +1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//create calendar with month add 6 months
		Calendar calPPExpireEntryDate=Calendar.getInstance();
		// The six months are counted from the entry date, shifted by the month the expiry gets below.
		calPPExpireEntryDate.setTime(calEntryDate.getTime());
		calPPExpireEntryDate.add(Calendar.MONTH, +VALID_6_MONTHS);
		
		//create calendar with date format - yyyy-MM-dd and add one month
		try {
			// If the stored expiry cannot be parsed, calExpiryDate keeps the current moment. For
			// any entry date that passes the earlier checks, that moment falls before the
			// entry-based limit, so the passport check rejects it.
			calExpiryDate.setTime(sdf.parse(expiryDate));
			calExpiryDate.add(Calendar.MONTH, +1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//create calendar add 3 months
		Calendar calCurDate3months=Calendar.getInstance();
		Calendar calEntryDate3months=Calendar.getInstance();
		// This keeps the current time of day, while the entry date parses to midnight, so an entry
		// exactly three months ahead still passes.
		calCurDate3months.add(Calendar.MONTH, +WITHIN_3_MONTHS);
		try {
			calEntryDate3months.setTime(sdf.parse(entryDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//create calendar,add one month and at least 2 days
		
		Calendar calCurDateAtLeast3=Calendar.getInstance();
		Calendar calEntryDateAtLeast3=Calendar.getInstance();
		try {
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Today at midnight plus one month and two days; the entry side also gets one month. An
		// entry at or before this is rejected, so if today is the 10th, the 12th fails and the
		// 13th is the first accepted day.
		calCurDateAtLeast3.add(Calendar.MONTH, +1);
		calCurDateAtLeast3.add(Calendar.DATE, +TWO_DAYS);
		try {
			calEntryDateAtLeast3.setTime(sdf.parse(entryDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calEntryDateAtLeast3.add(Calendar.MONTH, +1);

		// Checks run in order and only the first failure is reported. The required-field checks
		// come before the date comparisons, which rely on entryDate having parsed.
		if(DEFAULT_TEXT.equalsIgnoreCase(entryDate)){
			btn_entryDate.setError(getString(R.string.error_field_required));
			focusView = btn_entryDate;
			alertSms.ShowAlertSms(CheckEvisaStatusStep3.this,"Message", "The entry date field is required","OK",null,true, false);	
			cancel = true;
			valid=false;
		}else if(DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())){
			txtPortEntry.setError(getString(R.string.error_field_required));
			focusView = txtPortEntry;
			alertSms.ShowAlertSms(CheckEvisaStatusStep3.this,"Message", "The port of entry field is required","OK",null,true, false);	
			cancel = true;
			valid=false;	
		}else if(DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())){
			txtVisaType.setError(getString(R.string.error_field_required));
			focusView = txtVisaType;
			alertSms.ShowAlertSms(CheckEvisaStatusStep3.this,"Message", "The visa type field is required","OK",null,true, false);	
			cancel = true;
			valid=false;
		}else if(calEntryDate.getTime().before(calCurDate.getTime())){
			focusView = btn_entryDate;
			alertSms.ShowAlertSms(this, "Message", "Sorry, your entry date must be greater than or equal to the current date."		
					, "OK", null, true, false);
			cancel = true;
			valid=false;
		}else if(calEntryDate3months.getTime().after(calCurDate3months.getTime())){
			focusView = btn_entryDate;
			alertSms.ShowAlertSms(this, "Message", "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. You are advised to apply 2 weeks before the travelling date."		
					, "OK", null, true, false);						
			cancel = true;
			valid=false;			
		}else if(calEntryDateAtLeast3.getTime().before(calCurDateAtLeast3.getTime()) 
				|| calEntryDateAtLeast3.getTime().equals(calCurDateAtLeast3.getTime())){		
			focusView = btn_entryDate;
			alertSms.ShowAlertSms(this, "Message", "Sorry, your entry date must be at least 3 days from now."		
					, "OK", null, true, false);
			cancel = true;
			valid=false;		
		}else if(calExpiryDate.getTime().before(calPPExpireEntryDate.getTime()) 
				|| calExpiryDate.getTime().equals(calPPExpireEntryDate.getTime())){
			focusView = btn_entryDate;
			alertSms.ShowAlertSms(this, "Message", "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. Your passport expiry date must be more than 6 months from entry date."		
					,"OK", null, true, false);						
			cancel = true;
			valid=false;		
		}		
		// Every failing branch sets focusView, so it is non-null whenever cancel is true.
		if(cancel)
			focusView.requestFocus();	
		else		
			valid=true;
		return valid;
	}

	/** Get current date **/
	private void getCurrentDateEntry(){
		// Seeds the date picker's first date with today; later picks overwrite these statics.
		final Calendar c = Calendar.getInstance();
		Entyy = c.get(Calendar.YEAR);
		Entmm = c.get(Calendar.MONTH);
		Entdd = c.get(Calendar.DAY_OF_MONTH);
	}

	/** Set entry Date Picker Dialog **/
	public static class EntryDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, Entyy, Entmm, Entdd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day){
			// A positive result from GetAge.getAgeExpiry rejects the pick and leaves the button
			// text and the stored date unchanged.
			int ageExpiry = GetAge.getAgeExpiry(year, month, day);
			if(ageExpiry > 0) {
				Toast.makeText(getActivity(), "Your entry date seens to be in past, select other", Toast.LENGTH_SHORT).show();
				btn_entryDate.setError(getString(R.string.error_field_required));
			}else{
				// The accepted date becomes the picker's next starting point and is shown as
				// yyyy-MM-dd, the format validateFields parses. The month is zero-based, so month
				// 2 with day 5 displays as -03-05.
				Entyy=year;
				Entmm=month;
				Entdd=day;		
				btn_entryDate.setText(new StringBuilder().append((year)).append("-")
						.append(pad(month + 1)).append("-")
						.append(pad(day)));
				btn_entryDate.setError(null);
			}			
		}
	}

	public void showEntryDatePickerDialog(View v){	
		DialogFragment newFragment = new EntryDatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	/** Set arrival time Picker Dialog **/
	public static class ArrivalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// Each opening starts at the current time, not at the previously chosen arrival time.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute){
			String am_pm="";
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);
			if (datetime.get(Calendar.AM_PM) == Calendar.AM){
				am_pm = "AM";
			}else if (datetime.get(Calendar.AM_PM) == Calendar.PM){
				am_pm = "PM";
			}
			// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12: hourOfDay 0 with minute 5
			// gives 12:05 AM, and hourOfDay 13 gives 1:05 PM. The hour itself is not padded.
			String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ?"12":datetime.get(Calendar.HOUR)+"";
			btn_arrivalTime.setText(new StringBuilder().append(strHrsToShow).append(":").append(pad(datetime.get(Calendar.MINUTE))).append(" ").append(am_pm));
			btn_arrivalTime.setError(null);
		}
	}

	public void showArrivalTimePickerDialog(View v){
		DialogFragment newFragment = new ArrivalTimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "TimePicker");
	}

	/** Pad a number to two digits **/
	private static String pad(int c){
		// Single digits get a leading zero: 7 becomes 07, while 12 stays 12.
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/** Spinner Listeners **/
	public class PortEntrySpinner implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {		
			// The error is cleared only for a real choice. An unmatched label, the placeholder
			// included, stays as text, so validateFields can still detect DEFAULT_TEXT.
			portEntry = parent.getItemAtPosition(pos).toString();
			if(!DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim()))
				txtPortEntry.setError(null);
			if(ENTRY_PNHOMPENH_TEXT.equalsIgnoreCase(portEntry))
				portEntry=ENTRY_PNHOMPENH_VAL;
			if(ENTRY_SIEMREAP_TEXT.equalsIgnoreCase(portEntry))
				portEntry=ENTRY_SIEMREAP_VAL;
			if(ENTRY_CHAMYEAM_TEXT.equalsIgnoreCase(portEntry))
				portEntry=ENTRY_CHAMYEAM_VAL;
			if(ENTRY_POIPET_TEXT.equalsIgnoreCase(portEntry))
				portEntry=ENTRY_POIPET_VAL;
			if(ENTRY_BAVET_TEXT.equalsIgnoreCase(portEntry))
				portEntry=ENTRY_BAVET_VAL;
		}
		public void onNothingSelected(AdapterView<?> parent){}
	}
	public class VisaTypeSpinner implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id){		
			// Only the Tourist label is converted to a code; any other item is kept as displayed.
			visaType = parent.getItemAtPosition(pos).toString();
			if(!DEFAULT_TEXT.equalsIgnoreCase(visaType.trim()))
				txtVisaType.setError(null);
			if(VISA_TYPE_TEXT.equalsIgnoreCase(visaType))
				visaType=VISA_TYPE_VAL;
		}
		public void onNothingSelected(AdapterView<?> parent){}
	}

	public class ModTravelSpinner implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id){		
			// Mode of travel is stored as its displayed text, which is why onResume matches it
			// against adapter items rather than a code table.
			modTravel = parent.getItemAtPosition(pos).toString();			
			if(!DEFAULT_TEXT.equalsIgnoreCase(modTravel.trim()))
				txtModTravel.setError(null);
		}
		public void onNothingSelected(AdapterView<?> parent){}
	}

	/** On resume Set Values **/
	@Override
	protected void onResume(){		
		super.onResume();

		//Set Values
		if(CheckEvisaStatusMultiApply.apsdt.getStTmpEntryDate()!=null && !CheckEvisaStatusMultiApply.apsdt.getStTmpEntryDate().equalsIgnoreCase(DEFAULT_TEXT))
			btn_entryDate.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpEntryDate());
		if(CheckEvisaStatusMultiApply.apsdt.getStTmpPortEntry()!=null && !CheckEvisaStatusMultiApply.apsdt.getStTmpPortEntry().equalsIgnoreCase(DEFAULT_TEXT)){			
			// A stored port code is found through ArrEntryPort by position, because the adapter
			// holds labels, not codes.
			for(int i=0;i<adapter_spn_portOfEntry.getCount();i++){
				if(ArrEntryPort[i].equals(CheckEvisaStatusMultiApply.apsdt.getStTmpPortEntry()))
					spnPortEntry.setSelection(i);
			}
		}
		if(CheckEvisaStatusMultiApply.apsdt.getStTmpFlightMode()!=null && !CheckEvisaStatusMultiApply.apsdt.getStTmpFlightMode().equalsIgnoreCase(DEFAULT_TEXT)){		
			for(int i=0;i<adapter_spn_modTravel.getCount();i++){
				if(adapter_spn_modTravel.getItem(i).equals(CheckEvisaStatusMultiApply.apsdt.getStTmpFlightMode()))
					spnModTravel.setSelection(i);
			}
		}	
		// The vehicle number is restored without any placeholder check.
		txtArrivalVehicleNo.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpVehicleNo());
		if(CheckEvisaStatusMultiApply.apsdt.getStTmpArrivalTime()!=null && !CheckEvisaStatusMultiApply.apsdt.getStTmpArrivalTime().equalsIgnoreCase(TIME_TEXT))
			btn_arrivalTime.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpArrivalTime());
	}

	/** Save Steps Data Logic**/
	@Override
	protected void onPause(){	
		super.onPause();		
		// This also runs when the review screen opens on top, so the holder carries this step's
		// values before that screen is created.
		storeDataStep3();
	}

	private void storeDataStep3(){	
		// Port and visa type are saved as codes where mapped and mode of travel as text. The entry
		// date and arrival time are saved exactly as displayed, placeholder included.
		CheckEvisaStatusMultiApply.apsdt.setStTmpEntryDate(btn_entryDate.getText().toString());
		CheckEvisaStatusMultiApply.apsdt.setStTmpPortEntry(portEntry);
		CheckEvisaStatusMultiApply.apsdt.setStTmpVisaType(visaType);
		CheckEvisaStatusMultiApply.apsdt.setStTmpFlightMode(modTravel);	
		CheckEvisaStatusMultiApply.apsdt.setStTmpVehicleNo(txtArrivalVehicleNo.getText().toString());
		CheckEvisaStatusMultiApply.apsdt.setStTmpArrivalTime(btn_arrivalTime.getText().toString());
	}

	/** Action bar home closes this step **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case android.R.id.home:
			// The home case has no break, so after finish the call falls into default and still
			// reaches super.
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This compares the result code, not the request code, and any other result leaves this
		// step open. A result of 123 is set as this step's own result before closing, which passes
		// it on to whatever started this step.
		if(resultCode == 123){
			setResult(123);
			finish();
		}
	}
}
