/*
 * Lists 28 diplomatic missions and, when a row is tapped, shows that mission's contact details in
 * a popup. The details come from a JSON array in a raw resource, looked up by the tapped position.
 * Each tap saves the parsed strings and split phone and email parts in activity fields. The
 * popup's click listeners read those fields later to start call, email or browser intents, so they
 * always act on the last mission shown. The list container is greyed while the popup is open, and
 * the close handlers set it back to white. onStart and onStop report the activity to EasyTracker.
 */
package com.bralavo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ForeignMission extends Activity {
	
	private static final String TYPE_EMAIL = "text/plain";
	/**
	 * The row position indexes both this array and the JSON array in fmc_data, so the two must
	 * keep the same order: "1. The Australian Embassy" at position 0 reads element 0.
	 */
	String[] arrlistFMC={
			"1. The Australian Embassy",
			"2. The Embassy of Brunei Darussalam",
			"3. The Embassy of the People Republic of China",
			"4. The Embassy of the Republic of Cuba",
			"5. The Embassy of the Republic of France",
			"6. The Honorary Consulate of the Republic of France in Siem Reap",
			"7. The Embassy of the Federal Republic of Germany",
			"8. The Embassy of the Republic of India",
			"9. The Embassy of the Republic of Indonesia",
			"10. The Embassy of Japan",
			"11. The Embassy of the Democratic People’s Republic of Korea",
			"12. The Embassy of the Republic of Korea",
			"13. The Embassy of the Lao People’s Democratic Republic",
			"14. The Embassy of Malaysia",
			"15. The Embassy of the Union of Myanmar",
			"16. The Embassy of the Islamic Republic of Pakistan",
			"17. Embassy of the Republic of the Philippines",
			"18. The Embassy of the Russian Federation",
			"19. The Embassy of the Republic of Singapore",
			"20. The Royal Thai Embassy",
			"21. The British Embassy",
			"22. The British Honorary Consulate in Sihanouk Ville",
			"23. The Embassy of the United Sates of America",
			"24. The Embassy of the Socialist Republic of Vietnam",
			"25. The Consulate General of the Socialist Republic of Vietnam",
			"26. The General Consulate of Switzerland",
			"27. The Royal Consulate of Norway in Phnom Penh",
			"28. The Honorary Consulate of Belgium"
	};
	/**
	 * Each parser holds the colour XML loaded by the matching click listener and is used only
	 * within that click.
	 */
	XmlResourceParser colorParserEmail;
	XmlResourceParser colorParserEmail1;
	XmlResourceParser colorParserWebsite;
	XmlResourceParser colorParserTel;
	XmlResourceParser colorParserTel1;
	XmlResourceParser colorParserTel2;
	XmlResourceParser colorParserFax;
	XmlResourceParser colorParserFax1;
	XmlResourceParser colorParserTelConsular;
	/**
	 * Raw values from the JSON object of the last tapped row; the listeners read them when
	 * clicked, after the bind that set them.
	 */
	private String stHeader;
	private String stTitle;
	private String stTel;
	private String stFax;
	private String stEmail;
	private String stWebsite;
	private String stTelConsular;
	
	/**
	 * Lines split out of multi-line Tel, Fax and Email values; a null spTel0 or spEmail0 tells the
	 * first call and email listeners to use the whole stTel or stEmail instead.
	 */
	private String spTel0;
	private String spTel1;
	private String spTel2;
	private String spFax0;
	private String spFax1;
	private String spEmail0;
	private String spEmail1;
	
	/**
	 * Views of the popup layout, looked up again on every tap from a fresh inflation.
	 */
	private TextView tvHeader,
	                 tvTitle,
	                 tvTel,
	                 tvFax,
	                 tvEmail,
	                 tvEmail1,
	                 tvTitleTel1,
	                 tvTel1,
	                 tvTel2,
	                 tvTitleFax1,
	                 tvFax1,
	                 tvTitleEmail1,
	                 tvWebsite,
	                 tvTelConsular;
	private PopupWindow  popupWindow;
	private LayoutInflater inflater;
	private View viewLayout;
	/**
	 * Container of the list, greyed while a popup is shown.
	 */
	private View viewLL;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_foreign_mission_list);
		// ActionBar 
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ListView lvFMC = (ListView) findViewById(R.id.lvFMC);
	    // Each string is rendered through the TextView of the activity_listview_title1 row layout.
	    ArrayAdapter<String> adaListFMC =  new ArrayAdapter<String>(getBaseContext(), R.layout.activity_listview_title1, arrlistFMC);
	    lvFMC.setAdapter(adaListFMC);
	    lvFMC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View v, final int position,
						long id) {
					try {
						
						// The whole raw file is read and parsed again on every tap; the buffer is
						// sized from available() and filled with one read call.
						InputStream  isFMC = getApplicationContext().getResources().openRawResource(R.raw.fmc_data); 
						int sizeFMC = isFMC.available(); 
						byte[] bufferFMC = new byte[sizeFMC]; 
						isFMC.read(bufferFMC); 
						isFMC.close(); 
						// Bytes are decoded with the platform default charset.
						String stBufferFMC =  new String(bufferFMC);
						JSONArray 		JSONArrFMC = new JSONArray(stBufferFMC);
						// getJSONObject throws JSONException if the array has fewer elements than
						// the list, and the catch below ends the tap.
						JSONObject	JSONObValues = JSONArrFMC.getJSONObject(position);
						// getString throws if a key is absent, so every object needs all seven
						// keys: Header, Title, Tel, Fax, Email, Website and Consular.
						stHeader = JSONObValues.getString("Header");
						stTitle = JSONObValues.getString("Title");
						stTel = JSONObValues.getString("Tel");
						stFax = JSONObValues.getString("Fax");
						stEmail = JSONObValues.getString("Email");
						stWebsite = JSONObValues.getString("Website");
						stTelConsular = JSONObValues.getString("Consular");
					viewLL = findViewById(R.id.LiLayout_fM);
					viewLL.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
					
			        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        // A new popup view is inflated each time, so rows hidden for an earlier
			        // mission start visible again.
			        viewLayout = inflater.inflate(R.layout.activity_foreign_mission, null);
			        tvHeader = (TextView) viewLayout.findViewById(R.id.tvFMHeader);
			        tvTitle = (TextView) viewLayout.findViewById(R.id.tvFMTitle);
			        tvTel = (TextView) viewLayout.findViewById(R.id.tvFMTel);
			        tvTitleTel1 = (TextView) viewLayout.findViewById(R.id.tvTitleTel1);
			        tvTel1 = (TextView) viewLayout.findViewById(R.id.tvFMTel1);
			        tvTel2 = (TextView) viewLayout.findViewById(R.id.tvFMTel2);
			        tvTitleFax1 = (TextView) viewLayout.findViewById(R.id.tvTitleFax1);
			        tvFax = (TextView) viewLayout.findViewById(R.id.tvFMFax);
			        tvFax1 = (TextView) viewLayout.findViewById(R.id.tvFMFax1);
			        tvTitleEmail1 = (TextView) viewLayout.findViewById(R.id.tvTitleEmail1);
			        tvEmail = (TextView) viewLayout.findViewById(R.id.tvFMEmail);
			        tvEmail1 = (TextView) viewLayout.findViewById(R.id.tvFMEmail1);
			        tvWebsite = (TextView) viewLayout.findViewById(R.id.tvFMWebsite);
			        tvTelConsular = (TextView) viewLayout.findViewById(R.id.tvFMTelConsular);
			        
			        ImageView imvClose = (ImageView) viewLayout.findViewById(R.id.imvClose);
			        
			        TableRow rowTel1 = (TableRow) viewLayout.findViewById(R.id.rowTel1);
			        TableRow rowTel2 = (TableRow) viewLayout.findViewById(R.id.rowTel2);
			        TableRow rowFax = (TableRow) viewLayout.findViewById(R.id.rowFax);
			        TableRow rowFax1 = (TableRow) viewLayout.findViewById(R.id.rowFax1);
			        TableRow rowEmail = (TableRow) viewLayout.findViewById(R.id.rowEmail);
			        TableRow rowEmail1 = (TableRow) viewLayout.findViewById(R.id.rowEmail1);
			        TableRow rowWebsite = (TableRow) viewLayout.findViewById(R.id.rowWebsite);
			        TableRow rowConsular = (TableRow) viewLayout.findViewById(R.id.rowConsular);

			        tvHeader.setText(stHeader);
					tvTitle.setText(stTitle);
					tvWebsite.setText(stWebsite);
					// Lines are split on newlines. Three lines fill all three phone rows. Any
					// other count of two or more shows only the first two and hides row 2. One
					// line hides both extra rows. For example, "A\nB" gives length 2, so tvTel
					// shows A, tvTel1 shows B, and rowTel2 is gone. A value whose split yields one
					// part throws at spStTel[1] and is caught below.
					if (stTel.contains("\n")) {
						String[] spStTel = stTel.split("\n");
						if (spStTel.length==3) {
							spTel0 = spStTel[0];
							spTel1 = spStTel[1];
							spTel2 = spStTel[2];
							
							tvTel.setText(spTel0);
							tvTel1.setText(spTel1);
							tvTel2.setText(spTel2);
							tvTel.setOnClickListener(new ClickCallTelListener());
							tvTel1.setOnClickListener(new ClickCallTelOneListener());
							tvTel2.setOnClickListener(new ClickCallTelTwoListener());
						} else {
							spTel0 = spStTel[0];
							spTel1 = spStTel[1];
							
							tvTel.setText(spTel0);
							tvTel1.setText(spTel1);
							rowTel2.setVisibility(View.GONE);
							
							tvTel.setOnClickListener(new ClickCallTelListener());
							tvTel1.setOnClickListener(new ClickCallTelOneListener());
						}
					}
					else {
						// Single number: drop any number left over from a previously shown mission
						spTel0 = null;
						tvTel.setText(stTel);
						rowTel1.setVisibility(View.GONE);
						rowTel2.setVisibility(View.GONE);
						
						tvTel.setOnClickListener(new ClickCallTelListener());
					}
					
					// The fax and email checks match "N/A" exactly, case included, while website
					// and consular use equalsIgnoreCase.
					if ("N/A".equals(stFax)) {
						rowFax.setVisibility(View.GONE);
						rowFax1.setVisibility(View.GONE);
					} else {
						// Only the first two fax lines are shown, and fax rows get no click
						// listener.
						if (stFax.contains("\n")) {
							String[] spStFax = stFax.split("\n");
							spFax0 = spStFax[0];
							spFax1 = spStFax[1];
							
							tvFax.setText(spFax0);
							tvFax1.setText(spFax1);
						} else {
							tvFax.setText(stFax);
							rowFax1.setVisibility(View.GONE);
						}
					}
					
					if ("N/A".equals(stEmail)) {
						rowEmail.setVisibility(View.GONE);
						rowEmail1.setVisibility(View.GONE);
					} else {
						if (stEmail.contains("\n")) {
							String[] spStEmail = stEmail.split("\n");
							spEmail0=spStEmail[0];
							spEmail1=spStEmail[1];
							
							tvEmail.setText(spEmail0);
							tvEmail1.setText(spEmail1);
							tvEmail.setOnClickListener(new ClickEmailListener());
							tvEmail1.setOnClickListener(new ClickEmailOneListener());
						} else {
							// Single address: drop any address left over from a previously shown mission
							spEmail0 = null;
							tvEmail.setText(stEmail);
							rowEmail1.setVisibility(View.GONE);
							tvEmail.setOnClickListener(new ClickEmailListener());
						}
					}
					
					// The website text was already set above; this branch only hides the row or
					// attaches the browser listener.
					if (stWebsite.equalsIgnoreCase("N/A")) {
						rowWebsite.setVisibility(View.GONE);
					} else {
						tvWebsite.setText(stWebsite);
						tvWebsite.setOnClickListener(new ClickonWebsiteListener());
					}
					
					if (stTelConsular.equalsIgnoreCase("N/A")) {
						rowConsular.setVisibility(View.GONE);
					} else {
						tvTelConsular.setText(stTelConsular);
						tvTelConsular.setOnClickListener(new ClickCallConsularLintener());
					}
					
					// The popup sizes itself to the inflated layout.
					popupWindow = new PopupWindow(viewLayout, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindow.setOutsideTouchable(false);
					// A focusable popup takes touch and key focus from the activity while it is
					// open.
					popupWindow.setFocusable(true);
					popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
					popupWindow.showAsDropDown(v, 5, 5);
					
					// Both close listeners dismiss the popup and whiten the list container.
					imvClose.setOnClickListener(new ClickOnImageCloseListentener());
					// Clicking the popup's main layout closes the popup
					viewLayout.setOnClickListener(new ClickOnViewCloseListentener());
					
					// Touching outside the popup closes it and restores the background
					popupWindow.setTouchInterceptor(new OnTouchListener() {
						@SuppressLint("NewApi") @Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean isAction;
							// Only a touch outside the popup is consumed. It dismisses the popup and
							// restores the background. Touches inside go through to the popup's own views.
							if(event.getAction() == MotionEvent.ACTION_OUTSIDE || (event.getAction() == MotionEvent.ACTION_DOWN
									&& (event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()))){
								popupWindow.dismiss();
								viewLL.setBackgroundColor(getResources().getColor(android.R.color.white));
								isAction = true;
							} else {
								isAction = false;
							}
							return isAction;
						}
					});
					
					// Touching the popup's root view closes the popup
					viewLayout.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupWindow.dismiss();
							viewLL.setBackgroundColor(getResources().getColor(android.R.color.white));
							return true;
						}
					});
			 } catch (Exception e) {
				e.printStackTrace();
			 }
			}
		});
	}
	
	/**
	 * Uses the viewLL field set during the last bind to restore the white background.
	 */
	private class ClickOnImageCloseListentener implements OnClickListener{
		@Override
		public void onClick(View v) {
			viewLL.setBackgroundColor(getResources().getColor(android.R.color.white));
			popupWindow.dismiss();
		}
		
	}
	
	private class ClickOnViewCloseListentener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Looks the container up by id again instead of using the viewLL field; both resolve
			// to LiLayout_fM.
			View viewLL = findViewById(R.id.LiLayout_fM);
			viewLL.setBackgroundColor(getResources().getColor(android.R.color.white));
			popupWindow.dismiss();
		}
		
	}
	
	/**
	 * The up button in the action bar finishes the activity; super is still called for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){ 
			case android.R.id.home:
    			finish();
    		break; 
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Recolours the consular text from the bg_tv_click colour state list, then places a call to
	 * the whole stTelConsular value. ACTION_CALL dials without a confirmation step and requires
	 * the CALL_PHONE permission.
	 */
	private class ClickCallConsularLintener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				colorParserTelConsular = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorTelConsular = ColorStateList.createFromXml(getResources(), colorParserTelConsular);
				tvTelConsular.setTextColor(colorTelConsular);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intentTelCallConsular = new Intent(Intent.ACTION_CALL, 
					Uri.parse("tel:"+ stTelConsular));
			startActivity(intentTelCallConsular);
		}
	}
	
	/**
	 * Calls the first phone line. spTel0 is null after a single-number bind, so the whole stTel is
	 * used. For example, Tel "012 345" gives "tel:012 345". A multi-line bind instead uses its
	 * first line.
	 */
	private class ClickCallTelListener implements OnClickListener {
		/**
		 * Reassigned on every click; only the latest intent is kept.
		 */
		Intent intentTelCall;
		@Override
		public void onClick(View v) {
			try {
				colorParserTel = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorTel = ColorStateList.createFromXml(getResources(), colorParserTel);
				tvTel.setTextColor(colorTel);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The literal string "null" is also treated as having no first line.
			if ( ("null".equals(spTel0)) || (spTel0==null)) {
				intentTelCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+stTel));
			} else {
				intentTelCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+spTel0));
			}
			
			startActivity(intentTelCall);
		}
	}
	
	/**
	 * Calls the second line, relying on spTel1 set by the multi-line branch of the same bind.
	 */
	private class ClickCallTelOneListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				colorParserTel1 = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorTel1 = ColorStateList.createFromXml(getResources(), colorParserTel1);
				tvTel1.setTextColor(colorTel1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intentTelCall1 = new Intent(Intent.ACTION_CALL, 
					Uri.parse("tel:" + spTel1));
			startActivity(intentTelCall1);
		}
	}
	
	/**
	 * Calls the third line; this listener is attached only when Tel has exactly three lines, so
	 * spTel2 is from the current bind.
	 */
	private class ClickCallTelTwoListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				colorParserTel2 = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorTel2 = ColorStateList.createFromXml(getResources(), colorParserTel2);
				tvTel2.setTextColor(colorTel2);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intentTelCall1 = new Intent(Intent.ACTION_CALL, 
					Uri.parse("tel:" + spTel2));
			startActivity(intentTelCall1);
		}
	}
	
	/**
	 * Opens a text/plain send chooser addressed to the first email; EXTRA_EMAIL takes a String
	 * array.
	 */
	private class ClickEmailListener implements OnClickListener {
  		@Override
  		public void onClick(View v) {
  			try {
				colorParserEmail = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorEmail = ColorStateList.createFromXml(getResources(), colorParserEmail);
				tvEmail.setTextColor(colorEmail);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
  			Intent intentEmail = new Intent(Intent.ACTION_SEND);
  			// spEmail0 is null after a single-address bind, so the full stEmail is used as the
  			// recipient.
  			if (spEmail0==null) {
	  			intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{stEmail});
			} else {
				intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{spEmail0});
			}
  			intentEmail.setType(TYPE_EMAIL);
  	    	startActivity(intentEmail);
  		}
  	}
	
	/**
	 * Sends to the second address, attached only when Email has a newline and spEmail1 was just
	 * set.
	 */
	private class ClickEmailOneListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				colorParserEmail1 = getResources().getXml(R.drawable.bg_tv_click);
				ColorStateList colorEmail1 = ColorStateList.createFromXml(getResources(), colorParserEmail1);
				tvEmail1.setTextColor(colorEmail1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
  			Intent intentEmail = new Intent(Intent.ACTION_SEND);
  			intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{spEmail1});
  			intentEmail.setType(TYPE_EMAIL);
  	    	startActivity(intentEmail);
		}
		
	}
	
	/**
	 * Opens the website in a browser.
	 */
	private class ClickonWebsiteListener implements OnClickListener {

		@Override
		public void onClick(View v) {
  			Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + stWebsite));
  			startActivity(intentBrowser);
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop keep the tracker's view of this activity
		// paired with its visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
