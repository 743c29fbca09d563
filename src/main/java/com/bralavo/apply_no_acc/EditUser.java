/*
 * Shows the contact form prefilled from the launching intent's "data" bundle, lets the user change
 * the details and hands the edited values back to the caller. onCreate binds the views and both
 * spinner adapters, then calls setBinder, which fills the fields and selects the spinner rows
 * equal to the passed Country and HeardFrom. The spinner listeners keep country and heardFrom
 * current, and getBundle reads them together with the text fields. Confirm returns that bundle
 * under "data" with RESULT_OK, while Back and the action-bar home button return RESULT_CANCELED
 * with no data. The bundle keys written in getBundle are the same ones setBinder reads, so a
 * result can be passed straight back in.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StringUtils;

public class EditUser extends Activity {
	
	EditText txtSurName;
	EditText txtGivenName;
	EditText txtPhoneNo;
	EditText txtPrimaryEmail;
	EditText txtSecondaryEmail;
	
	Button btnConfirm;
	
	Spinner spnCountry;
	Spinner spnHeardFrom;
	
	TextView txtTitle;
	TextView txtCountry;
	TextView txtHeardFrom;
	
	/**
	 * Text of the current spinner selections, written only by the listeners below; getBundle reads
	 * these strings instead of querying the spinners.
	 */
	String country = "";
	String heardFrom = "";
	
	private ArrayAdapter<CharSequence> adapter_spn_country;
	private ArrayAdapter<CharSequence> adapter_spn_heard_from;
	
	public static final String DOB_TEXT = "Select";
	/**
	 * Country entry compared case-insensitively with the trimmed selection; any other entry clears
	 * the country error.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/**
		 * Enable the action bar
		 * */
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_conf_contact_infor);
        
        txtTitle = (TextView) findViewById(R.id.tv_conf_cont_info_Title);
        
        txtSurName = (EditText) findViewById(R.id.txt_surname);        
        txtGivenName = (EditText) findViewById(R.id.txt_givenname);
        txtPhoneNo = (EditText) findViewById(R.id.txt_phone_number);
        txtPrimaryEmail = (EditText) findViewById(R.id.txt_primary_email);
        txtSecondaryEmail = (EditText) findViewById(R.id.txt_secondary_email);
        
        btnConfirm = (Button) findViewById(R.id.btn_reconfirm_cont);
        
        txtCountry = (TextView) findViewById(R.id.txt_country);
        spnCountry = (Spinner) findViewById(R.id.spn_country);
        
        txtHeardFrom = (TextView) findViewById(R.id.txt_heard_from);
        spnHeardFrom = (Spinner) findViewById(R.id.spn_heardFrom);
        
        txtPrimaryEmail.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

        /*
         * Setting componentes
         */
        txtTitle.setVisibility(View.GONE);
        
        // The primary email is read-only here
        txtPrimaryEmail.setFocusable(false);
        // Not focusable and with no cursor, so the primary email is shown but not edited here;
        // getBundle returns the value setBinder placed in it.
        txtPrimaryEmail.setCursorVisible(false);
        
        //Country Spinner
        adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
     	adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
     	spnCountry.setAdapter(adapter_spn_country);
     	spnCountry.setOnItemSelectedListener(new CountrySpinner());
     	
     //Heard from Spinner
        adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
        adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnHeardFrom.setAdapter(adapter_spn_heard_from);
        spnHeardFrom.setOnItemSelectedListener(new HeardFromSpinner());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The bundle travels under the key "data", the same key setBinder looks for, so
				// the caller can pass it back unchanged on a later launch.
				Intent intent = new Intent();
				intent.putExtra("data", getBundle());
                setResult(RESULT_OK, intent);
                finish();
			}
		});
		
        // Must run after both adapters are attached, because setBinder searches them to pick the
        // spinner rows.
        setBinder();
	}
	
	/**
	 * Collects the current form into a new bundle using the keys setBinder reads; country and
	 * heardFrom come from the listener-maintained fields.
	 */
	public Bundle getBundle(){
		Bundle bd = new Bundle();
		bd.putString("SurName", txtSurName.getText().toString());
		bd.putString("GivenName", txtGivenName.getText().toString());
		bd.putString("Country", country);
		bd.putString("PhoneNo", txtPhoneNo.getText().toString());
		bd.putString("PrimaryEmail", txtPrimaryEmail.getText().toString());
		bd.putString("SecondEmail", txtSecondaryEmail.getText().toString());
		bd.putString("HeardFrom", heardFrom);
		
		return bd;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        setResult(RESULT_CANCELED);
	        finish();
	        break;

	    default:
	        break;
	    }

	    // Even after finishing on home, the item is still passed to the superclass, whose return
	    // value is reported.
	    return super.onOptionsItemSelected(item);
	}

	public void setBinder(){

		// With no intent or no "data" bundle, every field stays empty and the spinners stay on
		// their first rows.
		if ((getIntent() != null) && (getIntent().getBundleExtra("data") != null)) {

			Bundle bd = getIntent().getBundleExtra("data");
			
			txtSurName.setText(bd.getString("SurName"));
			txtGivenName.setText(bd.getString("GivenName"));
			txtPhoneNo.setText(bd.getString("PhoneNo"));

			/**
			 * <P>Check if string passed from Bundle is not null and not empty</P>
			 */
			if(StringUtils.isNotEmpty(bd.getString("PrimaryEmail"))){
				txtPrimaryEmail.setText(bd.getString("PrimaryEmail"));
			}else{
				txtPrimaryEmail.setText("");
			}
			if(StringUtils.isNotEmpty(bd.getString("SecondEmail"))){
				txtSecondaryEmail.setText(bd.getString("SecondEmail"));
			}else{
				txtSecondaryEmail.setText("");
			}
			
	// ---------------------- Search a matching value and set Country Spinner ------------------
			for(int cb = 0; cb < adapter_spn_country.getCount(); cb++){
	    		if(adapter_spn_country.getItem(cb).equals(bd.getString("Country"))){
	    			spnCountry.setSelection(cb);
	    		}
	    	}
//---------------------- Search a matching value and set HEARD FROM Spinner ------------------
			for(int hf = 0; hf < adapter_spn_heard_from.getCount(); hf++){
	    		if(adapter_spn_heard_from.getItem(hf).equals(bd.getString("HeardFrom"))){
	    			spnHeardFrom.setSelection(hf);
	    		}
	    	}
		}
	}

	//Listenners ---------------------------------------------------------------------------------
	/**
	 * On back button pressed event
	 */
	@Override
	public void onBackPressed() {
			setResult(RESULT_CANCELED);
			finish();
	}
	
	/**
	 * On Spinner item click lister for countryBirth
	 */
	
	public class CountrySpinner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, 
            int pos, long id) {

        	// Stores the chosen item's text, so getBundle reports whatever row is showing.
        	country = parent.getItemAtPosition(pos).toString();

        	if(!ADD_COUNTRY_TEXT.equalsIgnoreCase((country.trim()))){
        		txtCountry.setError(null);
        	}

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {          

        }
    }
	
	/**
	 * On Spinner item click lister for Heard from
	 */
	
	public class HeardFromSpinner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, 
            int pos, long id) {

        	heardFrom = parent.getItemAtPosition(pos).toString();
        	
        	// A non-blank heard-from choice clears that field's error; a blank or whitespace-only
        	// item leaves it.
        	if (!TextUtils.isEmpty(heardFrom.trim())){
        		txtHeardFrom.setError(null);
        	}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {          

        }
    }
	
}
