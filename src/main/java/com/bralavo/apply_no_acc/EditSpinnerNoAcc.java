package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralavo.AlertSms;
import com.bralavo.R;

/**
 * Edits one dropdown field of the application. The "spTag" extra picks the title, the item list
 * and the asdconinf setter, and "sptxt" holds the current value.
 */
public class EditSpinnerNoAcc extends Activity{
	private Spinner spEdit;
	private ArrayAdapter<CharSequence> adapter;
	private Bundle bd;
	private String stData, stTag;
	/**
	 * ArrEntryPort and ArrFullEntryPort are parallel: index i of one is the short code of index i
	 * of the other, e.g. "SR" and "Siem Reap International Airport". Keep both in the same order.
	 */
	private String[] ArrEntryPort = new String[]{"Select", "PP", "SR", "CY", "PO", "BV"};
	private String[] ArrFullEntryPort = new String[]{"Select","Phnom Penh International Airport","Siem Reap International Airport",
			"Cham Yeam (Koh Kong)","Poi Pet (Banteay Meanchey)","Bavet (Svay Rieng)"};
	public AlertSms alertSms = new AlertSms();
	private static final String ADD_COUNTRY_TEXT = "Select";
	private static final String TAG_COUNTRY_ISSUE = "tagCountryIssue";
	private static final String TAG_COB = "tagCob";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_MOD_TRAVEL = "tagModeTravel";
	private static final String TAG_PORT_ENTRY = "tagPortEntry";
	private static final String TAG_VISA_TYPE = "tagVisaType";
	private String[] stArrCountryUnSupported = new String[]{"Afghanistan", "Algeria", "Arab Saudi", "Bangladesh",
			"Iran", "Iraq", "Pakistan", "Sri Lanka", "Sudan","Nigeria"};
	private String stSpClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_spinner);
		
		spEdit = (Spinner) findViewById(R.id.sp_edit_no_acc);
		// get the current value and the tag telling which field is edited
		bd = getIntent().getExtras();
		stData = bd.getString("sptxt");
		stTag = bd.getString("spTag");
		
		if(stTag.equals(TAG_COB)){ // COB
			getActionBar().setTitle("Country/Region of birth");			
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_cont, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
		}
		else if(stTag.equals(TAG_NATIONALITY)){ // Nationality
			getActionBar().setTitle("Country of nationality");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_cont, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
		}
		else if(stTag.equals(TAG_COUNTRY_ISSUE)){ // Country Issue
			getActionBar().setTitle("Country of issue");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_cont, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
		}
		else if(stTag.equals(TAG_MOD_TRAVEL)){ // Mode of Travel
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_modeTravel, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
		}
		else if(stTag.equals(TAG_PORT_ENTRY)){ // Port of Entry
			getActionBar().setTitle("Port of entry");		
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_portOfEntry, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
			
			// loop each data from array_spn_portOfEntry
			for(int i =0; i < adapter.getCount(); i++){
				if(ArrEntryPort[i].equalsIgnoreCase(stData)) { 
					stData = ArrFullEntryPort[i]; } /* find full name of shortcut port and compare with data */
			}
		}
		else if(stTag.equals(TAG_VISA_TYPE)){ // Visa Type
			getActionBar().setTitle("Visa type");		
			adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.array_spn_visaType, 
					R.layout.activity_listview_title1); /* add array string to spinner */
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner); /* change layout of dialog pop-up spinner */
			spEdit.setAdapter(adapter);
			if(Step3.VISA_TYPE_VAL.equalsIgnoreCase(stData)) stData = Step3.VISA_TYPE_TEXT; /* the code is stored, the item shows its text */
		}
		
		/* remember the selected item of the Spinner */
		spEdit.setOnItemSelectedListener(new OnItemSelectedListener());
	}
	
	/* store the selected spinner item */
	public class OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Holds the text shown for the item; saveSpinnerData stores this text, or for ports
			// its short code.
			stSpClick = parent.getItemAtPosition(position).toString();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
				
		}
	}

	// validate fields after clicking done
	public boolean validateFields(){
		boolean cancel = false;
		// "Select" is the placeholder item. Picking it blocks saving for every tag, in any letter
		// case and with surrounding spaces.
		if (ADD_COUNTRY_TEXT.equalsIgnoreCase(stSpClick.trim())) {
			cancel = true;
			alertSms.ShowAlertSms(EditSpinnerNoAcc.this, "Message :", "Please, choose your country.",
					"OK", null, true, false);
		} 
		// Loop check if the country is in unsupported list
		else if(stTag.equals(TAG_NATIONALITY)){
			for(int i = 0; i<stArrCountryUnSupported.length; i++){
				if(stSpClick.trim()==stArrCountryUnSupported[i] || stArrCountryUnSupported[i].equals(stSpClick.trim())){
					cancel = true;
					alertSms.ShowAlertSms(this, "Message:", "Sorry, the country you have selected "
							+ "is not eligible for e-Visa service of the Kingdom of Cambodia. "
							+ "Please proceed to our nearest embassy in your region.", "Ok", null, true, false);
				}
			}
		}
		else{
			// Tags other than nationality pass once the placeholder check is passed.
			return !cancel;
		}
		return !cancel;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.edit_text,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			if(validateFields()){
				saveSpinnerData();
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* select the spinner item matching the current value */
	@Override
	protected void onResume() {
		// This runs after onCreate and again on every resume. Each time, it selects the item equal
		// to stData, the value passed in, so a pick made before leaving the screen is replaced. If
		// no item matches, the spinner stays where it was.
		for(int i =0; i < adapter.getCount(); i++){
			if(adapter.getItem(i).equals(stData)) {
				spEdit.setSelection(i);
			}
		}
		super.onResume();
	}
	
	/* save the selected value to asdconinf according to the tag */
	private void saveSpinnerData(){
		// A tag outside these six saves nothing.
		if(stTag.equals(TAG_COB)){ /* save edit COB */
			First.asdconinf.setStTmpCOB(stSpClick);
		}
		else if(stTag.equals(TAG_COUNTRY_ISSUE)){ /* save edit Country issue */
			First.asdconinf.setStTmpppCountry(stSpClick);
		}
		else if(stTag.equals(TAG_NATIONALITY)){ /* save edit Nationality */
			First.asdconinf.setStTmpNationality(stSpClick);
		}
		else if(stTag.equals(TAG_MOD_TRAVEL)){ /* save edit Mode of Travel */
			First.asdconinf.setStTmpFlightMode(stSpClick);
		}
		else if (stTag.equals(TAG_PORT_ENTRY)){
			// save the short code of the selected port of entry
			for(int i = 0;i < ArrFullEntryPort.length; i++){
				if(ArrFullEntryPort[i].equalsIgnoreCase(stSpClick))
					First.asdconinf.setStTmpPortEntry(ArrEntryPort[i]);
			}
		}
		else if(stTag.equals(TAG_VISA_TYPE)){ /* save edit Visa Type as its code, as Step3 does */
			First.asdconinf.setStTmpVisaType(Step3.VISA_TYPE_TEXT.equalsIgnoreCase(stSpClick) ? Step3.VISA_TYPE_VAL : stSpClick);
		}
	}
	
	@Override
	public void onBackPressed() {
	    finish();
	}
}
