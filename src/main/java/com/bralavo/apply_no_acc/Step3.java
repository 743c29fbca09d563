/*
 * Runs the third screen of a form filled in without an account. There the user picks an entry
 * date, port of entry, visa type and mode of travel, and gives an arrival vehicle number and time.
 * Spinner listeners keep the choices in fields, turning port and visa texts into short codes,
 * while two static dialog fragments write picked dates and times onto static buttons. onResume
 * refills the widgets from the shared First.asdconinf holder and onPause writes them back, so
 * values survive leaving and returning. The next button runs validateFields, and only a pass
 * starts ReviewAppNoAcc.
 */
package com.bralavo.apply_no_acc;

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

public class Step3 extends FragmentActivity {
	
	/**
	 * These display texts must match the port array resource entries, ignoring case, for
	 * PortEntrySpinner to swap them for the two-letter codes beside them; an unmatched text is
	 * kept unchanged.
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
	public static final String VISA_TYPE_TEXT = "Tourist (T)";
	public static final String VISA_TYPE_VAL = "T";
	/**
	 * Placeholder shown before a choice is made; every required check and every restore in
	 * onResume compares against it ignoring case.
	 */
	public static final String DEFAULT_TEXT = "Select";
	
	
	public static final String ENTRY_DATE_TEXT = DEFAULT_TEXT;
	public static final String TIME_TEXT = DEFAULT_TEXT;
	
	
	/**
	 * Static so that the static nested picker fragments can write to them; onCreate reassigns both
	 * each time the activity is created.
	 */
	private static Button btn_entryDate, btn_arrivalTime;
	private Spinner spnModTravel, spnPortEntry, spnVisaType;
	/**
	 * Kept as fields so onResume can walk their items when restoring selections.
	 */
	ArrayAdapter<CharSequence> adapter_spn_modTravel, adapter_spn_portOfEntry, adapter_spn_visaType;
	private TextView txtModTravel, txtPortEntry, txtVisaType;
	private EditText txtArrivalVehicleNo;
	
	private String entryDate;	
	
	/**
	 * Codes by spinner position, used by onResume to map a stored port code back to an index; this
	 * relies on the port array resource listing the ports in this same order with no more than
	 * these six entries.
	 */
	private String[] ArrEntryPort = {"Select", "PP", "SR", "CY", "PO", "BV"};
	
	/**
	 * portEntry and visaType hold codes once mapped, modTravel holds the raw spinner text; all
	 * three are set only by the spinner listeners.
	 */
	private String portEntry = "";
	private String visaType = "";
	private String modTravel = "";
	private String arrivalVehicleNo = "";
	private String arrivalTime = "";
	
	
	/**
	 * Year, zero-based month and day the entry date picker opens on; static for the same reason as
	 * the buttons, seeded with today by getCurrentDateEntry and updated after each accepted pick.
	 */
	private static int Entyy;
	private static int Entmm;
	private static int Entdd;
	
	/**
	 * Shows every validation message, each with a single OK button.
	 */
	public AlertSms alertSms = new AlertSms();
	
	public static final int VALID_6_MONTHS = 6;
	public static final int WITHIN_3_MONTHS = 3;
	public static final int TWO_DAYS = 2;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, since window features cannot be
		// requested once content is added; the up arrow enabled next is handled in
		// onOptionsItemSelected.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_app_frm3);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//Default the entry date picker to today
		getCurrentDateEntry();
		
		btn_entryDate = (Button) findViewById(R.id.btn_entryDate);
		txtPortEntry = (TextView) findViewById(R.id.txt_port_entry);
		txtVisaType = (TextView) findViewById(R.id.txt_visa_type);
		txtModTravel = (TextView) findViewById(R.id.txt_mod_travel);
		
		spnPortEntry = (Spinner) findViewById(R.id.spn_portOfEntry);	
		adapter_spn_portOfEntry = ArrayAdapter.createFromResource(this, R.array.array_spn_portOfEntry,  android.R.layout.simple_spinner_item);
		adapter_spn_portOfEntry.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnPortEntry.setAdapter(adapter_spn_portOfEntry);
		
		spnVisaType = (Spinner) findViewById(R.id.spn_visaType);	
		adapter_spn_visaType = ArrayAdapter.createFromResource(this, R.array.array_spn_visaType,  android.R.layout.simple_spinner_item);
		adapter_spn_visaType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnVisaType.setAdapter(adapter_spn_visaType);
		
		spnModTravel = (Spinner) findViewById(R.id.spn_modTravel);	
		adapter_spn_modTravel = ArrayAdapter.createFromResource(this, R.array.array_spn_modeTravel,  android.R.layout.simple_spinner_item);
		adapter_spn_modTravel.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnModTravel.setAdapter(adapter_spn_modTravel);
		
		txtArrivalVehicleNo = (EditText) findViewById(R.id.txt_arrivalVehicleNo);
		btn_arrivalTime = (Button) findViewById(R.id.btn_arrivalTime);
		
		
		// Only while the button still shows the placeholder is it filled with the current time,
		// for example "3:07 PM"; onResume runs after this and replaces it with any stored time.
		if(DEFAULT_TEXT.equalsIgnoreCase(btn_arrivalTime.getText().toString().trim())){
			
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			String currentTime = sdf.format(new Date());
			
			btn_arrivalTime.setText(currentTime);
			
			arrivalTime = btn_arrivalTime.getText().toString();
		}
		
		
		
		spnPortEntry.setOnItemSelectedListener(new PortEntrySpinner());
		
		spnVisaType.setOnItemSelectedListener(new VisaTypeSpinner());
		
		spnModTravel.setOnItemSelectedListener(new ModTravelSpinner());
		
		
		
	}

	 
	@SuppressLint("SimpleDateFormat")
	public void verifyToNextReviewApp(View v) {
		
		// validateFields shows its own alert on failure, so nothing more is done here.
		if(validateFields()){
		
			Intent intent_to_review = new Intent(this, ReviewAppNoAcc.class);
			startActivity(intent_to_review);
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public boolean validateFields(){
		
		// Reads the latest widget text; entryDate is expected as yyyy-MM-dd, as written by
		// EntryDatePickerFragment.
		entryDate = btn_entryDate.getText().toString();
		arrivalVehicleNo = txtArrivalVehicleNo.getText().toString();
		arrivalTime = btn_arrivalTime.getText().toString();
		
		// Every failing branch below sets cancel and focusView together, so focusView is never
		// null when cancel is true.
		boolean cancel = false;
		View focusView = null;
		
		// Passport expiry from an earlier step, parsed with the same yyyy-MM-dd pattern.
		String expiryDate = First.asdconinf.getStTmpPPExpire();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar calExpiryDate = Calendar.getInstance();
		Calendar calEntryDate = Calendar.getInstance();
		
		//Current date
		Calendar calCurDate = Calendar.getInstance();
		// Built with unpadded month and day, which SimpleDateFormat parsing still accepts, so
		// parsing it yields today at midnight.
		String curDate = calCurDate.get(Calendar.YEAR) + "-" + (calCurDate.get(Calendar.MONTH) + 1) + "-" + calCurDate.get(Calendar.DAY_OF_MONTH);
		
		// If a parse in these blocks fails, the stack trace is printed and the affected calendar
		// keeps the current moment, with any later add in the same try skipped.
		try {
			
			calCurDate.setTime(sdf.parse(curDate));
			//add 1 month for current date
			calCurDate.add(Calendar.MONTH, 1);
			
			
			// Both sides get the same one-month shift, so apart from month ends, where adding a
			// month clamps the day, this compares the entry date with today, both at midnight.
			calEntryDate.setTime(sdf.parse(entryDate));
			//add 1 month for entry date
			calEntryDate.add(Calendar.MONTH, 1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		
		//Entry date + 6 months
		Calendar calPPExpireEntryDate = Calendar.getInstance();
		
		
		try {
			
			calExpiryDate.setTime(sdf.parse(expiryDate));
			// Entry date plus six months becomes the limit the passport expiry must exceed; for an
			// entry on day 10 of a month, expiry must fall after day 10 six months later.
			calPPExpireEntryDate.setTime(sdf.parse(entryDate));
			//Add valid 6 months
			calPPExpireEntryDate.add(Calendar.MONTH, VALID_6_MONTHS); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Check entry date has to be within 3 months
		
		Calendar calCurDate3months =  Calendar.getInstance();
		Calendar calEntryDate3months =  Calendar.getInstance();
		
		// The current moment with its time of day, so an entry on the day 3 months ahead passes.
		calCurDate3months.add(Calendar.MONTH, WITHIN_3_MONTHS);
		
		try {
			// Entry date at midnight with no shift, unlike the other date checks.
			calEntryDate3months.setTime(sdf.parse(entryDate));			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		//Entry date must be added extra 2 days from a current date
		Calendar calCurDateAtLeast3 = Calendar.getInstance();
		Calendar calEntryDateAtLeast3 = Calendar.getInstance();
		
		try {
			calCurDateAtLeast3.setTime(sdf.parse(curDate));
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		//add 1 month and 2 days for current date
		calCurDateAtLeast3.add(Calendar.MONTH, 1);
		// Today at midnight plus one month and two days, set against entry plus one month: an
		// entry two days ahead equals this limit and is rejected, while three days ahead is after
		// it and passes.
		calCurDateAtLeast3.add(Calendar.DATE, TWO_DAYS);
		
		try {
			calEntryDateAtLeast3.setTime(sdf.parse(entryDate));
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		//add 1 month for entry date
		calEntryDateAtLeast3.add(Calendar.MONTH, 1);
		
		
		//Validate if there is no selected in entry date.
		if(DEFAULT_TEXT.equalsIgnoreCase(entryDate)){
			
		      // The branches form one chain checked in order, so only the first failure is flagged
		      // and alerted, and the date rules are tested only after the three required
		      // selections are made.
		      btn_entryDate.setError(getString(R.string.error_field_required));
		      focusView = btn_entryDate;
		      cancel = true;
		      String title = "Message";
			  String messageText = "The entry date field is required";
			  String positiveText = "OK";
			  boolean positiveButton = true;
			  boolean negativeButton = false;
			  alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
	    }
		//Validate if there is no selected port of entry
		else if(DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())){
			
			txtPortEntry.setError(getString(R.string.error_field_required));
		    focusView = txtPortEntry;
		    cancel = true;
		    String title = "Message";
			String messageText = "The port of entry field is required";
			String positiveText = "OK";
			boolean positiveButton = true;
			boolean negativeButton = false;
			alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
		}
		//Validate if there is no selected visa type yet
		else if(DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())){
			
			txtVisaType.setError(getString(R.string.error_field_required));
		    focusView = txtVisaType;
		    cancel = true;
		    String title = "Message";
			String messageText = "The visa type field is required";
			String positiveText = "OK";
			boolean positiveButton = true;
			boolean negativeButton = false;
			alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
		}
        else if (calEntryDate.getTime().before(calCurDate.getTime())) {
        
        // Reached when the shifted entry date is before the shifted today; an entry of today
        // passes.
        String title = "Message";
		String messageText = "Sorry, your entry date must be greater than or equal to the current date.";
		String positiveText = "OK";
		boolean positiveButton = true;
		boolean negativeButton = false;
		alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
        
        focusView = btn_entryDate;
        cancel = true;
      } 
        else if(calEntryDate3months.getTime().after(calCurDate3months.getTime())){
    	  
    	  // Fails when the entry date is after the current moment plus three months.
    	  String title = "Message";
    	  String messageText = "Your entry date must be within 3 months from now. e-Visa is valid for 3 months from the date of issuing. " +
  				"You are advised to apply 2 weeks before the travelling date.";
    	  String positiveText = "OK";
    	  boolean positiveButton = true;
    	  boolean negativeButton = false;
    	  alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
    	  
    	  focusView = btn_entryDate;
    	  cancel = true;
       }
        //Entry date must be added 2 extra days from now
        else if(calEntryDateAtLeast3.getTime().before(calCurDateAtLeast3.getTime()) ||calEntryDateAtLeast3.getTime().equals(calCurDateAtLeast3.getTime())){
            
          // Equality counts as failure here, so the entry must be strictly after today plus two
          // days, which gives the three-day minimum in the message.
          String title = "Message";
          String messageText = "Sorry, your entry date must be at least 3 days from now.";
          String positiveText = "OK";
          boolean positiveButton = true;
          boolean negativeButton = false;
          alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
          
          focusView = btn_entryDate;
          cancel = true;
          
        } else if(calExpiryDate.getTime().before(calPPExpireEntryDate.getTime()) ||calExpiryDate.getTime().equals(calPPExpireEntryDate.getTime())){
             
             // Expiry equal to entry plus six months is rejected too; expiry must be strictly
             // later.
             String title = "Message";
             String messageText = "Sorry, we are unable to accept your application. Sorry, you have to renew your passport. " +
    		  		"Your passport expiry date must be more than 6 months from entry date.";
             String positiveText = "OK";
             boolean positiveButton = true;
             boolean negativeButton = false;
             alertSms.ShowAlertSms(Step3.this, title, messageText, positiveText, null, positiveButton, negativeButton);
             
             
         	 focusView = btn_entryDate;
         	 cancel = true;
             
         }
		
		
		    
		   // true is returned only when no branch fired; otherwise focus moves to the flagged view
		   // and the method falls through to false.
		   if (cancel) {
			  focusView.requestFocus();
		   } 
	       else {
	    	       return true;
	       
	    }
		
		return false;
		
	}

	/**
	 * Fills the static picker defaults with today's year, zero-based month and day.
	 */
	private void getCurrentDateEntry(){
		
		final Calendar c = Calendar.getInstance();
		
		Entyy = c.get(Calendar.YEAR);
		Entmm = c.get(Calendar.MONTH);
		Entdd = c.get(Calendar.DAY_OF_MONTH);
		
    }
	
	/**
	 * The fragment reads the static Entyy, Entmm and Entdd, so it opens on the last accepted entry
	 * date, or on today.
	 */
	public void showEntryDatePickerDialog(View view) {
	    DialogFragment dialogFragment = new EntryDatePickerFragment();
	    dialogFragment.show(getSupportFragmentManager(), "DatePicker");
	}
	
public void showArrivalTimePickerDialog(View v) {
		
		DialogFragment newFragment = new ArrivalTimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "TimePicker");
		
	}
	
	
	/**
	 * Static nested fragment, so it reaches the activity only through the static btn_arrivalTime
	 * and pad.
	 */
	public static class ArrivalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar c = Calendar.getInstance();
	        // Opens on the current time in 12-hour mode, since the last argument turns 24-hour
	        // view off.
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);
	        
	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, false);
	        
	    }
	

	    @Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			String am_pm = "";
			
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);
			
			if (datetime.get(Calendar.AM_PM) == Calendar.AM)
				am_pm = "AM";
			else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
				am_pm = "PM";

			// Hour zero of the 12-hour field shows as 12: hourOfDay 0 with minute 5 gives "12:05
			// AM", and 13 with 30 gives "1:30 PM".
			String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(Calendar.HOUR) + "";
			   
			     btn_arrivalTime.setText(strHrsToShow + ":" + pad(datetime.get(Calendar.MINUTE)) + " " + am_pm);
			     // Only the button text changes; validateFields and storeDataStep3 read the time
			     // back from it.
			     btn_arrivalTime.setError(null);
		}
	  
	
    }
	
	
	public static class EntryDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		 @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
			 // Start from the last chosen entry date
			 return new DatePickerDialog(getActivity(), this, Entyy, Entmm, Entdd);
			 
		    }	     
	
		 @Override
		    public void onDateSet(DatePicker view,  int year, int month , int day) {
	           
			   // The picked year, zero-based month and day go to GetAge.getAge; a positive result
			   // is taken as a past date and rejected with a toast and an error, leaving the
			   // previous date and text in place.
			   int age = GetAge.getAge(year, month, day);
	           
	           
	           if(age>0){
	        	   Toast.makeText(getActivity(), "Your entry date seens to be in past, select other", Toast.LENGTH_SHORT).show();
	   			btn_entryDate.setError(getString(R.string.error_field_required));
	        	   
	           }else{
	        		   // Saved so the next dialog opens on this date.
	        		   Entyy = year;
				       Entmm = month;
				       Entdd = day;
		        
	        	       // month is zero-based, so month 2 with day 5 gives text ending "-03-05",
	        	       // matching the yyyy-MM-dd pattern validateFields parses.
	        	       btn_entryDate.setText(new StringBuilder().append(year).append("-") .append(pad(month + 1)).append("-").append(pad(day)));
	        	       btn_entryDate.setError(null);
	           }
	           
	        
		    }
		
		
	}
	
	//Pads a number to two digits with a leading "0"
	private static String pad(int c) {
		// For example 7 becomes "07" and 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
		
		@Override
		protected void onResume() {
			// Runs after onCreate, so saved values replace the defaults set there; each is skipped
			// when null or the placeholder, since onPause saves button text even before a choice
			// is made.
			super.onResume();
			
			//Entry date
			if(First.asdconinf.getStTmpEntryDate()!=null && !First.asdconinf.getStTmpEntryDate().equalsIgnoreCase(DEFAULT_TEXT)){
				btn_entryDate.setText(First.asdconinf.getStTmpEntryDate());
			}
			
			
			//Port entry
			if(First.asdconinf.getStTmpPortEntry()!=null && !First.asdconinf.getStTmpPortEntry().equalsIgnoreCase(DEFAULT_TEXT)){
			for(int i = 0; i < adapter_spn_portOfEntry.getCount(); i++){
				// The stored value is a code, so it is matched against ArrEntryPort by index
				// rather than against the adapter text.
				if(ArrEntryPort[i].equals(First.asdconinf.getStTmpPortEntry())){
					spnPortEntry.setSelection(i);
			    } 
			  }
			}
			
						
			//Mod travel
			if(First.asdconinf.getStTmpFlightMode()!=null && !First.asdconinf.getStTmpFlightMode().equalsIgnoreCase(DEFAULT_TEXT)){
			for(int j = 0; j < adapter_spn_modTravel.getCount(); j++){
				// Mode of travel is stored as raw text, so it is matched against the adapter items
				// directly.
				if(adapter_spn_modTravel.getItem(j).equals(First.asdconinf.getStTmpFlightMode())){
					spnModTravel.setSelection(j);
			    }
			 }
			}
			
			
			//Arrival vehicle No.
			txtArrivalVehicleNo.setText(First.asdconinf.getStTmpVehicleNo());
			
			//Arrival time
			if(First.asdconinf.getStTmpArrivalTime()!=null && !First.asdconinf.getStTmpArrivalTime().equalsIgnoreCase(DEFAULT_TEXT)){
			    btn_arrivalTime.setText(First.asdconinf.getStTmpArrivalTime());
		    }
			
   }

	@Override
	protected void onPause() {	
		super.onPause();
		
		//Store data
		storeDataStep3();
	}
	
	/**
	 * Saves codes for port and visa type but raw text for mode of travel, and the button texts as
	 * shown, placeholder included; the placeholder checks in onResume skip those.
	 */
	private void storeDataStep3(){
		//Entry date
		 First.asdconinf.setStTmpEntryDate(btn_entryDate.getText().toString());
		 
		//Port entry
		 First.asdconinf.setStTmpPortEntry(portEntry);
		 
		//Visa Type
		 First.asdconinf.setStTmpVisaType(visaType);
		//Mod travel
		 First.asdconinf.setStTmpFlightMode(modTravel);
			
		//Arrival vehicle
		 First.asdconinf.setStTmpVehicleNo(txtArrivalVehicleNo.getText().toString());
			
		//Arrival time
		 First.asdconinf.setStTmpArrivalTime(btn_arrivalTime.getText().toString());
								
		}
 
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen with finish; the item still goes on to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
            	  finish();
                  break;
            
            default:break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	//Port list
	
public class PortEntrySpinner implements AdapterView.OnItemSelectedListener {

	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,
	                               long id) {
	    	// The display text is stored first and then swapped for a code when it matches one of
	    	// the five port texts, so "Siem Reap International Airport" becomes "SR" while the
	    	// placeholder stays "Select" for the required check.
	    	portEntry = parent.getItemAtPosition(pos).toString();
	    	
	    	// The required-field error is cleared as soon as a real choice is made.
	    	if(!DEFAULT_TEXT.equalsIgnoreCase(portEntry.trim())){
	    		txtPortEntry.setError(null);
			}

	    	
	    	if(ENTRY_PNHOMPENH_TEXT.equalsIgnoreCase(portEntry))
	    		portEntry = ENTRY_PNHOMPENH_VAL;
	    	
	    	if(ENTRY_SIEMREAP_TEXT.equalsIgnoreCase(portEntry))
	    		portEntry = ENTRY_SIEMREAP_VAL;
	    	
	    	if(ENTRY_CHAMYEAM_TEXT.equalsIgnoreCase(portEntry))
	    		portEntry = ENTRY_CHAMYEAM_VAL;
	    	
	    	if(ENTRY_POIPET_TEXT.equalsIgnoreCase(portEntry))
	    		portEntry = ENTRY_POIPET_VAL;
	    	
	    	if(ENTRY_BAVET_TEXT.equalsIgnoreCase(portEntry))
	    		portEntry = ENTRY_BAVET_VAL;
	    	
	    	
	    	
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	  }
	
	//Visa Type
	
			public class VisaTypeSpinner implements AdapterView.OnItemSelectedListener {

			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int pos,
			                               long id) {
			    	// Only the tourist text maps to "T"; any other entry is kept as shown.
			    	visaType = parent.getItemAtPosition(pos).toString();
			    	
			    	
			    	if(!DEFAULT_TEXT.equalsIgnoreCase(visaType.trim())){
			    		txtVisaType.setError(null);
					}
			    	
			    	if(VISA_TYPE_TEXT.equalsIgnoreCase(visaType))
			    		visaType = VISA_TYPE_VAL;
			    	
			    	
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
	  }

		//Mode of travel
		
		public class ModTravelSpinner implements AdapterView.OnItemSelectedListener {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		                               long id) {
		    	// No code mapping, so the mode saved and restored is the display text itself.
		    	modTravel = parent.getItemAtPosition(pos).toString();
		    	
		    	
		    	if(!DEFAULT_TEXT.equalsIgnoreCase(modTravel.trim())){
		    		txtModTravel.setError(null);
				}
		    	
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
	  }
}
