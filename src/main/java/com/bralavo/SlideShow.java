/*
 * Shows a home screen whose ViewFlipper changes slide every SLEEP_TIME milliseconds until the
 * first touch, after which horizontal flings step forward or back through SwipeGestureDetector.
 * Below it a table toggles between its first row and all rows through showHide. Each navigation
 * method opens another screen and sends an analytics event through the EasyTracker kept from
 * onCreate, while onStart and onStop report the visible period. AsyncTaskCheckVersion runs a
 * version lookup off the main thread and then shows the confirm dialog built by showDialogComfirm.
 */
package com.bralavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralavo.tool.AndroidSys;
import com.bralavo.tool.CheckApp;
import com.bralavo.tool.Internet;
import com.bralavo.tool.VersionNameChecker;
import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class SlideShow extends Activity {

	private ViewFlipper mViewFlipper;
	private Context mContext;

	private static final String TAG = SlideShow.class.getSimpleName();

	/**
	 * A fling counts only when the finger travels more than 120 px horizontally and the horizontal
	 * speed exceeds 200 px per second; onFling checks both.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Animation.AnimationListener mAnimationListener;

	/**
	 * The flipper's touch listener feeds this detector every event so onFling sees whole gestures.
	 */
	private final GestureDetector detector = new GestureDetector(
			new SwipeGestureDetector());

	private TableLayout tl;

	private boolean bClick = false;
	private boolean bDown = false;

	public static final long SLEEP_TIME = 4000;

	/**
	 * Kept from onCreate so the navigation methods can send events without fetching the tracker
	 * again.
	 */
	private EasyTracker easyTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_show);

		TextView text_view_live_status = (TextView) findViewById(R.id.status_live);

		// A non-production build shows the word Demo in the status view; production leaves it
		// blank.
		if (Const.getInstance().getProductionStatus()) {
			text_view_live_status.setText("");
		} else {
			text_view_live_status.setText("Demo");
		}

		// GOOGLE ANALYTIC
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
		// Opt out of analytics and run in dry-run mode so no hits are sent.
		googleAnalytics.setAppOptOut(true);
		googleAnalytics.setDryRun(true);

		easyTracker = EasyTracker.getInstance(this);

		mContext = this;

		mViewFlipper = (ViewFlipper) this.findViewById(R.id.vfSlideShow);

		tl = (TableLayout) findViewById(R.id.tl);

		// hide all rows except the first
		for (int i = 1; i < tl.getChildCount(); i++) {
			TableRow child = (TableRow) tl.getChildAt(i);
			child.setVisibility(View.GONE);
		}
		setMarginTableRow(0);

		Button btnShowHide = (Button) findViewById(R.id.btn_show_hide);
		btnShowHide.setText(Html.fromHtml(getString(R.string.show_hide)));

		mViewFlipper.setAutoStart(true);
		// The flip interval is in milliseconds, so the long constant is narrowed to int; 4000 fits
		// without loss.
		mViewFlipper.setFlipInterval((int) SLEEP_TIME);
		mViewFlipper.startFlipping();

		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch stops automatic flipping, and nothing in this class starts it again,
				// so after the first touch only swipes change the slide. Returning true claims the
				// gesture from its down event, which the detector needs to receive the later move
				// and up events that make a fling.
				mViewFlipper.stopFlipping();
				detector.onTouchEvent(event);
				return true;
			}
		});

		// All three callbacks are empty; onFling attaches this listener to each in-animation, so
		// swipes animate with no extra work.
		mAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		};

		CheckApp.check_new_version(this);

	}

	public Dialog dialogComfirm;

	/**
	 * Builds a new two-button dialog on each call and keeps it in dialogComfirm so the click
	 * listeners can close it. Because it is not cancelable, back presses and outside touches leave
	 * it open; only the buttons close it.
	 */
	public void showDialogComfirm(Context context, String title,
			String message, String stBtnPositive, String stBtnNagative) {

		dialogComfirm = new Dialog(context);
		dialogComfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogComfirm.setContentView(R.layout.confirm_dialog_box);
		dialogComfirm.setCancelable(false);

		TextView view_title = (TextView) dialogComfirm.findViewById(R.id.title);
		TextView view_message = (TextView) dialogComfirm
				.findViewById(R.id.message);

		View btn_positive = dialogComfirm.findViewById(R.id.btn_positive);
		View btn_negative = dialogComfirm.findViewById(R.id.btn_negative);

		TextView text_btn_cancel = (TextView) dialogComfirm
				.findViewById(R.id.btn_cancel);
		TextView text_btn_ok = (TextView) dialogComfirm
				.findViewById(R.id.btn_ok);

		text_btn_cancel.setText(stBtnNagative);
		text_btn_ok.setText(stBtnPositive);

		view_title.setText(title);
		view_message.setText(message);

		btn_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialogComfirm.dismiss();
				dialogComfirm.cancel();

				// After closing the dialog, the positive button opens the app's store listing with
				// an ACTION_VIEW intent, so whichever app handles that web address takes over.
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.bralavo&hl=en"));
				startActivity(i);

			}
		});

		btn_positive.setFocusableInTouchMode(isChild());

		btn_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialogComfirm.dismiss();
				dialogComfirm.cancel();

			}
		});

		dialogComfirm.show();

	}

	private class AsyncTaskCheckVersion extends
			AsyncTask<String, String, Boolean> {

		AsyncTaskCheckVersion() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				if (Internet.isConnected(SlideShow.this)) {
					VersionNameChecker versionChecker = new VersionNameChecker();
					versionChecker
							.setUrl_id("https://play.google.com/store/apps/details?id=com.bralavo&hl=en");

					try {
						String playStoreVersion = versionChecker.execute()
								.get();
						if (StringUtils.isEmpty(playStoreVersion)) {
							playStoreVersion = "1.0";
						}

						// Dots are stripped before parsing, so 1.2.3 becomes 123.0 and 1.0 becomes
						// 10.0; a name that is still not numeric lands in the
						// NumberFormatException handler.
						try {
							// Parse both versions; the results are not compared
							Float.valueOf(playStoreVersion.replaceAll("\\.",
									""));

							Float.valueOf(AndroidSys
									.getApplicationName(SlideShow.this)
									.replaceAll("\\.", ""));

						} catch (NumberFormatException e) {
							Log.i("", "" + e.getMessage());
						}

					} catch (InterruptedException e) {
						e.printStackTrace();

					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						// ignored: nothing is shown when the version lookup fails

					}

				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// doInBackground returns true on every path, since its failures are caught and logged,
			// so the update dialog appears whenever the task completes without being cancelled.
			if (result) {
				showDialogComfirm(SlideShow.this, "Cambodia E-Visa",
						"Do you want to update new version?", "Yes", "No");

			}
		}
	}

	/**
	 * Rows after the first switch between visible and gone, bDown records which, and row tbr1 gets
	 * a bottom margin of 1 px when open and 0 when closed.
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
	 * Gives row tbr1 fresh wrap-content params whose only margin is the bottom value in pixels,
	 * replacing any earlier params.
	 */
	private void setMarginTableRow(int bottom) {
		TableRow tr = (TableRow) findViewById(R.id.tbr1);
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tableRowParams.setMargins(0, 0, 0, bottom);
		tr.setLayoutParams(tableRowParams);
	}

	/**
	 * Opens the login screen, then records the click under the SlideShow category; bClick is set
	 * here and cleared in onResume.
	 */
	public void applyToEvisa(View v) {
		bClick = true;
		Intent myIntent = new Intent(SlideShow.this, LoginFirst.class);
		SlideShow.this.startActivity(myIntent);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to LoginFirst",  // Action
                "Button LoginFirst",   // Label
                 null)            // Value
                .build());
	}

	public void testimonails(View v) {
		bClick = true;
		Intent myTestIntent = new Intent(SlideShow.this, Testimonails.class);
		SlideShow.this.startActivity(myTestIntent);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to Testimonails",  // Action
                "Button Testimonails",   // Label
                 null)            // Value
                .build());
	}

	public void cambodiaMission(View v) {
		bClick = true;
		Intent myMissionIntent = new Intent(SlideShow.this, CambodiaMission.class);
		SlideShow.this.startActivity(myMissionIntent);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to CambodiaMission",  // Action
                "Button CambodiaMission",   // Label
                 null)            // Value
                .build());
	}

	public void foreignMission(View v) {
		bClick = true;
		Intent myForeignIntent = new Intent(SlideShow.this, ForeignMission.class);
		SlideShow.this.startActivity(myForeignIntent);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to ForeignMission",  // Action
                "Button ForeignMission",   // Label
                 null)            // Value
                .build());
	}

	public void toursitVisa(View v) {
		bClick = true;
		Intent TouristVisa = new Intent(SlideShow.this, TouristVisaInfo.class);
		SlideShow.this.startActivity(TouristVisa);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to TouristVisaInfo",  // Action
                "Button TouristVisaInfo",   // Label
                 null)            // Value
                .build());
	}

	public void faqs(View v) {
		bClick = true;
		Intent FAQs = new Intent(SlideShow.this, FAQ.class);
		SlideShow.this.startActivity(FAQs);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to FAQs",  // Action
                "Button FAQ",   // Label
                 null)            // Value
                .build());
	}

	public void about(View v) {
		bClick = true;
		Intent AboutE = new Intent(SlideShow.this, AboutEVisa.class);
		SlideShow.this.startActivity(AboutE);
		easyTracker.send(MapBuilder.createEvent("SlideShow",     // Category
                "click to aboutEvisa",  // Action
                "Button AboutEvisa",   // Label
                 null)            // Value
                .build());
	}

	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Example: a drag from x = 400 to x = 250 with velocityX = -900 travels 150 px left,
			// above 120, at a speed of 900, above 200, so the next slide enters with the left
			// animations; the mirrored drag shows the previous slide. Short or slow drags change
			// nothing, and true is returned either way.
			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Animations are set before showNext so that this change uses them.
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.left_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.left_out));
					mViewFlipper.getInAnimation().setAnimationListener(
							mAnimationListener);
					mViewFlipper.showNext();
				// left to right swipe
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.right_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.right_out));
					mViewFlipper.getInAnimation().setAnimationListener(
							mAnimationListener);
					mViewFlipper.showPrevious();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bClick = false;
	}

	private boolean doubleBackToExitPressedOnce;

	@Override
	public void onBackPressed() {
		// Back finishes this activity at once, with no confirmation step.
		SlideShow.this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// activityStart here and activityStop in onStop bracket the time the screen is visible for
		// analytics.
		easyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
	}

}
