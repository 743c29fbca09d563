/*
 * Serves as the menu after login and as the owner of the static application state shared by the
 * logged-in screens. apply resets both the single application and the applicant list before Second
 * starts, isExistData tells callers whether unsaved input exists, and logOut drops the cookie and
 * returns to LoginFirst. Because the fields are static they outlive this activity and hold their
 * contents until replaced or cleared.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralavo.AppStoreDatas;
import com.bralavo.ChangePassword;
import com.bralavo.R;
import com.bralavo.StringUtils;

import java.util.ArrayList;

/**
 * The logged-in home. It also holds the application being entered (apsExiting) and the applicants
 * of the group in hand (arrayListStoreDataAppTmp) for the logged-in screens.
 */
public class Existing extends Activity {
	/**
	 * Static and shared by every logged-in screen; clear swaps in a fresh object, so code that
	 * kept the old object keeps its old values.
	 */
	public static AppStoreDatas apsExiting = new AppStoreDatas();
	/**
	 * Holds the applicants of the current reference; MultiApply and ConfirmBeforePayment read and
	 * change this same list object.
	 */
	public static ArrayList<AppStoreDatas> arrayListStoreDataAppTmp = new ArrayList<AppStoreDatas>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_existing);
	}

	public void apply(View v) {
		// Both the application and the list are emptied before Second opens, so a new reference
		// never inherits earlier applicants.
		clear();
		arrayListStoreDataAppTmp.clear();
		startActivity(new Intent(this, Second.class));
	}

	public void transactionReport(View v) {
		startActivity(new Intent(this, TransactionReport.class));
	}

	public void accountDetails(View v) {
		startActivity(new Intent(this, UpdateAccountUserFirst.class));
	}

	public void changePassword(View v) {
		startActivity(new Intent(this, ChangePassword.class));
	}

	/* Drops the session cookie and goes back to log in */
	public void logOut(View v) {
		AppStoreDatas.setStCookie(null);
		Intent intent_login = new Intent(this, LoginFirst.class);
		// CLEAR_TOP closes the activities above an existing LoginFirst in the task rather than
		// stacking a new one over them.
		intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_login);
		finish();
	}

	/** Whether the user has entered application data that would be lost. */
	public static boolean isExistData() {
		// Checks the list first, then five name, address and passport fields; any non-empty one
		// counts as unsaved data.
		return !arrayListStoreDataAppTmp.isEmpty() || StringUtils.isNotEmpty(apsExiting.getStTmpSurname())
				|| StringUtils.isNotEmpty(apsExiting.getStTmpMiddleName()) || StringUtils.isNotEmpty(apsExiting.getStTmpGivenName())
				|| StringUtils.isNotEmpty(apsExiting.getStTmpResidentAdd()) || StringUtils.isNotEmpty(apsExiting.getStTmpPPNO());
	}

	/** Discards the application being entered. */
	public static void clear() {
		// A new object is used rather than clearing fields, so every field returns to the
		// AppStoreDatas defaults at once.
		apsExiting = new AppStoreDatas();
	}
}
