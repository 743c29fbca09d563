/*
 * Lets the user change one date of the application and saves it to the shared First.asdconinf
 * record. The caller passes the current date text ("dateTxt") and a tag ("dateTag") that picks
 * which of four dates is edited. onCreate converts the text to yyyy-MM-dd, shows it on the button
 * and seeds the static yy/mm/dd that DatePickerFragment opens with. Each picked date is checked
 * through GetAge, and the Done action writes the button text to the matching record field and
 * returns RESULT_OK.
 */
package com.bralavo.apply_no_acc;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bralavo.GetAge;
import com.bralavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class EditDatePickerNoAcc extends FragmentActivity {

	private Bundle bd;
	/**
	 * Static because the static DatePickerFragment reads the tag, the seed date and the button;
	 * every instance of this screen shares them.
	 */
	private static String stTag;
	private String stOriginDate;
	private String stConvertDate;
	/**
	 * mm is zero-based, as DatePickerDialog expects, while year and day are stored as written.
	 */
	private static int yy, mm, dd;
	private static Button btnEditDate;
	private static final String TAG_DOB = "tagDob";
	private static final String TAG_PP_ISSUE = "tagPPIssue";
	private static final String TAG_PP_EXPIRE = "tagPPExpired";
	private static final String TAG_ENTRY_DATE = "tagEntryDate";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_date);
		
		btnEditDate = (Button) findViewById(R.id.btn_edit_dob);
		// For example, "March 05, 2015" becomes "2015-03-05". Month names are parsed in English,
		// as the review screen writes them, whatever the device's language.
		SimpleDateFormat originalDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		
		bd = getIntent().getExtras();
		stOriginDate = bd.getString("dateTxt");
		stTag = bd.getString("dateTag");
		
		// An unknown tag keeps the default title, and storeDataToReview then saves nothing for it.
		if(stTag.equals(TAG_DOB))
			getActionBar().setTitle("Date of birth");
		else if(stTag.equals(TAG_PP_ISSUE))
			getActionBar().setTitle("Passport issuing date");
		else if(stTag.equals(TAG_PP_EXPIRE))
			getActionBar().setTitle("passport expiry date");
		else if(stTag.equals(TAG_ENTRY_DATE))
			getActionBar().setTitle("Entry date to Cambodia");

		try {
			// If parsing fails, stConvertDate stays unset; getCurrentDate below expects a
			// yyyy-MM-dd string.
			stConvertDate = sdf.format(originalDate.parse(stOriginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		getCurrentDate();
		btnEditDate.setText(stConvertDate);
		
	}

	public void showEditDatePickerDialog(View view) {
		DialogFragment dialogFragment = new DatePickerFragment();
		dialogFragment.show(getSupportFragmentManager(), "DatePicker");
		
	}
	
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on the last accepted date, or on the incoming date before any pick is
			// accepted.
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Both values are computed for every pick, but each tag group reads only one of them.
			int age = GetAge.getAge(year, month, day);
			int ageExpiry = GetAge.getAgeExpiry(year, month, day);
			
			if(stTag.equals(TAG_DOB) || stTag.equals(TAG_PP_ISSUE))
			{
				// For birth and issue dates, a negative getAge result rejects the pick with a
				// toast and keeps the previous date; otherwise the pick becomes the new seed and
				// the button text, for example year 2015, month 2, day 5 shows "2015-03-05".
				if(age < 0) {
					if(stTag.equals(TAG_DOB))
						Toast.makeText(getActivity(), "Your birthday seens to be in furture, select other", Toast.LENGTH_SHORT).show();
					else if ((stTag.equals(TAG_PP_ISSUE)))
						Toast.makeText(getActivity(), "Your passport issue seens to be in furture, select other", Toast.LENGTH_SHORT).show();
				} else {
					yy = year;
					mm = month;
					dd = day;
					btnEditDate.setText(new StringBuilder().append(year).append("-")
							.append(pad(month + 1)).append("-")
							.append(pad(day)));
				}
			}
			
			if(stTag.equals(TAG_PP_EXPIRE) || stTag.equals(TAG_ENTRY_DATE))
			{
				// Expiry and entry dates use the opposite rule: a positive getAgeExpiry result
				// rejects the pick.
				if(ageExpiry > 0) {
					if(stTag.equals(TAG_PP_EXPIRE))
						Toast.makeText(getActivity(), "Your passport expire date seens to be in past, select other", Toast.LENGTH_SHORT).show();
					else if ((stTag.equals(TAG_ENTRY_DATE)))
						Toast.makeText(getActivity(), "Your entry seens to be in past, select other", Toast.LENGTH_SHORT).show();
				} else {
					yy = year;
					mm = month;
					dd = day;
					btnEditDate.setText(new StringBuilder().append(year).append("-")
							.append(pad(month + 1)).append("-")
							.append(pad(day)));
				}
			}
			
		}

	}

	/**
	 * Pads to two digits for month and day: 5 gives "05", and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private void getCurrentDate() {
		String[] dateParts = stConvertDate.split("-");
		yy = Integer.parseInt(dateParts[0]);
		// Subtracts one to turn the month in the text (which starts at 1) into the picker's
		// zero-based month: "2015-03-05" gives mm 2.
		mm = Integer.parseInt(dateParts[1]) - 1;
		dd = Integer.parseInt(dateParts[2]);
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
			// Saves before finishing; the home arrow and the back key finish without saving or
			// setting a result, so the caller gets RESULT_CANCELED.
			storeDataToReview();
			setResult(RESULT_OK);
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void storeDataToReview() {
		if(stTag.equals(TAG_DOB))
			First.asdconinf.setStTmpDob(btnEditDate.getText().toString());
		else if(stTag.equals(TAG_PP_ISSUE))
			First.asdconinf.setStTmpPPIssue(btnEditDate.getText().toString());
		else if(stTag.equals(TAG_PP_EXPIRE))
			First.asdconinf.setStTmpPPExpire(btnEditDate.getText().toString());
		else if(stTag.equals(TAG_ENTRY_DATE))
			First.asdconinf.setStTmpEntryDate(btnEditDate.getText().toString());
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
