/*
 * Collects a new user's contact details, checks them in a fixed order and, when they pass, stores
 * them in the static AppStoreDatas asdconinf before opening Second with request code
 * CODE_USERDETAIL. The spinner listeners keep country and heardFrom current. validateFields copies
 * the text fields into the matching String fields and stops at the first failing check, marking
 * and focusing that view. The confirm listener copies those Strings into asdconinf only after
 * validation succeeds. If Second comes back with RESULT_CANCELED, this screen finishes as well.
 * Both static objects are recreated in each onCreate, so any earlier contents are replaced.
 */
package com.bralavo.apply_no_acc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class First extends Activity {

	public static final String ADD_COUNTRY_TEXT = "Select";	
	public static final String DOB_TEXT = "Select";
	
	/**
	 * Request code used when starting Second and checked again in onActivityResult.
	 */
	public static final int CODE_USERDETAIL = 55;

	private TextView txtTitle;
	private EditText txtSurName;
	private EditText txtGivenName;
	private EditText txtPhoneNo;
	private EditText txtPrimaryEmail;
	private EditText txtSecondaryEmail;
	
	private Button btnConfirm;
	
	private Spinner spnCountry;
	private Spinner spnHeardFrom;
	
	private TextView txtCountry;
	private TextView txtHeardFrom;
	
	private String surName;
	private String givenName;
	/**
	 * country and heardFrom are assigned only by the spinner listeners; the other Strings are
	 * refreshed on every validateFields call.
	 */
	private String country;
	private String phoneNo;
	private String primaryEmail;
	private String secondaryEmail;
	private String heardFrom;
	
	private ArrayAdapter<CharSequence> adapter_spn_country;
	
	private InputMethodManager ipmm;
	
	public static final String REG_MAIL = "([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,4})";
	
	/**
	 * Static, so both values outlive this instance; each onCreate replaces them with fresh
	 * objects.
	 */
	public static ArrayList<AppStoreDatas> arrayListStoreData;
	
	public static AppStoreDatas asdconinf;
	
	Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		/**
		 * Enable the action bar
		 * */
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_conf_contact_infor);
        // Keeps the soft keyboard hidden when the screen opens, even though the first field could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        arrayListStoreData = new ArrayList<AppStoreDatas>();
        
        asdconinf = new AppStoreDatas();
        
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
        
		/**
		 * <P>Hide the title</P>
		 */
        txtTitle.setVisibility(View.GONE);
        
        //Country Spinner
        adapter_spn_country = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
     	adapter_spn_country.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
     	spnCountry.setAdapter(adapter_spn_country);
     	spnCountry.setOnItemSelectedListener(new CountrySpinner());
     	
     //Heard from Spinner
        ArrayAdapter<CharSequence> adapter_spn_heard_from = ArrayAdapter.createFromResource(this, R.array.array_spn_heard_from, android.R.layout.simple_spinner_item);
        adapter_spn_heard_from.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnHeardFrom.setAdapter(adapter_spn_heard_from);
        spnHeardFrom.setOnItemSelectedListener(new HeardFromSpinner());

        //Button next Listenner
		btnConfirm.setOnClickListener(new BtnConfirmOnClickListener());
	}
	
	/**
	 * On back button pressed event
	 */
	@Override
	public void onBackPressed() {
		// Closes without setting a result, so the caller receives the default canceled result.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel from Second closes this screen too; RESULT_OK or any other request code
		// leaves it open.
		if((requestCode == CODE_USERDETAIL) && (resultCode == Activity.RESULT_CANCELED)){
			finish();
		}
	}
	
	/**
	 * Button Confirm Onclick listener
	 */
	public class BtnConfirmOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// validateFields fills the String fields as a side effect, so they must be read only
			// after it returns true.
			if(validateFields()){
				asdconinf.setStCfSurname(surName);
				asdconinf.setStCfGivenName(givenName);
				asdconinf.setStCfCountryOfBirth(country);
				asdconinf.setStCfPhoneNo(phoneNo);
				asdconinf.setStCfPEmail(primaryEmail);
				asdconinf.setStCfSEmail(secondaryEmail);
				asdconinf.setStCfHeardFrom(heardFrom);
				
				// No extras are attached; the entered values reach the next step only through the
				// static asdconinf.
				Intent intent = new Intent(First.this,Second.class);
				startActivityForResult(intent, CODE_USERDETAIL);
				}
		}
	}
	
	//Listenners ---------------------------------------------------------------------------------
		
		/**
		 * On Spinner item click lister for countryBirth
		 */
		
		public class CountrySpinner implements AdapterView.OnItemSelectedListener {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, 
	            int pos, long id) {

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
	        	
	        	if (!TextUtils.isEmpty(heardFrom.trim())){
	        		txtHeardFrom.setError(null);
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {          

	        }
	    }
	//Validate -------------------------------------------------------------------------------------
		public boolean validateFields(){
			// The checks run in this order: surname and given name must be non-blank, country must
			// not be the "Select" entry, and phone and primary email must be non-empty, with the
			// primary email matching REG_MAIL. After that, a blank secondary email requires a
			// non-blank heard-from, while a filled secondary email must match REG_MAIL and
			// heard-from is not checked. For example, surname "Ann" with given name "  " fails at
			// the given-name check: that field is marked and focused, and the method returns
			// false.
			boolean goNext = false;
			
			// Clears earlier marks on these four fields so that a field the user has since
			// corrected does not keep showing an error.
			txtSurName.setError(null);
			txtGivenName.setError(null);
			txtPhoneNo.setError(null);			
			txtPrimaryEmail.setError(null);
			
			surName = txtSurName.getText().toString();
			givenName = txtGivenName.getText().toString();
			phoneNo = txtPhoneNo.getText().toString();
			primaryEmail = txtPrimaryEmail.getText().toString();
			secondaryEmail = txtSecondaryEmail.getText().toString();
			
			Pattern pte = Pattern.compile(REG_MAIL);
			
			boolean cancel = false;
			View focusView = null;
			
			if (!TextUtils.isEmpty(surName) && surName.trim().length() != 0){
				if (!TextUtils.isEmpty(givenName) && givenName.trim().length() != 0){
					// trim() is applied to the spinner text, so the placeholder still matches when
					// it has surrounding spaces.
					if (ADD_COUNTRY_TEXT.equalsIgnoreCase((country.trim()))){
						txtCountry.setError(getString(R.string.error_field_required));
						focusView = txtCountry;
						cancel = true;
						toast = Toast.makeText(this,"The country field is required", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);	
						toast.show();
					}else{
						// The phone number is not trimmed, so a value of only spaces passes this
						// check.
						if(TextUtils.isEmpty(phoneNo)){
							txtPhoneNo.setError(getString(R.string.error_field_required));
							focusView = txtPhoneNo;
							cancel = true;
						}else{
							if(TextUtils.isEmpty(primaryEmail)){
								txtPrimaryEmail.setError(getString(R.string.error_field_required));
								focusView = txtPrimaryEmail;
								cancel = true;
							} else{
								if (!pte.matcher(primaryEmail).find()) {
									txtPrimaryEmail.setError(getString(R.string.error_invalid_email));
									focusView = txtPrimaryEmail;
									cancel = true;
								}else{				    
									// This branch is taken only when the secondary email is empty
									// after trimming; anything else goes to the pattern check
									// below.
									if(TextUtils.isEmpty(secondaryEmail.trim()) && secondaryEmail.trim().length() <= 0 ){
										if(TextUtils.isEmpty(heardFrom.trim())){
											txtHeardFrom.setError(getString(R.string.error_field_required));
											focusView = txtHeardFrom;
											cancel = true;
											toast = Toast.makeText(this,"The heard from field is required", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);	
											toast.show();
										}
									}else {
										if (!pte.matcher(secondaryEmail).find()) {
											txtSecondaryEmail.setError(getString(R.string.error_invalid_email));
											focusView = txtSecondaryEmail;
											cancel = true;
										}
									}	
								}		    
							}	
						}
					}
				}else{
					txtGivenName.setError(getString(R.string.error_field_required));
					focusView = txtGivenName;
					cancel = true;
				}
			}else{
				txtSurName.setError(getString(R.string.error_field_required));
				focusView = txtSurName;
				cancel = true;
			}
			// Every branch that sets cancel also sets focusView, so it is never null here.
			if (cancel) {
				// There was an error; focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				goNext = true;
			}
			
			return goNext;
		}
		
	/**
	 * On Top Bar item clicked listener
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;

	    default:
	        break;
	    }

	    // Returns true for every item, so the superclass never handles any menu selection.
	    return true;
	}
	
	//Alert ----------------------------------------------------------------------------------------
	
	private void showSms() {
	       // The dialog cannot be cancelled, so only its buttons close it. Ok vibrates for 20 ms,
	       // dismisses the dialog and finishes the activity; Close vibrates for 15 ms and only
	       // dismisses it.
	       final Dialog openDialog = new Dialog(First.this);
	       openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       openDialog.setContentView(R.layout.activity_alert_sms);
	       openDialog.setCancelable(false);
	       TextView m = (TextView) openDialog. findViewById(R.id.tvMessageCtAlDialog1);
	       TextView t = (TextView) openDialog. findViewById(R.id.tvTitleCtAlDailog1);
	       Button cl=(Button) openDialog. findViewById(R.id.btnCancelAlD1);
	       Button ok=(Button) openDialog. findViewById(R.id.btnOKAlD1);
	       LinearLayout d1 = (LinearLayout)openDialog.findViewById(R.id.rlmain);

	       t.setText(bold("Warning"));
	       m.setText("Your data entered will be lost.");
	       openDialog.show();
	       cl.setText(bold("Close"));
	       ok.setText(bold("Ok"));

	       final Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);

	       ok.setOnClickListener(new View.OnClickListener() 
	        {

	           @Override
	           public void onClick(View view) {
	              v.vibrate(20);
	              openDialog.dismiss();
	              finish();
	           }
	        });
	       cl.setOnClickListener(new View.OnClickListener() {

	           @Override
	           public void onClick(View view) {
	              v.vibrate(15);
	              openDialog.dismiss();

	           }
	        });
	   }
	
	//Formatters -----------------------------------------------------------------------------------
	public SpannableString bold( String s ) {
        // Bold and underline spans both cover the whole text, from 0 to length, with no span
        // flags.
        SpannableString spanString = new SpannableString(s);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);   
        spanString.setSpan(bold, 0, spanString.length(), 0);
        UnderlineSpan underline = new UnderlineSpan(); 
        spanString.setSpan(underline, 0, spanString.length(), 0);
        return spanString; 
    }
}
