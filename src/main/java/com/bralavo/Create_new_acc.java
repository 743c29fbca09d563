/*
 * First step of account creation: collects a user name, password and confirmation, checks them in
 * a fixed order, and stores them in a static AppStoreDatas before opening the next screen by its
 * action name. Validation runs from both the Continue button and the confirm field's editor
 * action. Only the first failing check marks a field and takes focus.
 */
package com.bralavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Create_new_acc extends Activity {
	//Declare Varibles
	public static AppStoreDatas apsCreateNewAcc;
	EditText username,password,conf_pass;
	/**
	 * Matches a non-word character or hyphen followed by a dot or another non-word character, so
	 * "a..b" and "a  b" match while "a-b" and "a_b" do not.
	 */
	private static final String REG_STRING = "([\\W\\-]([\\.\\W]))";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_create_new_acc);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Replaced on every onCreate, so values from an earlier visit are dropped; being public
		// static, it can be reached by class name from outside this activity.
		apsCreateNewAcc = new AppStoreDatas();
		Button next = (Button)findViewById(R.id.btn_cna_cont);
		
		username = (EditText)findViewById(R.id.edit_cna_user);
		password = (EditText)findViewById(R.id.edit_cna_pass); 
		conf_pass = (EditText)findViewById(R.id.edit_cna_retype_pass);
		this.conf_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id, KeyEvent event) {
				// Runs validation for the custom enter_count action or a hardware Enter
				// (IME_NULL).
				if((id == R.id.enter_count)|| (id == EditorInfo.IME_NULL)){
					Create_new_acc.this.attempCreateNewAcc();
				}
				// Returning false lets the default editor handling still run after validation.
				return false;
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Create_new_acc.this.attempCreateNewAcc();
			}
		});
	}
	public void attempCreateNewAcc(){
		String UserName = username.getText().toString();
		String Password = password.getText().toString();
		String ConfirmPassword = conf_pass.getText().toString();
		// Errors from an earlier attempt are cleared first, so only the current failure shows.
		username.setError(null);
		password.setError(null);
		conf_pass.setError(null);
		View focusView = null;
		Pattern regSt = Pattern.compile(REG_STRING);
		Matcher matchSt = regSt.matcher(UserName);
		// find() looks anywhere in the name, so one symbol pair in the middle is enough to reject
		// it.
		boolean bMatchSt = matchSt.find();
		// Check for a valid User Name.
		boolean cancel = false;
		// The else-if chain stops at the first failure: an empty password with a mismatched
		// confirm marks only the password.
		if(TextUtils.isEmpty(UserName)){
			username.setError(getString(R.string.error_field));
			focusView = username;
			cancel = true;
		}else if(bMatchSt){
			// two symbols or spaces in a row are rejected
			username.setError("Not Symbols and space");
			focusView = username;
			cancel = true;
		}
		// Check for a valid password.
		else if(TextUtils.isEmpty(Password)){
			password.setError(getString(R.string.error_field));
			focusView = password;
			cancel = true;
		}else if(Password.length() < 6){
			password.setError(getString(R.string.error_pass_short));
			focusView = password;
			cancel = true;
		// Check for a valid Confirm password.
		}else if(TextUtils.isEmpty(ConfirmPassword)){
			conf_pass.setError(getString(R.string.error_field));
			focusView = conf_pass;
			cancel = true;
		}else if((!Password.equals(ConfirmPassword))){
			conf_pass.setError(getString(R.string.error_confirm_pass));
			focusView = conf_pass;
			cancel = true;			
		}
		// focusView is set in every failing branch, so it is not null whenever cancel is true.
		if(cancel){
			focusView.requestFocus();
		}else{
			apsCreateNewAcc.setStCfUsername(UserName);
			apsCreateNewAcc.setStCfPassword(Password);
			apsCreateNewAcc.setStCfConfirmPassword(ConfirmPassword);
			// Implicit Intent resolved by the action string rather than by a class reference.
			Intent crt_new_acc_intent = new Intent("com.bralavo.Create_new_acc2");
			startActivity(crt_new_acc_intent);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			// Up acts like Back; the method then still falls through to the default handling.
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed(){
		// Closes this screen before the default Back handling runs.
		this.finish();
		super.onBackPressed(); 
		return;
	}
}
