/*
 * Checks MultiStatus for one reference: an unpaid reference that offers payment again, edits its
 * contact through UpdateContactFirst and comes back from MultiApply with a reloaded list, and an
 * approved reference whose Details hand the PDF to a viewer. The screen reads its reference and
 * rows from Existing.apsExiting and Existing.arrayListStoreDataAppTmp, which each test sets before
 * building it. The FROM_REPORT extra or the BIfClickOnReport flag decides how Back and Up leave
 * the screen.
 */
package com.bralavo.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AccountsHelp;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.EvisaServer;

/** The status of one reference, its applicants, payment, contact and details. */
@RunWith(StandInRunner.class)
public class MultiStatusTest {

	/**
	 * Opens MultiStatus as the report view does; the extra's key and value are the same string.
	 */
	static final Intent FROM_REPORT = new Intent().putExtra("status_transaction_report_view", "status_transaction_report_view");

	@Test
	public void unpaidReferenceResubmitsEditsItsContactAndGoesOn() throws Exception {
		V3Help.login("status1");
		String ref = V3Help.save("Alpha");
		MultiStatus status = Robolectric.buildActivity(MultiStatus.class, FROM_REPORT).setup().get();
		assertTrue(V3Help.screen(status).contains(ref));
		// The reference was saved but never paid, so its status reads Failed.
		assertTrue(V3Help.screen(status).contains("Failed"));

		status.findViewById(R.id.tv_reSubmitPayment).performClick();
		V3Help.next(status, ConfirmBeforePayment.class);
		// Paying again puts the reference's amount for its one applicant into Existing.apsExiting.
		assertEquals("36", Existing.apsExiting.getStTmpAmount());

		// Edit contact: getContactApplicant, then UpdateContactFirst saves with updateContactClient.
		status.findViewById(R.id.img_edit).performClick();
		// The contact is fetched in the background before UpdateContactFirst starts, hence the
		// wait.
		TestHelp.waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
		UpdateContactFirst contact = Robolectric.buildActivity(UpdateContactFirst.class, V3Help.next(status, UpdateContactFirst.class)).setup().get();
		assertTrue(V3Help.screen(contact).contains("j@status1.example.com"));
		shadowOf(contact).clickMenuItem(R.id.action_no_acc_cont_info);
		TestHelp.waitFor(() -> true);
		V3Help.type(contact, R.id.txt_phone_number, "777");
		contact.findViewById(R.id.btn_reconfirm_cont).performClick();
		// Saving runs in the background, and the success toast marks its end.
		TestHelp.waitFor(() -> "Data update successful.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(V3Help.screen(contact).contains("777"));
		// The contact-update flag on Existing.apsExiting must be set after the save.
		assertTrue(Existing.apsExiting.getBooleanUpdateContactUser());
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("referenceNo", ref);
		assertEquals("777", new JSONObject(TestHelp.post("/api/app/getContactApplicant", f)).getJSONObject("model").getString("PhoneNo"));

		// Next opens MultiApply, whose result reloads the list.
		shadowOf(status).clickMenuItem(R.id.next);
		IntentForResult multi = shadowOf(status).getNextStartedActivityForResult();
		assertEquals(MultiApply.class.getName(), multi.intent.getComponent().getClassName());
		AppStoreDatas added = new AppStoreDatas();
		added.setStTmpSurname("Beta");
		// A row is added before the result is delivered, so the reload must show two rows.
		Existing.arrayListStoreDataAppTmp.add(added);
		shadowOf(status).receiveResult(multi.intent, Activity.RESULT_OK, new Intent());
		assertTrue(((ListView) status.findViewById(R.id.lv_check_status_multi)).getAdapter().getCount() == 2);
		status.onBackPressed();
		assertTrue(status.isFinishing());
	}

	@Test
	public void approvedVisaDetailsHandThePdfToPdfTools() throws Exception {
		EvisaServer server = V3Help.login("status2");
		// A paid reference with one applicant, which the server then approves.
		String ref = V3Help.paid(server, "Gamma");
		server.approve(ref);
		// As the Approved tab leaves it.
		Existing.apsExiting.setStPaymentStatus("Approved");
		Existing.apsExiting.setStTmpGetAppTmp("0");
		Existing.apsExiting.setBIfClickOnReport(true);
		Existing.arrayListStoreDataAppTmp.get(0).setStStatus("Approved");
		Existing.arrayListStoreDataAppTmp.get(0).setStPaymentStatus("Approved");
		// A second row of another status, whose line the server no longer has.
		AppStoreDatas gone = new AppStoreDatas();
		gone.setStStatus("Entered");
		gone.setStPaymentStatus("Approved");
		gone.setStLine("9");
		Existing.arrayListStoreDataAppTmp.add(gone);
		MultiStatus status = Robolectric.buildActivity(MultiStatus.class).setup().get();
		((ListView) status.findViewById(R.id.lv_check_status_multi)).performItemClick(null, 0, 0);
		TestHelp.waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
		Details details = Robolectric.buildActivity(Details.class, V3Help.next(status, Details.class)).setup().get();
		View download = details.findViewById(R.id.btn_download);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		Intent pdf = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		// The viewer is given a PDF whose file name contains the reference.
		assertTrue(pdf.getDataString().endsWith("/1_" + ref + "_Ann.pdf"));

		// The other row shows its own status, also in the view of the approved row recycled.
		ListView list = (ListView) status.findViewById(R.id.lv_check_status_multi);
		// Row 1 is drawn into row 0's view, so its status text must be set again rather than kept
		// from the approved row.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("Entered", ((TextView) recycled.findViewById(R.id.tv_evisaStatus1)).getText().toString());
		// Its record cannot be read: a warning, not Details with an empty record.
		list.performItemClick(null, 1, 1);
		assertTrue(AccountsHelp.alert().startsWith("Sorry, the application could not be loaded"));
		assertEquals(null, shadowOf(status).getNextStartedActivity());

		// Back and Up leave from every way in: from a report tab Back closes the screen...
		status.onBackPressed();
		assertTrue(status.isFinishing());
		assertEquals(null, shadowOf(status).getNextStartedActivity());
		// ...and after a payment of the apply flow Up shows and leads back to Existing.
		Existing.apsExiting.setBIfClickOnReport(false);
		MultiStatus afterPayment = Robolectric.buildActivity(MultiStatus.class).setup().get();
		assertTrue((afterPayment.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(afterPayment).clickMenuItem(android.R.id.home);
		assertTrue(afterPayment.isFinishing());
		assertEquals(Existing.class.getName(), shadowOf(afterPayment).getNextStartedActivity().getComponent().getClassName());
	}
}
