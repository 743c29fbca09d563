/*
 * Lets the user change one of four dates (birth, passport issue, passport expiry or entry), chosen
 * by the "dateTag" extra, and shows the value on a button. onCreate converts the incoming "MMMM
 * dd, yyyy" text to yyyy-MM-dd and seeds the static yy/mm/dd fields. The nested DatePickerFragment
 * reads those fields to open its dialog and rewrites them after an accepted pick. Done writes the
 * button text into the matching field of CheckEvisaStatusMultiApply.apsdt, then opens
 * CheckEvisaStatusReview and closes this screen.
 */
package com.bralavo.check_status_no_acc;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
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
import java.util.Date;

public class EditDatePicker extends FragmentActivity {
	private Bundle bd;
	/**
	 * Static so the static DatePickerFragment can write the picked date to it; its text is the
	 * value that Done saves.
	 */
	private static Button btnEditDate;
	private String stOriginDate;
	private static String stConvertDate;
	/**
	 * One of the four TAG_ constants below; any other value gives no title, accepts no pick in
	 * onDateSet and saves nothing.
	 */
	private static String stTag;
	private static final String TAG_DOB = "tagDob";
	private static final String TAG_PP_ISSUE = "tagPPIssue";
	private static final String TAG_PP_EXPIRE = "tagPPExpired";
	private static final String TAG_ENTRY_DATE = "tagEntryDate";
	// Date controller
	private static int yy;
	/**
	 * Zero-based month, as DatePickerDialog expects; getCurrentDate subtracts one from the text
	 * month, so "06" becomes 5.
	 */
	private static int mm;
	private static int dd;

	@SuppressLint("SimpleDateFormat") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_date);

		btnEditDate = (Button) findViewById(R.id.btn_edit_dob);

		SimpleDateFormat originalDate = new SimpleDateFormat("MMMM dd, yyyy");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);

		// The intent must carry extras holding "dateTag", otherwise the equals call on stTag below
		// throws NullPointerException.
		bd = getIntent().getExtras();
		stOriginDate = bd.getString("dateTxt");
		stTag = bd.getString("dateTag");
		if (stTag.equals(TAG_DOB)) {
			getActionBar().setTitle("Date of birth");
		} else if (stTag.equals(TAG_PP_ISSUE)) {
			getActionBar().setTitle("Passport issuing date");
		} else if (stTag.equals(TAG_PP_EXPIRE)) {
			getActionBar().setTitle("passport expiry date");
		} else if (stTag.equals(TAG_ENTRY_DATE)) {
			getActionBar().setTitle("Entry date to Cambodia");
		}
		try {
			// Reformats the month-name text into the numeric form that getCurrentDate splits and
			// the button shows.
			stConvertDate = sdf.format(originalDate.parse(stOriginDate));
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not parse starts at today, not at a date of an earlier editor.
			stConvertDate = sdf.format(new Date());
		}
		// Must run after stConvertDate is set, since it parses that string.
		getCurrentDate();
		btnEditDate.setText(stConvertDate);
	}

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		/**
		 * Opens on the last accepted date, or on the converted start date before any pick, read
		 * from the shared static fields.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Creating Date Picker Dialog
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Both values come from GetAge. A negative age blocks birth and issue dates with the
			// "future" toast, and a positive ageExpiry blocks expiry and entry dates with the
			// "past" toast. A blocked pick leaves the button and yy/mm/dd as they were.
			int age = GetAge.getAge(year, month, day);
			int ageExpiry = GetAge.getAgeExpiry(year, month, day);

			if (stTag.equals(TAG_DOB) || stTag.equals(TAG_PP_ISSUE)) {
				if (age < 0) {
					if (stTag.equals(TAG_DOB)) {
						Toast.makeText(getActivity(),"Your birthday seens to be in furture, select other",Toast.LENGTH_SHORT).show();
					} else if (stTag.equals(TAG_PP_ISSUE)) {
						Toast.makeText(getActivity(),"Your passport issue seens to be in furture, select other",Toast.LENGTH_SHORT).show();
					}
				} else {
					// Keeping the accepted date lets the next dialog reopen on it.
					yy = year;
					mm = month;
					dd = day;
					// month is zero-based, so month 0 with day 7 is written with "-01-07" at the
					// end, through pad.
					btnEditDate.setText(new StringBuilder().append(year)
							.append("-").append(pad((month + 1)))
							.append("-").append(pad(day)).toString());
				}

			}
			// The tags tested by the two ifs do not overlap, so at most one branch acts on a pick.
			if (stTag.equals(TAG_PP_EXPIRE)	|| stTag.equals(TAG_ENTRY_DATE)) {
				if (ageExpiry > 0) {
					if (stTag.equals(TAG_PP_EXPIRE)) {
						Toast.makeText(getActivity(),"Your passport expire date seens to be in past, select other",Toast.LENGTH_SHORT).show();
					} else if (stTag.equals(TAG_ENTRY_DATE)) {
						Toast.makeText(getActivity(),"Your entry seens to be in past, select other",Toast.LENGTH_SHORT).show();
					}
				} else {
					yy = year;
					mm = month;
					dd = day;
					btnEditDate.setText(new StringBuilder().append(year)
							.append("-").append(pad((month + 1)))
							.append("-").append(pad(day)).toString());
				}

			}

		}
	}

	public void showEditDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	// Pad to two digits, like 06
	private static String pad(int c) {
		// pad(6) gives "06"; pad(12) gives "12".
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	// Split the converted date into year, zero-based month and day
	private void getCurrentDate() {
		String[] dateParts ;
		// Expects exactly "yyyy-MM-dd": parts 0, 1 and 2 are year, month and day.
		dateParts = stConvertDate.split("-");
		yy   = Integer.parseInt(dateParts[0]);
		mm   = Integer.parseInt(dateParts[1]) - 1;
		dd   = Integer.parseInt(dateParts[2]);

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
			// The value is stored before the review screen starts, which takes over the reply target
			// of the review that opened this editor.
			storeDataToReview();
			startActivity(new Intent(this, CheckEvisaStatusReview.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
			break;

		default:
			break;
		}
		// Home and Done both finish before this call; its result still goes back to the menu
		// system.
		return super.onOptionsItemSelected(item);
	}

	// Save data to review page
	private void storeDataToReview() {
		// An exact tag match picks the setter, and the button text is stored in yyyy-MM-dd form.
		if (stTag.equals(TAG_DOB)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpDob(btnEditDate.getText().toString());
		} else if (stTag.equals(TAG_PP_ISSUE)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpPPIssue(btnEditDate.getText().toString());
		} else if (stTag.equals(TAG_PP_EXPIRE)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpPPExpire(btnEditDate.getText().toString());
		} else if (stTag.equals(TAG_ENTRY_DATE)) {
			CheckEvisaStatusMultiApply.apsdt.setStTmpEntryDate(btnEditDate.getText().toString());
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
