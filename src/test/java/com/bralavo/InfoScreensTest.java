/*
 * Tests the information screens: the two mission lists and their detail views, the FAQ, About and
 * the contact screen. Most tests tap views and check the intents they start or the text they show.
 * tap and assertMail check call, mail and browser intents. touch and background drive
 * ForeignMission's popup with real touch events at measured view positions and read the dim colour
 * shown behind the popup.
 */
package com.bralavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.EvisaServer;

/** The information screens. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensTest {

	/** Taps the view and returns the intent the screen started. */
	private static Intent tap(Activity screen, View view) {
		// A false performClick means no listener took the tap, which fails the test before the
		// intent is read; the returned intent is null when the tap started nothing.
		assertTrue(view.performClick());
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertMail(Intent mail, String address) {
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		// EXTRA_EMAIL is a String array, and the screens put exactly one address in it.
		assertArrayEquals(new String[] { address }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void cambodianMissionOpensItsRecordAndItsLinks() throws Exception {
		EvisaServer.start();
		CambodiaMission list = Robolectric.buildActivity(CambodiaMission.class).setup().get();
		ListView missions = (ListView) list.findViewById(android.R.id.list);
		// 25 is the list position of the entry whose record is the United Kingdom residence.
		assertEquals(41, missions.getCount());
		missions.performItemClick(null, 25, 25);
		Intent record = shadowOf(list).getNextStartedActivity();
		assertEquals(CambodiaMissionData.class.getName(), record.getComponent().getClassName());

		CambodiaMissionData mission = Robolectric.buildActivity(CambodiaMissionData.class, record).setup().get();
		assertTrue(TestHelp.screenText(mission.getWindow().getDecorView()).contains("United Kingdom (Residence)"));
		// This record hides its second phone line and that line's title.
		assertEquals(View.GONE, mission.findViewById(R.id.tvTel1).getVisibility());
		assertEquals(View.GONE, mission.findViewById(R.id.tvTitleTel1).getVisibility());
		Intent call = tap(mission, mission.findViewById(R.id.tvTel));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// This screen puts a plus sign in front of the number, even for N/A, whereas
		// ForeignMission's popup below does not.
		assertEquals("tel:+N/A", call.getDataString());
		assertMail(tap(mission, mission.findViewById(R.id.tvEmail)), "N/A");
		Intent site = tap(mission, mission.findViewById(R.id.tvWebsite));
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.cambodianembassy.org.uk", site.getDataString());
	}

	private static boolean touch(View window, int action, float x, float y) {
		// The down time and the event time are the same moment; coordinates are in the popup
		// window's own space, so a point outside its bounds counts as a touch outside.
		long now = SystemClock.uptimeMillis();
		return window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static int background(Activity screen) {
		// Reads the colour of the list layout, which the popup dims while it is showing.
		return ((ColorDrawable) screen.findViewById(R.id.LiLayout_fM).getBackground()).getColor();
	}

	@Test
	public void foreignMissionPopupTakesTapsInsideAndClosesOnTouchOutsideOrClose() throws Exception {
		EvisaServer.start();
		ForeignMission list = Robolectric.buildActivity(ForeignMission.class).setup().get();
		ListView missions = (ListView) list.findViewById(R.id.lvFMC);
		assertEquals(28, missions.getCount());
		// The popup is posted, so the main looper is idled before the latest popup is read.
		missions.performItemClick(missions.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(TestHelp.screenText(popup.getContentView()).contains("The Australian Embassy"));
		assertEquals(list.getResources().getColor(android.R.color.darker_gray), background(list));

		// A tap on the phone number inside the popup calls it, and the popup stays.
		View window = popup.getContentView().getRootView();
		View tel = popup.getContentView().findViewById(R.id.tvFMTel);
		int[] at = new int[2];
		tel.getLocationInWindow(at);
		// Aims at the middle of the phone view: its position in the window plus half its width and
		// half its height.
		float x = at[0] + tel.getWidth() / 2f, y = at[1] + tel.getHeight() / 2f;
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		touch(window, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isShowing());
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:N/A", call.getDataString());

		// A down event outside the popup closes it at once, and the list's background goes back to
		// white.
		touch(window, MotionEvent.ACTION_DOWN, -10, -10);
		assertFalse(popup.isShowing());
		assertEquals(list.getResources().getColor(android.R.color.white), background(list));

		missions.performItemClick(missions.getChildAt(1), 1, 1);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(TestHelp.screenText(popup.getContentView()).contains("Brunei Darussalam"));
		// The close image also closes the popup.
		popup.getContentView().findViewById(R.id.imvClose).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void foreignMissionDataShowsANumberWithATrailingNewline() throws Exception {
		Intent record = new Intent(RuntimeEnvironment.getApplication(), ForeignMissionData.class).putExtra("Header", "Embassy")
				.putExtra("Title", "Ambassador").putExtra("Tel", "023 880 022\n").putExtra("Fax", "N/A").putExtra("Email", "N/A");
		ForeignMissionData mission = Robolectric.buildActivity(ForeignMissionData.class, record).setup().get();
		assertEquals("023 880 022\n", ((TextView) mission.findViewById(R.id.tvFMTel)).getText().toString());
	}

	@Test
	public void faqShowsFiveGroupsAndATappedQuestionsAnswer() throws Exception {
		EvisaServer.start();
		FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
		ExpandableListView questions = faq.getExpandableListView();
		assertEquals(5, questions.getExpandableListAdapter().getGroupCount());
		// Idling the looper lets the list lay out the expanded rows before a flat position is
		// clicked.
		questions.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		// rows: group 0, group 1, its first question, its second question
		questions.performItemClick(questions.getChildAt(3), 3, 0);
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(answer.isShowing());
		assertTrue(TestHelp.screenText(answer.getWindow().getDecorView()).contains("at least 3 days from now and within 3 months"));
	}

	@Test
	public void aboutOpensTheEmbassyLinksAndTheTestimonials() throws Exception {
		EvisaServer.start();
		AboutEVisa about = Robolectric.buildActivity(AboutEVisa.class).setup().get();
		// Each link is checked by the URL of the intent it starts.
		assertEquals("http://www.cambodianembassy.org.uk/", tap(about, about.findViewById(R.id.uk)).getDataString());
		assertEquals("http://www.embassyofcambodia.org.nz/au.htm", tap(about, about.findViewById(R.id.au)).getDataString());
		Intent testimonials = tap(about, about.findViewById(R.id.AEH));
		assertEquals(Testimonails.class.getName(), testimonials.getComponent().getClassName());

		Testimonails screen = Robolectric.buildActivity(Testimonails.class, testimonials).setup().get();
		// With no testimonials from EvisaServer, the screen shows its empty message.
		assertTrue(TestHelp.screenText(screen.getWindow().getDecorView()).contains("No testimonials have been added yet."));
	}

	@Test
	public void contactTeamCallsMailsAndBrowses() throws Exception {
		EvisaServer.start();
		ContactEvisaTeam team = Robolectric.buildActivity(ContactEvisaTeam.class).setup().get();
		// The first phone is checked for its number and the second only for the call action.
		assertEquals("tel:+N/A", tap(team, team.findViewById(R.id.tv_telGI)).getDataString());
		assertEquals(Intent.ACTION_CALL, tap(team, team.findViewById(R.id.tv_TelPI)).getAction());
		for (int id : new int[] { R.id.tv_EmailGI, R.id.tv_EmailPI, R.id.tv_EmailPhotoHelp })
			assertMail(tap(team, team.findViewById(id)), "N/A");
		assertEquals("http://www.evisa.gov.kh", tap(team, team.findViewById(R.id.tv_website)).getDataString());
	}

	@Test
	public void touristVisaInfoShowsTheRulesTheStepsCheck() throws Exception {
		EvisaServer.start();
		TouristVisaInfo info = Robolectric.buildActivity(TouristVisaInfo.class).setup().get();
		String text = TestHelp.screenText(info.getWindow().getDecorView());
		// Each phrase is passed as the assertion message, so a failure names the phrase that is
		// missing.
		for (String rule : new String[] { "at least 3 days from now", "more than 6 months", "Bavet (Svay Rieng)",
				"Afghanistan", "photo", "Up to 9 applicants", "USD" })
			assertTrue(rule, text.contains(rule));
	}
}
