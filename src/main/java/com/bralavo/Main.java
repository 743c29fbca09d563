/*
 * Runs a captioned slideshow of ten drawables and offers buttons that open other screens.
 * RefreshHandler and updateUI form a loop: each call shows picture i with its caption, advances i
 * with wrap-around and posts message 0 to fire again after SLEEP_TIME. The loop stops when a
 * navigation method sets bClick, because the next tick then neither shows a picture nor reposts;
 * onResume clears the flag and starts it again. The table toggles between its first row alone and
 * all rows, and exiting with back needs two presses within two seconds.
 */
package com.bralavo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.v3.LoginFirst;

public class Main extends Activity {

	public static final long SLEEP_TIME = 4000;

	private ImageView imageView;
	private TableLayout tl;

	private TextView tvImgName;

	/**
	 * Set by every navigation method and cleared in onResume; while true, updateUI does nothing,
	 * which ends the refresh loop.
	 */
	private boolean bClick = false;
	private boolean bDown = false;

	/**
	 * Index of the next slide to show, kept between 0 and imgid.length - 1.
	 */
	int i = 0;

	/**
	 * stImgid holds the caption for the same index, and updateUI bounds i by imgid alone, so both
	 * arrays must keep the same length (ten each).
	 */
	int[] imgid = new int[] { 
			R.drawable.angkor, 
			R.drawable.babteay_srey,
			R.drawable.apsara_group, 
			R.drawable.bayorn, 
			R.drawable.fake_minority,
			R.drawable.monument_independant, 
			R.drawable.preahvihea,
			R.drawable.sihanouk_ville, 
			R.drawable.taprum,
			R.drawable.water_house 
	};

	String[] stImgid = new String[] { 
			"Angkor Temple", 
			"Apsara Temple", 
			"Apsara Temple Group",
			"Bayorn Temple", 
			"Fake Minority", 
			"Monument Independant",
			"Preahvihea Temple", 
			"Tatai", 
			"Taprum Temple",
			"Water House" 
	};

	RefreshHandler refreshHandler = new RefreshHandler();

	/**
	 * Reschedules before drawing, and sleep first clears any pending message 0, so calls from
	 * onCreate, onResume and the handler leave at most one tick waiting. Example: with i = 9 the
	 * tenth picture is shown and i wraps to 0; on first launch onCreate then onResume show slides
	 * 0 and 1 back to back, leaving i = 2.
	 */
	public void updateUI() {
		if (!bClick) {
			refreshHandler.sleep(SLEEP_TIME);
			imageView.setImageResource(imgid[i]);
			tvImgName.setText(stImgid[i]);

			if (i < imgid.length - 1) {
				i++;
			} else {
				i = 0;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		imageView = (ImageView) findViewById(R.id.imageView);

		tvImgName = (TextView) findViewById(R.id.tvNameImage);
		updateUI();

		imageView.setOnTouchListener(new View.OnTouchListener() {

			HorizontalScrollView horizontal;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Toast.makeText(getApplicationContext(), "Touch hey",
						Toast.LENGTH_SHORT).show();
				// The layout has no scroll view, so there are no pages to snap to.
				if (event.getAction() == MotionEvent.ACTION_UP && horizontal != null) {

					float currentPosition = imageView.getScrollX();          
					float pagesCount = 10;  
					float pageLengthInPx = horizontal.getMeasuredWidth() / pagesCount; 
					float currentPage = currentPosition / pageLengthInPx;                  
					Boolean isBehindHalfScreen = currentPage - (int) currentPage > 0.5;    
					float edgePosition;                                                    
					if (isBehindHalfScreen) { 
						edgePosition = (1 + (int) currentPage) * pageLengthInPx;           
					} else {
						edgePosition = ((int) currentPage) * pageLengthInPx;               
					}
					imageView.scrollTo((int) edgePosition, 0); 
				}

				return false;
			}
		});
		tl = (TableLayout) findViewById(R.id.tl);
		// The table is drawn at 75% opacity and starts collapsed to its first row, matching bDown
		// = false.
		tl.setAlpha(0.75f);
		// hide all rows except the first
		for (int i = 1; i < tl.getChildCount(); i++) {
			TableRow child = (TableRow) tl.getChildAt(i);
			child.setVisibility(View.GONE);
		}
		setMarginTableRow(0); 
		
		Button btnShowHide = (Button) findViewById(R.id.btn_show_hide);
		btnShowHide.setText(Html.fromHtml(getString(R.string.show_hide)));
		
	}

	/**
	 * Rows use GONE rather than INVISIBLE so hidden rows take no space; the bottom margin of row
	 * tbr1 moves between 1 and 0 along with them.
	 */
	public void showHide(View v) {
		if (!bDown) {
			for (int i = 1; i < tl.getChildCount(); i++) {
				TableRow child = (TableRow) tl.getChildAt(i);
				child.setVisibility(View.VISIBLE);
			}
			
			setMarginTableRow(1);
			
			bDown = true;
		} else {
			// hide all rows except the first
			for (int i = 1; i < tl.getChildCount(); i++) {
				TableRow child = (TableRow) tl.getChildAt(i);
				child.setVisibility(View.GONE);
			}
			
			setMarginTableRow(0); // goes to 0 like it was originally
			
			bDown = false;
		}
	}
	
	/**
	 * Replaces row tbr1's layout params with wrap-content params whose only margin is the given
	 * bottom value, in pixels.
	 */
	private void setMarginTableRow(int bottom) {
		TableRow tr = (TableRow)findViewById(R.id.tbr1);
        TableLayout.LayoutParams tableRowParams=
          new TableLayout.LayoutParams
          (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableRowParams.setMargins(0, 0, 0, bottom);
        tr.setLayoutParams(tableRowParams);
	}

	/**
	 * Setting bClick before leaving lets the next pending tick end the slideshow while the new
	 * screen covers this one.
	 */
	public void applyToEvisa(View v) {
		bClick = true;
		Intent myIntent = new Intent(Main.this, LoginFirst.class);
		
		Main.this.startActivity(myIntent);
	}

	public void testimonails(View v) {
		bClick = true;
		Intent myTestIntent = new Intent(Main.this, Testimonails.class);
		Main.this.startActivity(myTestIntent);		
	}

	public void cambodiaMission(View v) {
		bClick = true;
		Intent myMissionIntent = new Intent(Main.this, CambodiaMission.class);
		Main.this.startActivity(myMissionIntent);
	}

	public void foreignMission(View v) {
		bClick = true;
		Intent myForeignIntent = new Intent(Main.this,
				ForeignMission.class);
		Main.this.startActivity(myForeignIntent);
	}

	public void toursitVisa(View v) {
		bClick = true;
		Intent TouristVisa = new Intent(Main.this, TouristVisaInfo.class);
		Main.this.startActivity(TouristVisa);
	}

	public void faqs(View v) {
		bClick = true;
		Intent FAQs = new Intent(Main.this, FAQ.class);
		Main.this.startActivity(FAQs);
	}

	public void about(View v) {
		bClick = true;
		Intent AboutE = new Intent(Main.this, AboutEVisa.class);
		Main.this.startActivity(AboutE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		bClick = false;
		updateUI();
	}
	
	private boolean doubleBackToExitPressedOnce;
	
	@Override
	public void onBackPressed() {
	    if (doubleBackToExitPressedOnce) {
	        super.onBackPressed();
	        return;
	    }

	    // The first press only arms the flag and posts a reset after 2000 ms; a second press
	    // inside that window reaches the default back handling.
	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

	    new Handler().postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            doubleBackToExitPressedOnce = false;                       
	        }
	    }, 2000);
	}

	/** The refresh loop ends with the screen, so the handler holds no destroyed activity. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Message 0 is the only kind sleep posts, so removing it clears every queued tick.
		refreshHandler.removeMessages(0);
	}

	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			Main.this.updateUI();
		}

		/**
		 * Removing message 0 first means a new call replaces, rather than adds to, the pending
		 * tick.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	}

}
