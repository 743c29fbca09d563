/*
 * Lets the user pick a value from one of six resource string arrays, chosen by "spTag", and stores
 * it in Existing.apsExiting when Done is pressed. onCreate sets the title and the adapter; for the
 * port of entry it first turns the incoming code into its full name. onResume selects the entry
 * equal to stData. The listener updates stSpClick and stData on each pick. On Done, validateFields
 * refuses the "Select" entry and, for nationality, the listed countries. Only then does
 * saveSpinnerData store the value, turning port names back into codes and the visa text into
 * Step3's code.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralavo.AlertSms;
import com.bralavo.R;

public class EditSpinner extends Activity {
	private Spinner spEdit;
	private Bundle bd;
	private ArrayAdapter<CharSequence> adapter;
	private String stData, stTag, stSpClick;

	private static final String TAG_COB = "tagCob";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_COUNTRY_ISSUE = "tagCountryIssue";
	private static final String TAG_MOD_TRAVEL = "tagModeTravel";
	private static final String TAG_PORT_ENTRY = "tagPortEntry";
	private static final String TAG_VISA_TYPE = "tagVisaType";
	
	private static final String ADD_COUNTRY_TEXT = "Select";
	
	/**
	 * Nationalities that validateFields refuses; they are matched exactly, including case.
	 */
	private String[] stArrCountryUnSupported = { "Afghanistan", "Algeria",
			"Arab Saudi", "Bangladesh", "Iran",
			"Iraq", "Pakistan", "Sri Lanka",
			"Sudan","Nigeria" };
	public AlertSms alertSms = new AlertSms();
	
	/**
	 * Both port arrays start with "Select" so they stay index-aligned. onCreate indexes them by
	 * adapter position, so the port resource array must have at most six entries.
	 */
	private String[] ArrEntryPort = {ADD_COUNTRY_TEXT,"PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = {ADD_COUNTRY_TEXT,
			"Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_spinner);
		spEdit = (Spinner) findViewById(R.id.sp_edit_no_acc);
		bd = getIntent().getExtras();
		stData = bd.getString("sptxt");
		stTag = bd.getString("spTag");

		if (stTag.equals(TAG_COB)) {
			getActionBar().setTitle("Country/Region of birth");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_cont, R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);

		} else if (stTag.equals(TAG_NATIONALITY)) {
			getActionBar().setTitle("Country of nationality");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_cont, R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);
		} else if (stTag.equals(TAG_COUNTRY_ISSUE)) {
			getActionBar().setTitle("Country of issue");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_cont, R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);
		} else if (stTag.equals(TAG_MOD_TRAVEL)) {
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_modeTravel,
					R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);
		} else if (stTag.equals(TAG_PORT_ENTRY)) {
			getActionBar().setTitle("Port of entry");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_portOfEntry,
					R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);
			for(int i=0;i<adapter.getCount();i++){
				// The incoming code becomes its full name, so "PO" turns into "Poi Pet (Banteay
				// Meanchey)" and onResume can find it among the spinner's names.
				if (ArrEntryPort[i].equalsIgnoreCase(stData)) {
					stData = ArrFullEntryPort[i];
				}
			}
		} else if (stTag.equals(TAG_VISA_TYPE)) {
			getActionBar().setTitle("Visa type");
			adapter = ArrayAdapter.createFromResource(getApplicationContext(),
					R.array.array_spn_visaType,
					R.layout.activity_listview_title1);
			adapter.setDropDownViewResource(R.layout.activity_popup_spinner);
			spEdit.setAdapter(adapter);
		}
		spEdit.setOnItemSelectedListener(new OnItemSelectedListener());

	}

	public class OnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// validateFields and saveSpinnerData both read stSpClick, so it must be set here
			// before Done is pressed.
			stSpClick = parent.getItemAtPosition(pos).toString();
			// onResume selects stData again, so it follows the pick and a pause keeps it.
			stData = stSpClick;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public boolean validateFields(){
		boolean cancel = false;
		// The placeholder check trims the value and ignores case.
		if (ADD_COUNTRY_TEXT
				.equalsIgnoreCase(stSpClick.trim())) {
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :", "Please, choose your country.", "OK",
					null, true, false);
		}else if(stTag.equals(TAG_NATIONALITY)){
			// The loop goes on after a match, and any match sets cancel.
			for (int i=0; i < stArrCountryUnSupported.length;i++){
				if(stSpClick.trim() == stArrCountryUnSupported[i] || stArrCountryUnSupported[i].equals(stSpClick.trim())){
					// the selected country is not eligible
					cancel = true;
					alertSms.ShowAlertSms(this, "Message:", "Sorry, the country you have selected is not eligible for e-Visa service of the Kingdom of Cambodia. Please proceed to our nearest embassy in your region.", "Ok", null, true, false);
				}
				
			}
		}
		// True means the pick may be saved.
		return !cancel;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_text, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			// When validation fails the screen stays open and shows the alert.
			if(validateFields()){
			saveSpinnerData();
			setResult(RESULT_OK);
			finish();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// "spTag" must be one of the six tags, or adapter is null here. A value that is not in the
		// list leaves the spinner at position 0.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(stData)) {
				spEdit.setSelection(i);
			}
		}
		super.onResume();
	}

	private void saveSpinnerData() {
		if (stTag.equals(TAG_COB)) {
			Existing.apsExiting.setStTmpCOB(stSpClick);
		} else if (stTag.equals(TAG_COUNTRY_ISSUE)) {
			Existing.apsExiting.setStTmpppCountry(stSpClick);
		} else if (stTag.equals(TAG_NATIONALITY)) {
			Existing.apsExiting.setStTmpNationality(stSpClick);
		} else if (stTag.equals(TAG_MOD_TRAVEL)) {
			Existing.apsExiting.setStTmpFlightMode(stSpClick);
		} else if (stTag.equals(TAG_PORT_ENTRY)) {
			
			// Maps the full name back to its code, so "Siem Reap International Airport" is stored
			// as "SR".
			for(int i =0 ;i<ArrFullEntryPort.length;i++){
				if(ArrFullEntryPort[i].equalsIgnoreCase(stSpClick)){
					Existing.apsExiting.setStTmpPortEntry(ArrEntryPort[i]);
				}
			}
		} else if (stTag.equals(TAG_VISA_TYPE)) {
			// Stored as the code Step3 stores ("T"), not as the shown text.
			Existing.apsExiting.setStTmpVisaType(Step3.VISA_TYPE_TEXT.equalsIgnoreCase(stSpClick) ? Step3.VISA_TYPE_VAL : stSpClick);
		}
	}

	// handle back button for this activity
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
