package com.bralavo.apply_no_acc;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.bralavo.R;
import com.bralavo.StringUtils;

import java.util.Calendar;

public class EditTimePickerNoAcc extends FragmentActivity {
	/**
	 * Static so the static dialog fragment can write to it. It refers to the button of the most
	 * recently created screen.
	 */
	private static Button btnEditTime;
	private String stTimeTxt;
	private String stTimeTag;
	private Bundle bd; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Arrival time");
		setContentView(R.layout.activity_edit_time);
		btnEditTime = (Button )findViewById(R.id.btn_editArrivalTime);
		
		bd = getIntent().getExtras(); /* get data passed in the intent */
		stTimeTxt = bd.getString("timeTxt"); /* set time to button */
		stTimeTag = bd.getString("timeTag");
		// The button text is the stored time itself; Done saves whatever it shows.
		btnEditTime.setText(stTimeTxt);
	}
	
	/* Open Time Picker */
	public void showEditArrivalTimePickerDialog(View v) {
        DialogFragment newFragment = new ArrivalTimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "TimePicker");
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.edit_text,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			// The text is saved as shown on the button, e.g. "3:30 PM", with no further parsing.
			First.asdconinf.setStTmpArrivalTime(btnEditTime.getText().toString());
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
	
	/* Dialog of arrival time: TimePickerDialog that writes the chosen time to the button */
	public static class ArrivalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
		final String AM = "AM";
		final String PM = "PM";
		
		String am_pm = "";
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			
			// start from the time currently shown on the button
			String time_string = btnEditTime.getText().toString();
			
			// Parses text like "3:30 PM" by splitting on the space and then on ":", which gives
			// hour 3 and minute 30. Text without ":" keeps the current time as the default.
			if (StringUtils.isNotEmpty(time_string) && time_string.contains(":")) {
					String[] time_strs = time_string.split(" ");
			    	try {
			    		am_pm = time_strs.length > 1 ? time_strs[1] : ""; // "15:30" has no AM/PM part
			    		String[] st_times = time_strs[0].split(":");
			    		hour = Integer.valueOf(st_times[0]);
			    		minute = Integer.valueOf(st_times[1]);	
			    		// 3 PM becomes 15 in the 24-hour value the dialog expects, 12 PM stays 12
			    		// and 12 AM (midnight) becomes 0.
			    		if(am_pm.equals(PM) && hour < 12) hour += 12;
			    		else if(am_pm.equals(AM) && hour == 12) hour = 0;
			    	}
			    	catch(NumberFormatException e) {
			    		am_pm = "";
			    	}
			 }	

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Show the time chosen by the user in 12-hour form
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);
			// AM_PM follows from the HOUR_OF_DAY set above: hours 0–11 give AM, 12–23 give PM.
			if(datetime.get(Calendar.AM_PM) == Calendar.AM) am_pm = AM;
			else if(datetime.get(Calendar.AM_PM) == Calendar.PM) am_pm = PM; 

			// Calendar.HOUR is 0 for both midnight and noon, so it is shown as 12. For example,
			// hourOfDay 0 gives "12" with AM and 13 gives "1" with PM.
			String s = (datetime.get(Calendar.HOUR)==0)? "12": (datetime.get(Calendar.HOUR)) + ""; 
			btnEditTime.setText(s+":"+ (datetime.get(Calendar.MINUTE) < 10 ? "0" : "") + datetime.get(Calendar.MINUTE) + " " + am_pm);
		}
	}
}
