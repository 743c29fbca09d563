/*
 * Shows a screen of three tappable text views: two open external web pages in whichever app
 * handles a text/html view intent, and the third starts the Testimonails activity. onCreate sets
 * the layout, finds the views and attaches one listener class to each. The action bar Up button
 * closes the screen. onStart and onStop report each visible period to EasyTracker.
 */
package com.bralavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

@SuppressWarnings("unused")
public class AboutEVisa extends Activity {
	
	private static final String HTML_MIME_TYPE = "text/html";
	private TextView tvUK,tvAU,tvAEH;
@Override
protected void onCreate(Bundle savedInstanceState) {
	// The action bar feature has to be requested before setContentView adds content, otherwise the
	// platform throws.
	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	setContentView(R.layout.activity_about_evisa);
	
	// Show the Up button in the action bar.
	super.onCreate(savedInstanceState);
	// Relies on the action bar requested at the top of onCreate.
	getActionBar().setDisplayHomeAsUpEnabled(true);
	// findViewById can only find these after setContentView. If an id is missing from
	// activity_about_evisa, the lookup returns null and the setOnClickListener call below throws
	// NullPointerException.
	tvUK=(TextView)findViewById(R.id.uk);
	tvAU=(TextView)findViewById(R.id.au);
	tvAEH=(TextView)findViewById(R.id.AEH);
	tvUK.setOnClickListener(new TvUKOnClickListener());
	tvAU.setOnClickListener(new TvAUOnClickListener());
	tvAEH.setOnClickListener(new TvAEHOnClickListener());
}





@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
		// This ID represents the Home or Up button; closing the activity
		// returns to the previous screen.
		finish();
		break;
	}
	// Home also reaches the superclass, so its return value is reported for every item, including
	// Up.
	return super.onOptionsItemSelected(item);
}

//Google Analytics

@Override
protected void onStart() {
    super.onStart();
    // Paired with activityStop in onStop, so each start/stop pair brackets one visible period of
    // this screen.
    EasyTracker.getInstance(this).activityStart(this);

}

@Override
protected void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
}

private class TvUKOnClickListener implements View.OnClickListener
{
	Intent i;
	@Override
	public void onClick(View v) {
		
		// A new intent is built on each click, so the field only ever holds the latest one.
		i = new Intent(Intent.ACTION_VIEW);
		
		
		
		// Giving both data and type limits the match to apps that accept text/html. If no app
		// matches, startActivity throws ActivityNotFoundException.
		i.setDataAndType(Uri.parse("http://www.cambodianembassy.org.uk/"), HTML_MIME_TYPE);
		startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
	}
	
}

private class TvAUOnClickListener implements View.OnClickListener
{
	Intent i;
	@Override
	public void onClick(View v) {
		
		// Here the flag is added when the intent is built rather than at launch; either order
		// gives the same intent by the time startActivity runs.
		i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("http://www.embassyofcambodia.org.nz/au.htm"), HTML_MIME_TYPE);
		startActivity(i);
		
	}
}



private class TvAEHOnClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) {
		// Explicit intent, so this always opens Testimonails inside the app.
		startActivity(new Intent(getApplicationContext(),Testimonails.class));
	}
}

}
