/*
 * Exercises MultiApplyNoAcc, the list of applicants under one reference. Adding restarts the
 * steps. Tapping a row loads it from EvisaServer into a review and saves it back. Delete asks for
 * confirmation, then changes both the static list and the server. The server helper reads the
 * server directly through TestHelp.post to check what was really stored. A second test points the
 * statics at an unknown reference or stops the server, and checks that each screen shows an error
 * and opens nothing.
 */
package com.bralavo.apply_no_acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.EvisaServer;

/** The applicants of one reference (MultiApplyNoAcc): add, edit, delete. */
@RunWith(StandInRunner.class)
public class NoAccReferenceTest {

	private static MultiApplyNoAcc list(Intent intent) {
		MultiApplyNoAcc list = Robolectric.buildActivity(MultiApplyNoAcc.class, intent).setup().get();
		// Idling after setup lets the list finish loading and lay out its rows before row() reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static View row(Activity list, int position) {
		return ((ListView) list.findViewById(R.id.lv_add_multi_appy)).getChildAt(position);
	}

	private static JSONObject server(String path, String line) throws Exception {
		HashMap<String, String> fields = new HashMap<String, String>();
		// Reference and e-mail are read from the statics at call time, so they are the ones the
		// last submit left.
		fields.put("referenceNo", First.asdconinf.getStTmpRef());
		fields.put("PrimaryEmail", First.asdconinf.getStCfPEmail());
		fields.put("Line", line);
		return new JSONObject(TestHelp.post(path, fields));
	}

	/** Taps the row's delete and confirms. */
	private static void delete(MultiApplyNoAcc list, int position) {
		row(list, position).findViewById(R.id.img_delete).performClick();
		// The title is checked before confirming, so an unexpected dialog fails the test instead
		// of being confirmed.
		assertEquals("Remove", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
	}

	@Test
	public void applicantsAreAddedEditedAndDeleted() throws Exception {
		EvisaServer.start();
		MultiApplyNoAcc list = list(NoAccHelp.reference("Dupont", "Martin"));
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_add_multi_appy)).getCount());
		assertTrue(TestHelp.screenText(row(list, 1)).contains("Martin"));

		// Add: the steps start again with empty fields.
		list.findViewById(R.id.imv_addMore).performClick();
		assertEquals(Step1.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Add clears the applicant fields and sets the add-more flag as it starts Step1.
		assertEquals("", First.asdconinf.getStTmpSurname());
		assertTrue(MultiApplyNoAcc.apsdt.getBAddMoreMultiApply());

		// Edit: the row is loaded from the server into the review, which saves it back.
		row(list, 1).performClick();
		// The row is fetched from the server first, so the review intent appears only after that
		// call returns.
		TestHelp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent review = shadowOf(list).getNextStartedActivity();
		assertTrue(review.hasExtra(MultiApplyNoAcc.STATUS_EDIT));
		assertEquals("Martin", First.asdconinf.getStTmpSurname());
		First.asdconinf.setStTmpGivenName("Paul");
		Intent saved = NoAccHelp.submit(review);
		assertEquals("Data update successful.", ShadowToast.getTextOfLatestToast());
		// The change shows in the static list at the edited row, index 1.
		assertEquals("Paul", First.arrayListStoreData.get(1).getStTmpGivenName());
		assertEquals("Paul", server("/api/app/getAppTmp", First.arrayListStoreData.get(1).getStLine()).getJSONObject("model").getString("GivenName"));

		// Delete after the confirm dialog; the last applicant stays.
		MultiApplyNoAcc shown = list(saved);
		delete(shown, 0);
		TestHelp.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
		// After the first row is deleted, both the static list and the server's reference list
		// hold one applicant.
		assertEquals(1, First.arrayListStoreData.size());
		assertEquals(1, server("/api/app/checkstatus", null).getJSONObject("model").getJSONArray("ListRef").length());
		MultiApplyNoAcc last = list(shadowOf(shown).getNextStartedActivity());
		row(last, 0).findViewById(R.id.img_delete).performClick();
		// With one applicant left, the delete icon gives this warning instead of the remove
		// dialog.
		assertEquals(last.getString(R.string.sms_info_worning_remove), NoAccHelp.alertText());

		// At most 9 applicants.
		for (int i = 0; i < 8; i++) First.arrayListStoreData.add(new AppStoreDatas());
		// The list is rebuilt from the saved intent so that it reads the padded static list.
		MultiApplyNoAcc full = list(saved);
		full.findViewById(R.id.imv_addMore).performClick();
		assertEquals("Sorry, you can't add more", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(full).getNextStartedActivity());
	}

	@Test
	public void failedCallsAreNotTakenAsSuccess() throws Exception {
		EvisaServer server = EvisaServer.start();
		Intent intent = NoAccHelp.reference("Dupont", "Martin");
		// The real reference is kept so the delete part below can use it again.
		String reference = First.asdconinf.getStTmpRef();
		// A reference the server does not know: nothing is opened with partial data.
		First.asdconinf.setStTmpRef("KH000000");
		MultiApplyNoAcc list = list(intent);
		row(list, 0).performClick();
		TestHelp.waitFor(() -> NoAccHelp.alertText().startsWith("Sorry, the applicant could not be loaded"));
		assertNull(shadowOf(list).getNextStartedActivity());
		// With the contact and every row marked SUCCESS, a row tap on the status screen tries to
		// load the application, which fails for the unknown reference.
		First.asdconinf.setStPaymentStatus("SUCCESS");
		for (AppStoreDatas row : First.arrayListStoreData) row.setStPaymentStatus("SUCCESS");
		MultiStatusNoAcc status = Robolectric.buildActivity(MultiStatusNoAcc.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) status.findViewById(R.id.lv_check_status_multi);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TestHelp.waitFor(() -> NoAccHelp.alertText().startsWith("Sorry, the application could not be loaded"));
		assertNull(shadowOf(status).getNextStartedActivity());
		assertFalse(status.isFinishing());
		// Once the payment status is no longer SUCCESS, the edit icon tries to load the contact,
		// which fails for the unknown reference.
		First.asdconinf.setStPaymentStatus("null");
		MultiStatusNoAcc unpaid = Robolectric.buildActivity(MultiStatusNoAcc.class).setup().get();
		unpaid.findViewById(R.id.img_edit).performClick();
		TestHelp.waitFor(() -> NoAccHelp.alertText().startsWith("Sorry, the contact could not be loaded"));
		assertNull(shadowOf(unpaid).getNextStartedActivity());

		// No server: the delete fails and the row stays.
		First.asdconinf.setStTmpRef(reference);
		MultiApplyNoAcc shown = list(intent);
		// The server stops only after the list is built, so loading works and only the delete call
		// finds no server.
		server.stop();
		try {
			delete(shown, 1);
			TestHelp.waitFor(() -> "Sorry, the applicant could not be removed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(shown).getNextStartedActivity());
			assertEquals(2, First.arrayListStoreData.size());
		} finally {
			// The server is restarted in finally, so the tests that follow have one even if an
			// assertion fails.
			EvisaServer.start();
		}
	}
}
