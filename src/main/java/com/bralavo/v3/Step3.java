/*
 * Collects the arrival details of an application form (entry date, port of entry, visa type, mode
 * of travel, vehicle number and arrival time) and opens ReviewApp once they pass validation. While
 * the screen is open the values live in this activity's fields. storeDataStep3 copies them into
 * the shared Existing.apsExiting holder on every pause and before moving on, and setBinder reads
 * them back on create, so leaving and returning keeps the entries. Spinner listeners turn the
 * chosen port and visa type text into short codes, and two static dialog fragments write the
 * picked date and time straight into static button fields. validateFields checks the required
 * fields first, then the date rules, and shows one alert for the first failure.
 */
package com.bralavo.v3;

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
import com.bralavo.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Step3  extends FragmentActivity{

	/**
	 * Month and day offsets used by the date rules in validateFields.
	 */
	public static final int VALID_6_MONTHS 		= 6;
	public static final int WITHIN_3_MONTHS		= 3;
	public static final int TWO_DAYS				= 2;
	
	
	
	/**
	 * Placeholder shown before a choice is made; validateFields and setBinder treat a value equal
	 * to it, ignoring case, as not set.
	 */
	public static final String DEFAULT_TEXT			= "Select";
	public static final String TIME_TEXT			= "Select";
	public static final String ENTRY_DATE_TEXT		= "Select";
	
	/**
	 * Display text and code pairs that PortEntrySpinner maps between; the codes also fill
	 * ArrEntryPort.
	 */
	public static final String ENTRY_PNHOMPENH_TEXT	= "Phnom Penh International Airport";
	public static final String ENTRY_PNHOMPENH_VAL	= "PP";
	public static final String ENTRY_SIEMREAP_TEXT	= "Siem Reap International Airport";
	public static final String ENTRY_SIEMREAP_VAL	= "SR";
	public static final String ENTRY_CHAMYEAM_TEXT	= "Cham Yeam (Koh Kong)";
	public static final String ENTRY_CHAMYEAM_VAL	= "CY";
	
	
	public static final String ENTRY_POIPET_TEXT	= "Poi Pet (Banteay Meanchey)";
	public static final String ENTRY_POIPET_VAL		= "PO";
	public static final String ENTRY_BAVET_TEXT		= "Bavet (Svay Rieng)";
	public static final String ENTRY_BAVET_VAL		= "BV";
	
	
	public static final String VISA_TYPE_TEXT		= "Tourist (T)";
	public static final String VISA_TYPE_VAL		= "T";	
	
	
	/**
	 * Returning to this screen after both Step1 status strings have been set non-empty closes it
	 * instead of showing the form again.
	 */
	protected void onRestart() {
		super.onRestart();
		if(StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_COMMPLET) && 
				StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_VIEW)){
			finish();
		}
	}
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView, and getActionBar relies
        // on it for the up button handled in onOptionsItemSelected.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_app_frm3);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Seeds the date dialog's default with today's year, zero-based month and day before any
        // dialog opens.
        getCurrentDateEntry();

        btn_entryDate 		= (Button) findViewById(R.id.btn_entryDate);
        txtPortEntry 		= (TextView) findViewById(R.id.txt_port_entry);
        txtVisaType 		= (TextView) findViewById(R.id.txt_visa_type);
        txtModTravel 		= (TextView) findViewById(R.id.txt_mod_travel);
        
        spnPortEntry			= (Spinner) findViewById(R.id.spn_portOfEntry);
		// The item order in this resource array must line up with ArrEntryPort, because setBinder
		// maps stored codes to spinner positions through that array.
		adapter_spn_portOfEntry = ArrayAdapter.createFromResource(this, R.array.array_spn_portOfEntry, android.R.layout.simple_spinner_item);
		adapter_spn_portOfEntry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnPortEntry.setAdapter(adapter_spn_portOfEntry);
		
		spnVisaType			= (Spinner) findViewById(R.id.spn_visaType);
		adapter_spn_visaType= ArrayAdapter.createFromResource(this, R.array.array_spn_visaType, android.R.layout.simple_spinner_item);
		adapter_spn_visaType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnVisaType.setAdapter(adapter_spn_visaType);

		spnModTravel			= (Spinner) findViewById(R.id.spn_modTravel);
		adapter_spn_modTravel	= ArrayAdapter.createFromResource(this, R.array.array_spn_modeTravel, android.R.layout.simple_spinner_item);
		adapter_spn_modTravel.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnModTravel.setAdapter(adapter_spn_modTravel);
		
		txtArrivalVehicleNo		= (EditText) findViewById(R.id.txt_arrivalVehicleNo);
  
		btn_arrivalTime			= (Button) findViewById(R.id.btn_arrivalTime);
		
		// The button is prefilled with the current time only while it still shows the placeholder,
		// in the same h:mm a shape that onTimeSet writes; setBinder may then overwrite it with a
		// saved time.
		if(DEFAULT_TEXT.equalsIgnoreCase(btn_arrivalTime.getText().toString().trim())){
			SimpleDateFormat sdf 	= new SimpleDateFormat("h:mm a");
			String currentTime  	= sdf.format(new Date());
			btn_arrivalTime.setText(currentTime);
			arrivalTime				= btn_arrivalTime.getText().toString();			
		}
		
		// These listeners turn each choice into the field values that validateFields and
		// storeDataStep3 read.
		spnPortEntry.setOnItemSelectedListener(new PortEntrySpinner());
		spnVisaType.setOnItemSelectedListener(new VisaTypeSpinner());
		spnModTravel.setOnItemSelectedListener(new ModTravelSpinner());
		
		setBinder();
    }
   
    
    /**
     * Restores saved values into the widgets; a null or placeholder value leaves the widget's
     * current content, such as the prefilled arrival time, in place.
     */
    public void setBinder(){
    	if(Existing.apsExiting.getStTmpEntryDate() != null && !Existing.apsExiting.getStTmpEntryDate().equalsIgnoreCase(DEFAULT_TEXT)){
    		btn_entryDate.setText(Existing.apsExiting.getStTmpEntryDate());
    	}
    	if(Existing.apsExiting.getStTmpPortEntry() != null && !Existing.apsExiting.getStTmpPortEntry().equalsIgnoreCase(DEFAULT_TEXT)){
			
			// Port codes are matched against ArrEntryPort by position, so a saved SR matches index
			// 2 and the spinner selects its third item.
			for (int i = 0; i < adapter_spn_portOfEntry.getCount(); i++) {
				if (ArrEntryPort[i].equals(Existing.apsExiting.getStTmpPortEntry())) {
					spnPortEntry.setSelection(i);
				}
			}						  			
		}
    	if(Existing.apsExiting.getStTmpFlightMode() != null && !Existing.apsExiting.getStTmpFlightMode().equalsIgnoreCase(DEFAULT_TEXT)){
    		
    		// Mode of travel is stored as display text, so it is compared directly with the
    		// adapter's items.
    		for(int i = 0 ; i < adapter_spn_modTravel.getCount() ; i++){
    			if(adapter_spn_modTravel.getItem(i).equals(Existing.apsExiting.getStTmpFlightMode()))
    				spnModTravel.setSelection(i);
    		}
    	}
    	
    	txtArrivalVehicleNo.setText(Existing.apsExiting.getStTmpVehicleNo());

    	if(Existing.apsExiting.getStTmpArrivalTime() != null && !Existing.apsExiting.getStTmpArrivalTime().equalsIgnoreCase(DEFAULT_TEXT)){
    		btn_arrivalTime.setText(Existing.apsExiting.getStTmpArrivalTime());
    	}
    }
    
    @SuppressLint("SimpleDateFormat")
	public void verifyToNextReviewApp(View v){
    	if (validateFields()){
    		storeDataStep3();
    		Intent intent_to_review	= new Intent(this, ReviewApp.class);
    		startActivity(intent_to_review);
    	}
    }
    
    @SuppressLint("SimpleDateFormat")
    public boolean validateFields(){   
    	entryDate 			= btn_entryDate.getText().toString();
    	arrivalVehicleNo 	= txtArrivalVehicleNo.getText().toString();
    	arrivalTime			= btn_arrivalTime.getText().toString();
    	
    	boolean cancel = false;  
    	View focusView = null;
        
        // The passport expiry is read from the shared holder and parsed as yyyy-MM-dd below.
        String expiryDate	= Existing.apsExiting.getStTmpPPExpire();

        SimpleDateFormat sdf	= new SimpleDateFormat("yyyy-MM-dd");
       
        Calendar calExpiryDate 	= Calendar.getInstance();
        Calendar calEntryDate	= Calendar.getInstance();
        Calendar calCurDate		= Calendar.getInstance();
        
        // Today's date without the time of day, so parsing it back gives today's midnight; the
        // month is one-based to suit yyyy-MM-dd and is not zero-padded.
        String curDate = calCurDate.get(Calendar.YEAR) + "-" + (calCurDate.get(Calendar.MONTH)+1) + "-" + calCurDate.get(Calendar.DAY_OF_MONTH);            
        
        // Today and the entry date get the same one-month shift, so the first date rule compares
        // the entry date with today's midnight. A failed parse, as for the Select placeholder, is
        // only printed and leaves that calendar at the current moment; the placeholder check below
        // runs before any date rule.
        try {
			calCurDate.setTime(sdf.parse(curDate));	
			calCurDate.add(Calendar.MONTH, 1);
			calEntryDate.setTime(sdf.parse(entryDate));
			calEntryDate.add(Calendar.MONTH, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Six months from the entry date; it carries the entry side's extra month, as the expiry
        // below does.
        Calendar calPPExpireEntryDate = (Calendar) calEntryDate.clone();
        calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS);
        try {
        	calExpiryDate.setTime(sdf.parse(expiryDate));
        	calExpiryDate.add(Calendar.MONTH, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        Calendar calCurDate3months		= Calendar.getInstance();
        Calendar calEntryDate3months	= Calendar.getInstance();        
        // The upper bound is now plus three months, including the time of day, while the entry
        // side is midnight, so an entry on the same calendar day three months ahead still passes.
        calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
        try {
        	// Neither side is shifted by a month; calCurDate3months keeps the current time of
        	// day.
        	calEntryDate3months.setTime(sdf.parse(entryDate));
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        
        // Entry date must lie more than two days after today
        
        Calendar calCurDateAtLeast3			= Calendar.getInstance();        
        Calendar calEntryDateAtLeast3		= Calendar.getInstance();        

        try {
        	calCurDateAtLeast3.setTime(sdf.parse(curDate));
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}

        // Compares today's midnight plus one month plus TWO_DAYS against the entry date plus one
        // month. With today as day D, an entry on D+2 equals the bound and fails, while D+3
        // passes.
        calCurDateAtLeast3.add(Calendar.MONTH,1);
        calCurDateAtLeast3.add(Calendar.DATE, TWO_DAYS);

        try {
        	calEntryDateAtLeast3.setTime(sdf.parse(entryDate));
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        
        calEntryDateAtLeast3.add(Calendar.MONTH,1);

        // The required-field checks come first, so the date rules never see the placeholder text.
        if (DEFAULT_TEXT.equalsIgnoreCase(entryDate)) {
        	btn_entryDate.setError(getString(R.string.error_field_required));
            focusView = btn_entryDate;
            cancel = true;
            
        	alertSms.ShowAlertSms(this, "Message", "The entry date field is required", "OK", null, true, false);
        }else if(DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())) {
        	        
	    	txtPortEntry.setError(getString(R.string.error_field_required));
	        focusView = txtPortEntry;
	        cancel = true; 

        	alertSms.ShowAlertSms(this, "Message", "The port of entry field is required", "OK", null, true, false);
        	
        }else if(DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())) {
        	        
        	txtVisaType.setError(getString(R.string.error_field_required));
	        focusView = txtVisaType;
	        cancel = true;

        	alertSms.ShowAlertSms(this, "Message", "The visa type field is required", "OK", null, true, false);
        	
        }else{
        	// An entry before today's midnight fails here. Today itself passes this rule but is
        	// caught by the three-day rule below.
        	if(calEntryDate.getTime().before(calCurDate.getTime())){
        		focusView = btn_entryDate;
                cancel = true;
                
            	alertSms.ShowAlertSms(this, "Message", "Sorry, your entry date must be greater than or equal to the current date.", "OK", null, true, false);
        	}
	        
        	else if(calEntryDate3months.getTime().after(calCurDate3months.getTime())){
        		focusView = btn_entryDate;
	            cancel = true;
	
	            alertSms.ShowAlertSms(this, "Message", "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. " +
            			"You are advised to apply 2 weeks before the travelling date.", "OK", null, true, false);    
	        } else if(calEntryDateAtLeast3.getTime().before(calCurDateAtLeast3.getTime()) || calEntryDateAtLeast3.getTime().equals(calCurDateAtLeast3.getTime())){
	        	focusView = btn_entryDate;
                cancel = true;
                
                alertSms.ShowAlertSms(this, "Message", "Sorry, your entry date must be at least 3 days from now.", "OK", null, true, false);
	        } else{
	        	// Expiry must be strictly after the entry date plus six months (both shifted by the
	        	// same month); an expiry exactly six months after entry fails.
	        	if(calExpiryDate.getTime().before(calPPExpireEntryDate.getTime()) || calExpiryDate.getTime().equals(calPPExpireEntryDate.getTime())){
	        		focusView = btn_entryDate;
	                cancel = true;
	
	                alertSms.ShowAlertSms(this, "Message", "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. " +
	                			"Your passport expiry date must be more than 6 months from entry date.", "OK", null, true, false);
	        	}
        	
        	}            
        }

		// Every branch that sets cancel also sets focusView, so requestFocus always has a target
		// here.
		if (cancel) {
            focusView.requestFocus();
        } else {
        	return true;
        }
		
        return false;

    }
    
    /**
     * Year, zero-based month and day last accepted in the date dialog, used as its default; they
     * are static so the static fragment can read and write them.
     */
    private static int Entyy;
    private static int Entmm;
    private static int Entdd;
    
    /**
     * Static so that the static nested fragments can set their text and error marks.
     */
    private static Button btn_entryDate;
    private static Button btn_arrivalTime;
    
    /**
     * Port codes by spinner position; index 0 is the placeholder.
     */
    private String[] ArrEntryPort	= {DEFAULT_TEXT, ENTRY_PNHOMPENH_VAL, ENTRY_SIEMREAP_VAL, ENTRY_CHAMYEAM_VAL, ENTRY_POIPET_VAL, ENTRY_BAVET_VAL};
    
    private String entryDate;
    /**
     * Hold codes for port and visa type after mapping, and plain text for mode of travel; they
     * stay empty until a listener fires.
     */
    private String portEntry		= "";
    private String visaType			= "";
    private String modTravel		= "";
    private String arrivalVehicleNo = "";
    private String arrivalTime		= "";
    
    private Spinner spnPortEntry;
    private Spinner spnVisaType;
    private Spinner spnModTravel;
    
    private TextView txtPortEntry;
    private TextView txtModTravel;
    private TextView txtVisaType;
    private EditText txtArrivalVehicleNo;
    
    ArrayAdapter<CharSequence> adapter_spn_portOfEntry;
    ArrayAdapter<CharSequence> adapter_spn_visaType;
    ArrayAdapter<CharSequence> adapter_spn_modTravel;
    
    public AlertSms alertSms = new AlertSms();
    
    // Date Dialog
    private void getCurrentDateEntry() {
    	final Calendar c = Calendar.getInstance();
        Entyy = c.get(Calendar.YEAR);
        Entmm = c.get(Calendar.MONTH);
        Entdd = c.get(Calendar.DAY_OF_MONTH);
    }
    
    public void showEntryDatePickerDialog(View view) {
        // The dialog opens at Entyy, Entmm and Entdd, which is today or the last accepted date.
        DialogFragment newFragment = new EntryDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "DatePicker");
    }
   
    public void showArrivalTimePickerDialog(View v) {
        DialogFragment newFragment = new ArrivalTimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "TimePicker");
    }
    
    public static class EntryDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Entmm is zero-based, as DatePickerDialog expects.
            return new DatePickerDialog(getActivity(), this, Entyy, Entmm, Entdd);
        }
    	
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	// A positive result from GetAge.getAge rejects the pick with a toast and an error
	    	// mark, leaving the button text and the dialog defaults unchanged.
	    	int age = GetAge.getAge(year, month, day); 
			
	    	if(age>0){
	    		Toast.makeText(getActivity(), "Your entry date seens to be in past, select other", Toast.LENGTH_SHORT).show();
	    		btn_entryDate.setError(getString(R.string.error_field_required));	    		
	    	}else{
	    		// The accepted date becomes the next dialog default and is shown as yyyy-MM-dd,
	    		// the form validateFields parses; for example, month 2 and day 5 become -03-05
	    		// after the one-based shift and padding.
	    		Entyy = year;
	    		Entmm = month;
	    		Entdd = day;        
	    		btn_entryDate.setText(new StringBuilder().append(year).append("-")
	    				.append(pad(month + 1)).append("-").append(pad(day)));
	    		
	    		btn_entryDate.setError(null);
	    	}
    	}
    	
    }
    
    /**
     * Left-pads single digits with a zero: 7 gives 07, while 12 stays 12.
     */
    private static String pad(int number) {
        if (number >= 10)
            return String.valueOf(number);
        else
            return "0" + String.valueOf(number);
    }
    
    public static class ArrivalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY runs from 0 to 23, the 24-hour value TimePickerDialog takes even though
            // the false flag makes it show 12-hour mode.
            int hour 	= c.get(Calendar.HOUR_OF_DAY);
            int minute 	= c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,false);
        }
        
        /**
         * Builds h:mm AM/PM from the picked 24-hour value. Calendar.HOUR is 0 for both midnight
         * and noon and is shown as 12, so 0:05 gives 12:05 AM and 13:30 gives 1:30 PM.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String am_pm= "";
            
            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            datetime.set(Calendar.MINUTE, minute);

            if(datetime.get(Calendar.AM_PM) == Calendar.AM){
            	am_pm 	= "AM";
            }else if(datetime.get(Calendar.AM_PM) == Calendar.PM){
            	am_pm 	= "PM";
            }
            
            String s = (datetime.get(Calendar.HOUR) == 0) ? "12" : ""+datetime.get(Calendar.HOUR);
            
        	btn_arrivalTime.setText(s+":"+pad(datetime.get(Calendar.MINUTE))+" "+am_pm);
        	btn_arrivalTime.setError(null);
        }  
        
    }
    
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saving on every pause keeps the entries when the user leaves by up, back or for another
        // app, and setBinder restores them on the next create.
        super.onPause();
        storeDataStep3();
    }
    
    /**
     * Entry date, vehicle number and arrival time come from the fields; port and visa type are saved as
     * codes, mode of travel as display text.
     */
    private void storeDataStep3(){
    	
    	Existing.apsExiting.setStTmpEntryDate(btn_entryDate.getText().toString());
        Existing.apsExiting.setStTmpPortEntry(portEntry);
        Existing.apsExiting.setStTmpVisaType(visaType);
        Existing.apsExiting.setStTmpFlightMode(modTravel);
        Existing.apsExiting.setStTmpVehicleNo(txtArrivalVehicleNo.getText().toString());
        Existing.apsExiting.setStTmpArrivalTime(btn_arrivalTime.getText().toString());
    }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow closes the screen; onPause still runs and saves the fields.
	    case android.R.id.home:
	        // app icon in action bar clicked; close this screen.
	        finish();
	        break;
	    default:
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	  }
	  
	  // Handle Port Of Entry Spinner
	  public class PortEntrySpinner implements AdapterView.OnItemSelectedListener{
		    /**
		     * Clears the required mark for any real choice, then replaces a known airport or
		     * border name, compared ignoring case, with its code. Text that matches none of them,
		     * such as Select, is kept as it is.
		     */
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	portEntry= parent.getItemAtPosition(pos).toString();

		    	if(!DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())){
		    		txtPortEntry.setError(null);
		    	}
		    	
		    	if(ENTRY_PNHOMPENH_TEXT.equalsIgnoreCase(portEntry)){
		    		portEntry =	ENTRY_PNHOMPENH_VAL;
		    	}
		    	
		    	if(ENTRY_SIEMREAP_TEXT.equalsIgnoreCase(portEntry)){
		    		portEntry =	ENTRY_SIEMREAP_VAL;
		    	}
		    	
		    	if(ENTRY_CHAMYEAM_TEXT.equalsIgnoreCase(portEntry)){
		    		portEntry =	ENTRY_CHAMYEAM_VAL;
		    	}
		    	
		    	if(ENTRY_POIPET_TEXT.equalsIgnoreCase(portEntry)){
		    		portEntry =	ENTRY_POIPET_VAL;
		    	}
		    	
		    	if(ENTRY_BAVET_TEXT.equalsIgnoreCase(portEntry)){
		    		portEntry =	ENTRY_BAVET_VAL;
		    	}		    		    	
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		     
		    }
	  }

	  // Handle Visa Type Spinner
	  public class VisaTypeSpinner implements AdapterView.OnItemSelectedListener{
		    /**
		     * Only the tourist label is mapped, to T; any other choice stays as its text.
		     */
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	visaType = parent.getItemAtPosition(pos).toString();
		    	
		    	if(!DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())){
		    		txtVisaType.setError(null);
		    	}		    		
		    		  	
		    	if(VISA_TYPE_TEXT.equalsIgnoreCase(visaType)){
		    		visaType =	VISA_TYPE_VAL;
		    	}
		    	
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		     
		    }
	  }
	  
	  // Handle Mode Travel Spinner
	  public class ModTravelSpinner implements AdapterView.OnItemSelectedListener{
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// Mode of travel is kept as the spinner text, which setBinder later matches
		    	// against the adapter items.
		    	modTravel= parent.getItemAtPosition(pos).toString(); 
	    		if(!DEFAULT_TEXT.equalsIgnoreCase(modTravel.trim())){
	    			txtModTravel.setError(null);
	    		}
		    	 
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		     
		    }
	  }

}
