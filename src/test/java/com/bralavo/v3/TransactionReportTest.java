/*
 * Gives one account references in different states on EvisaServer, then drives TransactionReport's
 * tabs and TransactionReportSearch through Robolectric, checking the screen text and the started
 * intents. The helpers select a tab and wait for its text, fake a downward drag on the
 * pull-to-refresh list, and reach the ListView inside that list. The tests share the server and
 * the static Existing store with V3Help, so what login, save and paid leave there is what the
 * screens load. The tab order used here is 0 pending, 1 approved, 2 unpaid (the Failed rows) and 3
 * entered.
 */
package com.bralavo.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;

import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.CountDownLatch;

import standin.EvisaServer;

/** The transaction report's four tabs, pull to refresh, a row to its status, and the search. */
@RunWith(StandInRunner.class)
public class TransactionReportTest {

	/**
	 * Selects the tab by position through the support action bar, then waits until expected
	 * appears anywhere in the window's text, so the tab has finished loading before the caller
	 * goes on.
	 */
	static void tab(TransactionReport report, int index, String expected) throws Exception {
		report.getSupportActionBar().selectTab(report.getSupportActionBar().getTabAt(index));
		TestHelp.waitFor(() -> V3Help.screen(report).contains(expected));
	}

	/** The user's pull on the list, down from its top. */
	static void pull(Activity report) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) report.findViewById(R.id.pull_refresh_list);
		// Every event shares one down time, and each event time grows with the finger's distance,
		// so the events read as one steady drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Twenty moves, from y=50 to y=1000 in steps of 50, pull the list far down from its top.
		for (int y = 50; y <= 1000; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		// The up event at the last position ends the gesture 1100 ms after the down event.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	static ListView rows(Activity report) {
		// getRefreshableView is the ListView the library wraps, and rows are clicked on it rather
		// than on the wrapper.
		return ((PullToRefreshListView) report.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void fourTabsListTheAccountsReferences() throws Exception {
		// The four references end in distinct states: unpaid is only saved, pending is paid,
		// approved is paid and approved, and entered is paid, approved and then entered.
		EvisaServer server = V3Help.login("report1");
		String unpaid = V3Help.save("Unpaid");
		String pending = V3Help.paid(server, "Pending");
		String approved = V3Help.paid(server, "Approved");
		server.approve(approved);
		String entered = V3Help.paid(server, "Entered");
		server.approve(entered);
		server.enter(entered);

		TransactionReport report = Robolectric.buildActivity(TransactionReport.class).setup().get();
		// Tab 0 opens first, and only one reference is pending, so the count reads 1.
		TestHelp.waitFor(() -> V3Help.screen(report).contains("1 application(s) pending within 3 months."));
		assertTrue(V3Help.screen(report).contains(pending));
		tab(report, 1, approved);
		tab(report, 2, unpaid);
		// The Entered tab shows a visa number, not the bare reference: a reference R is shown as
		// "V" + R + "1".
		tab(report, 3, "V" + entered + "1");
		assertFalse(V3Help.screen(report).contains(pending));

		// Pull to refresh reloads: the officer's approval moves the pending reference to Approved.
		tab(report, 0, pending);
		// The approval happens on the server after the tab has loaded, so only a reload can show
		// it.
		server.approve(pending);
		pull(report);
		// pending has moved to Approved, so the count falls from 1 to 0.
		TestHelp.waitFor(() -> V3Help.screen(report).contains("0 application(s) pending within 3 months."));
		// The Entered tab refreshes by opening the report again on the same tab.
		tab(report, 3, "V" + entered + "1");
		pull(report);
		assertTrue(report.isFinishing());
		// The default of 0 in getIntExtra means a missing extra fails this assertion instead of
		// passing it.
		assertEquals(3, shadowOf(report).getNextStartedActivity().getIntExtra(TransactionReport.EXTRA_TAB, 0));

		// A Failed row opens MultiStatus for its reference, reading the temporary store.
		tab(report, 2, unpaid);
		// Tab 2 holds the one unpaid reference. A null view and id 0 are passed, because the click
		// is dispatched by position only.
		rows(report).performItemClick(null, 1, 0);
		IntentForResult status = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(MultiStatus.class.getName(), status.intent.getComponent().getClassName());
		// The click leaves the clicked reference in the store, marks the temporary store with "1",
		// and loads exactly one row into arrayListStoreDataAppTmp.
		assertEquals(unpaid, Existing.apsExiting.getStTmpRef());
		assertEquals("1", Existing.apsExiting.getStTmpGetAppTmp());
		assertEquals(1, Existing.arrayListStoreDataAppTmp.size());

		// The search action opens TransactionReportSearch, which lists the rows whose reference holds the query.
		tab(report, 1, pending);
		// The options menu is built by hand through onCreatePanelMenu, so the SearchView in item 0
		// exists without a real toolbar.
		RoboMenu menu = new RoboMenu(report);
		report.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((SearchView) menu.getItem(0).getActionView()).setQuery(approved, true);
		// Submitting the query (the true above) is what starts TransactionReportSearch.
		Intent search = shadowOf(report).getNextStartedActivity();
		assertEquals(TransactionReportSearch.class.getName(), search.getComponent().getClassName());
		// The intent the report started is fed back to build the search screen, so the screen gets
		// the same query.
		TransactionReportSearch found = Robolectric.buildActivity(TransactionReportSearch.class, search).setup().get();
		TestHelp.waitFor(() -> V3Help.screen(found).contains(approved));
		// pending is on the same tab but is filtered out, because its reference does not contain
		// approved's.
		assertFalse(V3Help.screen(found).contains(pending));
	}

	@Test
	public void aLeftReportEndsItsLoadsAndAFailedRefreshDropsItsRows() throws Exception {
		EvisaServer server = V3Help.login("report3");
		String unpaid = V3Help.save("Unpaid");
		String pending = V3Help.paid(server, "Pending");
		// Each tab left (or rotated) while it loads (the loads held until then): they end without their screen.
		CountDownLatch left = new CountDownLatch(1);
		// The latch holds the serial executor, so every load the four tabs queue waits behind this
		// task until all four tabs are destroyed. An interrupt just ends the wait.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { left.await(); } catch (InterruptedException e) { } });
		// setup and then destroy at once, so each tab's load starts only after its activity is
		// gone.
		for (int tab = 0; tab < 4; tab++)
			Robolectric.buildActivity(TransactionReport.class, new Intent().putExtra(TransactionReport.EXTRA_TAB, tab)).setup().destroy();
		// Releasing the latch lets the held loads run against destroyed screens.
		left.countDown();
		final boolean[] loaded = { false };
		// SERIAL_EXECUTOR runs its tasks in order, so this marker running means every earlier load
		// has already run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded[0] = true);
		TestHelp.waitFor(() -> loaded[0]);
		TestHelp.waitFor(() -> true);

		// A refresh that cannot reach the server leaves no row shown whose data it cleared.
		TransactionReport pendingTab = Robolectric.buildActivity(TransactionReport.class).setup().get();
		// The default intent opens tab 0 (pending), and EXTRA_TAB 2 opens the Failed tab with
		// unpaid.
		TransactionReport failedTab = Robolectric.buildActivity(TransactionReport.class, new Intent().putExtra(TransactionReport.EXTRA_TAB, 2)).setup().get();
		TestHelp.waitFor(() -> V3Help.screen(pendingTab).contains(pending) && V3Help.screen(failedTab).contains(unpaid));
		// With the server stopped, every refresh fails.
		server.stop();
		try {
			for (TransactionReport report : new TransactionReport[] { pendingTab, failedTab }) {
				pull(report);
				// Waits for the refresh to end, so the assertion below sees the state after the
				// failure.
				TestHelp.waitFor(() -> !((PullToRefreshListView) report.findViewById(R.id.pull_refresh_list)).isRefreshing());
				assertFalse(V3Help.screen(report).contains(pending) || V3Help.screen(report).contains(unpaid));
			}
		} finally {
			// finally restarts the server, so later tests find it running even when an assertion
			// here fails.
			EvisaServer.start();
		}
	}

	@Test
	public void searchKeepsTheMatchesOfEveryTabAndOpensTheirReference() throws Exception {
		EvisaServer server = V3Help.login("report2");
		String early = V3Help.paid(server, "Early");
		String later = V3Help.paid(server, "Later");
		// Both references become entered, so both appear on the Entered tab with their visa
		// numbers.
		for (String ref : new String[] { early, later }) {
			server.approve(ref);
			server.enter(ref);
		}
		// The store is set as the Entered tab would leave it before a search: GetAppTmp "1", the
		// ENTERED_ULR address, and UrlClick "Entered".
		Existing.apsExiting.setStTmpGetAppTmp("1");
		Existing.apsExiting.setStTmpUrl(EnteredFragment.ENTERED_ULR);
		Existing.apsExiting.setStUrlClick("Entered");
		// "query" is the key SearchManager.QUERY names, so the search screen reads it as it would
		// read a submitted SearchView.
		Intent query = new Intent(Intent.ACTION_SEARCH).putExtra("query", later);
		TransactionReportSearch found = Robolectric.buildActivity(TransactionReportSearch.class, query).setup().get();
		// Searching by later's reference finds its row, shown as "V" + later + "1".
		TestHelp.waitFor(() -> V3Help.screen(found).contains("V" + later + "1"));
		assertFalse(V3Help.screen(found).contains("V" + early + "1"));
		// The row shows the visa number, but MultiStatus gets the reference, read from the submitted store.
		((ListView) found.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
		assertEquals(MultiStatus.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
		assertEquals(later, Existing.apsExiting.getStTmpRef());
		// The click switches GetAppTmp from the "1" set above to "0".
		assertEquals("0", Existing.apsExiting.getStTmpGetAppTmp());
	}
}
