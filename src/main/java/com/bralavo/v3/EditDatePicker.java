/*
 * Lets the user change one date of an application, chosen by the "dateTag" extra, and writes the
 * new date to Existing.apsExiting when Done is pressed. The "dateTxt" extra arrives as "MMMM dd,
 * yyyy". onCreate converts it to yyyy-MM-dd, shows it on the button, and then getCurrentDate
 * splits it into the static yy/mm/dd that open the DatePickerDialog. DatePickerFragment checks
 * each pick through GetAge. An accepted pick updates the static fields and the button text, and
 * storeDataToReview later saves that text. The state is kept in static fields so that the static
 * nested fragment can reach it.
 */
package com.bralavo.v3;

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

@SuppressLint("SimpleDateFormat")
public class EditDatePicker extends FragmentActivity {
	private Bundle bd;
	private String stOriginDate, stConvertDate;
	/**
	 * Static so that DatePickerFragment can update it. Its text is the value that
	 * storeDataToReview saves.
	 */
	private static Button btnEditDate;
	private static final String TAG_DOB = "tagDob";
	private static final String TAG_PP_ISSUE = "tagPPIssue";
	private static final String TAG_PP_EXPIRE = "tagPPExpired";
	private static final String TAG_ENTRY_DATE = "tagEntryDate";
	private static String stTag;
	/**
	 * mm is 0-based like DatePicker months, so January is 0.
	 */
	private static int yy, mm, dd;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_date);
		
		btnEditDate = (Button) findViewById(R.id.btn_edit_dob);
		// date formate
		SimpleDateFormat originalDate = new SimpleDateFormat("MMMM dd, yyyy");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);

		bd = getIntent().getExtras();
		stOriginDate = bd.getString("dateTxt");
		stTag = bd.getString("dateTag");

		// An unknown tag leaves the title unchanged, and storeDataToReview then saves nothing.
		if (stTag.equals(TAG_DOB)) {
			getActionBar().setTitle("Date of birth");
		} else if (stTag.equals(TAG_PP_ISSUE)) {
			getActionBar().setTitle("Passport issuing date");
		} else if (stTag.equals(TAG_PP_EXPIRE)) {
			getActionBar().setTitle("passport expiry date");
		} else if (stTag.equals(TAG_ENTRY_DATE)) {
			getActionBar().setTitle("Entry date to Cambodia");
		}

		// getCurrentDate below splits stConvertDate, so it must run after this conversion.
		try {
			stConvertDate = sdf.format(originalDate.parse(stOriginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		getCurrentDate();

		btnEditDate.setText(stConvertDate);

	}

	/**
	 * Each call shows a new picker fragment, opened at the current yy/mm/dd.
	 */
	public void showEditDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Birth and issue dates are refused when age is negative; expiry and entry dates are
			// refused when ageExpiry is positive. The tags are distinct, so at most one of the two
			// blocks below acts.
			int age = GetAge.getAge(year, month, day);
			int ageExpiry = GetAge.getAgeExpiry(year, month, day);
			if (stTag.equals(TAG_DOB) || stTag.equals(TAG_PP_ISSUE)) {
				if (age < 0) {
					if (stTag.equals(TAG_DOB)) {
						Toast.makeText(
								getActivity(),
								"Your birthday seens to be in furture, select other",
								Toast.LENGTH_SHORT).show();
					} else if (stTag.equals(TAG_PP_ISSUE)) {
						Toast.makeText(
								getActivity(),
								"Your passport issue seens to be in furture, select other",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// An accepted pick becomes the new seed, so reopening the picker starts there.
					// Year 2020, month 2, day 5 is shown as "2020-03-05".
					yy = year;
					mm = month;
					dd = day;
					btnEditDate.setText(new StringBuilder()
							// Month is 0 based, just add 1
							.append(year).append("-").append(pad(month + 1))
							.append("-").append(pad(day)));
				}
			}
			// A refused date leaves the button and yy/mm/dd unchanged.
			if (stTag.equals(TAG_PP_EXPIRE) || stTag.equals(TAG_ENTRY_DATE)) {
				if (ageExpiry > 0) {
					if (stTag.equals(TAG_PP_EXPIRE)) {
						Toast.makeText(
								getActivity(),
								"Your passport expire date seens to be in past, select other",
								Toast.LENGTH_SHORT).show();
					} else if (stTag.equals(TAG_ENTRY_DATE)) {
						Toast.makeText(
								getActivity(),
								"Your entry seens to be in past, select other",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					yy = year;
					mm = month;
					dd = day;
					btnEditDate.setText(new StringBuilder()
							// Month is 0 based, just add 1
							.append(year).append("-").append(pad(month + 1))
							.append("-").append(pad(day)));
				}
			}

		}
	}

	/**
	 * Pads to two digits: 5 gives "05" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// split the converted date to preset the calendar
	// before you select a new date
	private void getCurrentDate() {
		// "2015-03-07" gives yy 2015, mm 2 and dd 7.
		String[] dateParts = stConvertDate.split("-");
		yy = Integer.parseInt(dateParts[0]);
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
		// Done saves the date and returns RESULT_OK. Up only finishes, so the caller gets no OK
		// result.
		case R.id.action_done:
			storeDataToReview();
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the button's yyyy-MM-dd text to the Existing.apsExiting field that matches the tag.
	 */
	private void storeDataToReview() {
		if (stTag.equals(TAG_DOB)) {
			Existing.apsExiting.setStTmpDob(btnEditDate.getText().toString());
		} else if (stTag.equals(TAG_PP_ISSUE)) {
			Existing.apsExiting
					.setStTmpPPIssue(btnEditDate.getText().toString());
		} else if (stTag.equals(TAG_PP_EXPIRE)) {
			Existing.apsExiting.setStTmpPPExpire(btnEditDate.getText()
					.toString());
		} else if (stTag.equals(TAG_ENTRY_DATE)) {
			Existing.apsExiting.setStTmpEntryDate(btnEditDate.getText()
					.toString());
		} 

	}

	// handle back button for this activity
	@Override
	public void onBackPressed() {
		this.finish();
	}

}
