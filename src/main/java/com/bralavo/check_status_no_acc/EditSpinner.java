/*
 * Lets the user change one list-based field, chosen by the "spTag" extra: country of birth,
 * nationality, country of issue, travel mode, port of entry or visa type. onCreate chooses the
 * array resource for the spinner and turns a port code into its full name. onResume selects the
 * incoming value, and the listener keeps the current item in stSpClick. Done validates the choice,
 * writes stSpClick into the matching field of CheckEvisaStatusMultiApply.apsdt (port names go back
 * as codes) and returns RESULT_OK.
 */
package com.bralavo.check_status_no_acc;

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
	private String stData;
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Text of the item the spinner last reported; validateFields and saveSpinnerData both read it.
	 */
	private String stSpClick;
	private static final String TAG_COB = "tagCob";
	private static final String TAG_NATIONALITY = "tagNationality";
	private static final String TAG_COUNTRY_ISSUE = "tagCountryIssue";
	private static final String TAG_MOD_TRAVEL = "tagModeTravel";
	private static final String TAG_PORT_ENTRY = "tagPortEntry";
	private String stTag;
	private static final String TAG_VISA_TYPE = "tagVisaType";
	/**
	 * Placeholder item text; validateFields rejects it for every tag.
	 */
	private static final String ADD_COUNTRY_TEXT = "Select";
	
	/**
	 * Nationalities refused by validateFields; they are compared by exact, case-sensitive text
	 * against the trimmed selection.
	 */
	private String[] stArrCountryUnSupported = { "Afghanistan", "Algeria",
		"Arab Saudi", "Bangladesh", "Iran", "Iraq", "Pakistan",
		"Sri Lanka", "Sudan", "Nigeria" };
	
	public AlertSms alertSms = new AlertSms();
	/**
	 * Parallel to ArrFullEntryPort: index 2 pairs "SR" with "Siem Reap International Airport", and
	 * index 0 holds the placeholder in both.
	 */
	private String[] ArrEntryPort = {ADD_COUNTRY_TEXT, "PP", "SR", "CY", "PO", "BV"};
	private String[] ArrFullEntryPort = {ADD_COUNTRY_TEXT, "Phnom Penh International Airport", "Siem Reap International Airport", "Cham Yeam (Koh Kong)" , "Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_spinner);

		spEdit = (Spinner) findViewById(R.id.sp_edit_no_acc);
		bd = getIntent().getExtras();
		// stData arrives as the stored value; for ports this is a code, which is rewritten to a
		// full name below.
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
			
			// Map the port code to its full name.
			for (int i = 0; i < adapter.getCount(); i++) {
				// Turns an incoming code such as "SR" into "Siem Reap International Airport" so
				// onResume can match adapter text. The loop runs to adapter.getCount(), so the port
				// array resource must not have more than six entries.
				if(ArrEntryPort[i].equalsIgnoreCase(stData)){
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

		// Selection events keep stSpClick in step with the spinner, including selections made by
		// onResume.
		spEdit.setOnItemSelectedListener(new OnItemSelectedListener());
	}

	public class OnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adView, View v, int i,
				long l) {
			// Stores the item's text, not its position, so saving depends on that text matching
			// the arrays above.
			stSpClick = adView.getItemAtPosition(i).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public boolean validateFields() {
		boolean cancel = false;

		// "select" in any letter case also matches, and trim drops surrounding spaces.
		if (ADD_COUNTRY_TEXT.equalsIgnoreCase(stSpClick.trim())) {
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :",
					"Please, choose your country.", "OK", null, true, false);

		} else if (stTag.equals(TAG_NATIONALITY)) {

			// Each matching entry shows the eligibility alert; because the names are distinct, at
			// most one matches.
			for (int i = 0; i < stArrCountryUnSupported.length; i++) {
				if (stSpClick.trim() == stArrCountryUnSupported[i]
						|| stArrCountryUnSupported[i].equals(stSpClick.trim())) {
					cancel = true;
					alertSms.ShowAlertSms(
							this,
							"Message:",
							"Sorry, the country you have selected is not eligible for e-Visa service of the Kingdom of Cambodia. Please proceed to our nearest embassy in your region.",
							"Ok", null, true, false);
				}
			}
		}

		// true means the selection may be saved.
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
			// A failed check leaves the activity open with the alert showing.
			if (validateFields()) {
				saveSpinnerData();
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Reselects stData on every resume and needs adapter set, so stTag must be one of the six
		// tags. With no exact match, the spinner keeps its current item.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(stData)) {
				spEdit.setSelection(i);
			}
		}
		super.onResume();
	}

	private void saveSpinnerData() {
		// Each tag calls one setter; every tag except the port stores the item text as shown.
		if (stTag.equals(TAG_COB)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpCOB(stSpClick);
		} else if (stTag.equals(TAG_COUNTRY_ISSUE)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpppCountry(stSpClick);
		} else if (stTag.equals(TAG_NATIONALITY)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpNationality(stSpClick);
		} else if (stTag.equals(TAG_MOD_TRAVEL)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpFlightMode(stSpClick);
		} else if (stTag.equals(TAG_PORT_ENTRY)) {
			// Map the full port name back to its code.
			for (int i = 0; i < ArrFullEntryPort.length; i++) {
				if (ArrFullEntryPort[i].equalsIgnoreCase(stSpClick)) {
					CheckEvisaStatusMultiApply.apsdt.setStTmpPortEntry(ArrEntryPort[i]);
				}
			}
		}else if (stTag.equals(TAG_VISA_TYPE)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpVisaType(stSpClick);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
