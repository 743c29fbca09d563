package com.bralavo.v3;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.bralavo.R;
import com.bralavo.StringUtils;

import java.util.Calendar;

/**
 * Edits the arrival time shown on a button. Done stores the button text as it is.
 */
public class EditTimePicker extends FragmentActivity {

	/**
	 * Static so the nested static picker fragment can read and update the button.
	 */
	private static Button btnEditTime;
	private Bundle bd;
	private String stTimeTxt, stTimeTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// make the icon act as back button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setTitle("Arrival time");
		setContentView(R.layout.activity_edit_time);

		btnEditTime = (Button) findViewById(R.id.btn_editArrivalTime);

		bd = getIntent().getExtras();
		stTimeTxt = bd.getString("timeTxt");
		stTimeTag = bd.getString("timeTag");
		btnEditTime.setText(stTimeTxt);
	}

	public void showEditArrivalTimePickerDialog(View v) {
		DialogFragment newFragment = new ArrivalTimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "TimePicker");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
			// Stored unchanged, so the initial text is kept if no time was picked.
			Existing.apsExiting.setStTmpArrivalTime(btnEditTime.getText()
					.toString());
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public static class ArrivalTimePickerFragment extends DialogFragment
			implements TimePickerDialog.OnTimeSetListener {

		final String AM = "AM", PM = "PM";
		String am_pm = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker

			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// set the exist time
			String time_string = btnEditTime.getText().toString();
			// Expects text like "3:05 PM", which gives hour 15 and minute 5. A PM hour of 12 stays
			// 12 and an AM hour of 12 is 0. A non-numeric part keeps whatever was parsed so far and
			// clears am_pm.
			if (StringUtils.isNotEmpty(time_string) && time_string.contains(":")) {

				String[] time_strs = time_string.split(" ");
				try {
					am_pm = time_strs[1];
					String[] st_times = time_strs[0].split(":");
					hour = Integer.valueOf(st_times[0]);
					minute = Integer.valueOf(st_times[1]);
					if (am_pm.equals(PM)) {
						if (hour < 12) {
							hour += 12;
						}
					} else if (hour == 12) {
						hour = 0;
					}
				} catch (NumberFormatException e) {
					am_pm = "";
				}
			}
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Calendar datetime = Calendar.getInstance();

			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);

			if (datetime.get(Calendar.AM_PM) == Calendar.AM)
				am_pm = AM;
			else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
				am_pm = PM;

			// Calendar.HOUR runs 0 to 11, so noon and midnight show as 12. For example, 13:45
			// becomes "1:45 PM".
			String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12"
					: datetime.get(Calendar.HOUR) + "";

			btnEditTime.setText(strHrsToShow + ":"
					+ String.format("%02d", datetime.get(Calendar.MINUTE)) + " " + am_pm);
		}
	}
}
