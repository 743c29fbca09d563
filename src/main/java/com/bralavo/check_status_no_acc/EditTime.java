/*
 * Lets the user pick an arrival time and hands the chosen text back to the multi-apply screen. The
 * button first shows the "timeTxt" extra, and tapping it opens a picker fragment seeded from that
 * text. The fragment writes its result onto the same static button. Only the done action copies
 * that text into CheckEvisaStatusMultiApply.apsdt and finishes with RESULT_OK.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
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

public class EditTime extends FragmentActivity {

	private Bundle bd;
	/**
	 * Static so the static nested fragment can read and rewrite the activity's text; it holds the
	 * button of whichever instance ran onCreate last.
	 */
	private static Button btnEditTime;
	private String stTimeTxt, stTimeTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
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

	public static class ArrivalTimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		final String AM = "AM";
		final String PM = "PM";
		String am_pm = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Parses "h:mm AM" or "h:mm PM" back to 24-hour values, e.g. "7:30 PM" gives hour 19,
			// minute 30, while "12:15 PM" stays 12; text without a colon keeps the current time.
			String time_string = btnEditTime.getText().toString();
			if (StringUtils.isNotEmpty(time_string) && time_string.contains(":")) {
				String[] time_strs = time_string.split(" ");
				try {
					am_pm = time_strs[1];
					String[] st_times = time_strs[0].split(":");
					hour = Integer.valueOf(st_times[0]);
					minute = Integer.valueOf(st_times[1]);

					if (am_pm.equals(PM)) {
						if (hour < 12) {
							hour = hour + 12;
						}
					}
				} catch (NumberFormatException e) {
					// A non-numeric part clears am_pm, and any value not yet parsed keeps its
					// current-time default.
					am_pm = "";
				}
			}

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Produces the same 12-hour text the parser reads: 19:05 has HOUR 7 and PM, giving
			// "7:05 PM"; midnight has HOUR 0, shown as "12:00 AM".
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);

			if (datetime.get(Calendar.AM_PM) == Calendar.AM) {
				am_pm = AM;
			} else if (datetime.get(Calendar.AM_PM) == Calendar.PM) {
				am_pm = PM;
			}

			String strHour = (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(
					Calendar.HOUR) + "";

			btnEditTime.setText(strHour + ":" + (minute < 10 ? "0" : "") + minute + " " + am_pm);
		}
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
				// Only this path stores the picked time; home and back leave apsdt unchanged.
				CheckEvisaStatusMultiApply.apsdt.setStTmpArrivalTime(btnEditTime.getText().toString());
				setResult(Activity.RESULT_OK);
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
