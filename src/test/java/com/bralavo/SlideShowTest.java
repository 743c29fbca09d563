/*
 * Tests of the home screen SlideShow and the older Main screen, run with native graphics. The
 * slide flipper is driven by advancing the main looper by SlideShow.SLEEP_TIME and by synthetic
 * swipes. The menu rows are shown and hidden, and each entry is checked for the screen it opens
 * and its last analytics hit. The update offer is checked against EvisaServer's store version and
 * the network state. That version is reset afterwards because other tests share the server.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralavo.v3.LoginFirst;
import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.EvisaServer;

/** The home screen. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowTest {

	/**
	 * Sends DOWN, two MOVEs and UP 20 ms apart at y 100, with x at the start, then the thirds,
	 * then the end; 400 to 100 gives 400, 300, 200, 100.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { fromX, (2 * fromX + toX) / 3, (fromX + 2 * toX) / 3, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 100, 0));
	}

	@Test
	public void slidesFlipAndSwipeAndEachMenuEntryOpensItsScreen() throws Exception {
		EvisaServer.start();
		SlideShow home = Robolectric.buildActivity(SlideShow.class).setup().get();
		ViewFlipper slides = (ViewFlipper) home.findViewById(R.id.vfSlideShow);
		assertEquals(0, slides.getDisplayedChild());
		// After one SLEEP_TIME the flipper has moved on its own from child 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlideShow.SLEEP_TIME));
		assertEquals(1, slides.getDisplayedChild());

		// A right-to-left swipe stops the automatic flipping and shows child 2 with an in
		// animation set.
		swipe(slides, 400, 100);
		assertFalse(slides.isFlipping());
		assertEquals(2, slides.getDisplayedChild());
		assertNotNull(slides.getInAnimation());
		// A left-to-right swipe goes back to 1, and with flipping stopped, three more SLEEP_TIMEs
		// leave it there.
		swipe(slides, 100, 400);
		assertEquals(1, slides.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * SlideShow.SLEEP_TIME));
		assertEquals(1, slides.getDisplayedChild());

		TableLayout menu = (TableLayout) home.findViewById(R.id.tl);
		// The first click shows every row after row 0; the second hides them again, which is
		// checked on row 1.
		home.findViewById(R.id.btn_show_hide).performClick();
		for (int i = 1; i < menu.getChildCount(); i++) assertEquals(View.VISIBLE, menu.getChildAt(i).getVisibility());
		home.findViewById(R.id.btn_show_hide).performClick();
		assertEquals(View.GONE, menu.getChildAt(1).getVisibility());

		// screens[i] and events[i] belong to menu row i, whose first child takes the click; the
		// event names do not always match the class names.
		Class<?>[] screens = { LoginFirst.class, Testimonails.class, CambodiaMission.class, ForeignMission.class,
				TouristVisaInfo.class, FAQ.class, AboutEVisa.class };
		String[] events = { "click to LoginFirst", "click to Testimonails", "click to CambodiaMission",
				"click to ForeignMission", "click to TouristVisaInfo", "click to FAQs", "click to aboutEvisa" };
		// The list is read once, and its last element is checked after each click.
		List<Map<String, String>> hits = EasyTracker.getInstance(home).hits;
		for (int i = 0; i < screens.length; i++) {
			((TableRow) menu.getChildAt(i)).getChildAt(0).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals("SlideShow", hits.get(hits.size() - 1).get("&ec"));
			assertEquals(events[i], hits.get(hits.size() - 1).get("&ea"));
		}
	}

	/** Runs after the update check's task on the serial executor, then delivers its result. */
	private static void finishUpdateCheck() throws Exception {
		// execute uses the serial executor, so get returns only after the tasks queued before it,
		// including the update check, have run.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get();
		// Idling the main looper then delivers the queued result, which may show the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateIsOfferedOnlyForANewerStoreVersionWhenOnline() throws Exception {
		EvisaServer server = EvisaServer.start();
		SlideShow home = Robolectric.buildActivity(SlideShow.class).setup().get();
		finishUpdateCheck();
		// With the server's starting store version, no update is offered.
		assertNull(home.dialogComfirm);

		server.setStoreVersion("1.10");
		try {
			ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network info is kept so it can be restored after the offline run.
			NetworkInfo online = network.getActiveNetworkInfo();
			shadowOf(network).setActiveNetworkInfo(null);
			// This screen is built while there is no active network, so even with version 1.10 no
			// dialog appears.
			home = Robolectric.buildActivity(SlideShow.class).setup().get();
			finishUpdateCheck();
			assertNull(home.dialogComfirm);
			shadowOf(network).setActiveNetworkInfo(online);

			final SlideShow first = Robolectric.buildActivity(SlideShow.class).setup().get();
			TestHelp.waitFor(() -> first.dialogComfirm != null && first.dialogComfirm.isShowing());
			assertEquals("Do you want to update new version?",
					((TextView) first.dialogComfirm.findViewById(R.id.message)).getText().toString());
			// The negative button closes the dialog without starting anything.
			first.dialogComfirm.findViewById(R.id.btn_negative).performClick();
			assertFalse(first.dialogComfirm.isShowing());
			assertNull(shadowOf(first).getNextStartedActivity());

			final SlideShow second = Robolectric.buildActivity(SlideShow.class).setup().get();
			TestHelp.waitFor(() -> second.dialogComfirm != null && second.dialogComfirm.isShowing());
			// The positive button closes the dialog and starts ACTION_VIEW on the store page of
			// the com.bralavo package.
			second.dialogComfirm.findViewById(R.id.btn_positive).performClick();
			assertFalse(second.dialogComfirm.isShowing());
			Intent store = shadowOf(second).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.bralavo"));
		} finally {
			// Restores version 1.0, so tests that run later on the shared server are not offered
			// an update.
			server.setStoreVersion("1.0");
		}
	}

	/** The older home screen Main takes a tap on its picture, and leaving it with back twice ends its picture loop. */
	@Test
	public void mainTakesATapOnThePictureAndEndsItsLoopWhenLeft() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		View picture = main.findViewById(R.id.imageView);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (10, 10) form a tap, which leaves message 0 queued on
		// refreshHandler.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(main.refreshHandler.hasMessages(0));
		// One back press does not finish Main; the second does.
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Going through pause, stop and destroy removes the queued message, which ends the loop.
		controller.pause().stop().destroy();
		assertFalse(main.refreshHandler.hasMessages(0));
	}
}
