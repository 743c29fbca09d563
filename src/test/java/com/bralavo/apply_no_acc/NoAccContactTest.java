/*
 * Runs the contact step of the no-account flow end to end. First rejects incomplete input one
 * field at a time, with a field error or a toast. Second then shows what was entered, and its edit
 * menu goes through EditUser and back. Robolectric does not run started activities, so the test
 * builds each screen from the intent it was sent and hands results back by hand. The static
 * First.asdconinf is shared state that the screens write, so it is checked after the edit.
 */
package com.bralavo.apply_no_acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.StandInRunner;
import com.bralavo.TestHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.EvisaServer;

/** The contact of a run without an account (First, Second, EditUser). */
@RunWith(StandInRunner.class)
public class NoAccContactTest {

	/**
	 * Selects the item whose text equals the given one; if several match, the last one wins. If
	 * none match, the selection stays as it was. Idling then runs anything the selection posted to
	 * the main looper.
	 */
	private static void select(Activity screen, int spinner, String item) {
		Spinner spn = (Spinner) screen.findViewById(spinner);
		for (int i = 0; i < spn.getCount(); i++) if (item.equals(spn.getItemAtPosition(i).toString())) spn.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void contactIsCheckedShownAndEdited() throws Exception {
		EvisaServer.start();
		First first = Robolectric.buildActivity(First.class).setup().get();
		ShadowActivity firstShadow = shadowOf(first);
		// With an empty form, the surname is checked first and reported as a field error, not a
		// toast.
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		assertNotNull(((EditText) first.findViewById(R.id.txt_surname)).getError());
		type(first, R.id.txt_surname, "Smith");
		type(first, R.id.txt_givenname, "Anna");
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		// Once the names are filled, validation moves on to the country spinner, which reports by
		// toast.
		assertEquals("The country field is required", ShadowToast.getTextOfLatestToast());
		select(first, R.id.spn_country, "France");
		type(first, R.id.txt_phone_number, "+33 1 23 45");
		type(first, R.id.txt_primary_email, "not an e-mail");
		// The e-mail format is checked after country and phone, again as a field error on the
		// field itself.
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		assertNotNull(((EditText) first.findViewById(R.id.txt_primary_email)).getError());
		type(first, R.id.txt_primary_email, "an@example.com");
		first.findViewById(R.id.btn_reconfirm_cont).performClick();
		assertEquals("The heard from field is required", ShadowToast.getTextOfLatestToast());
		// While any check fails, nothing is started.
		assertNull(firstShadow.peekNextStartedActivity());
		select(first, R.id.spn_heardFrom, "Travel agent");
		first.findViewById(R.id.btn_reconfirm_cont).performClick();

		// Second shows the contact; its edit goes through EditUser and back.
		ShadowActivity.IntentForResult toSecond = firstShadow.getNextStartedActivityForResult();
		// First starts Second for a result. Second is built from that exact intent, so the cancel
		// at the end can be sent back against it.
		assertEquals(Second.class.getName(), toSecond.intent.getComponent().getClassName());
		Second second = Robolectric.buildActivity(Second.class, toSecond.intent).setup().get();
		String shown = TestHelp.screenText(second.getWindow().getDecorView());
		assertTrue(shown, shown.contains("an@example.com") && shown.contains("Travel agent") && shown.contains("France"));
		shadowOf(second).clickMenuItem(R.id.action_no_acc_cont_info);
		ShadowActivity.IntentForResult toEdit = shadowOf(second).getNextStartedActivityForResult();
		EditUser edit = Robolectric.buildActivity(EditUser.class, toEdit.intent).setup().get();
		assertEquals("Anna", ((EditText) edit.findViewById(R.id.txt_givenname)).getText().toString());
		type(edit, R.id.txt_phone_number, "+33 9 87 65");
		edit.findViewById(R.id.btn_reconfirm_cont).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent edited = shadowOf(edit).getResultIntent();
		Bundle data = edited.getBundleExtra("data");
		assertEquals("France", data.getString("Country"));
		// Handing EditUser's result back by hand is what makes Second update its phone row and
		// First's static contact.
		shadowOf(second).receiveResult(toEdit.intent, Activity.RESULT_OK, edited);
		assertEquals("+33 9 87 65", ((TextView) second.findViewById(R.id.tvPhoneNo)).getText().toString());
		assertEquals("+33 9 87 65", First.asdconinf.getStCfPhoneNo());

		// Continue goes to Step1; Up warns, and its Ok closes Second and First.
		second.findViewById(R.id.btnFistContacInfoContinue).performClick();
		assertEquals(Step1.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		shadowOf(second).clickMenuItem(android.R.id.home);
		assertEquals("Your data entered will be lost.", NoAccHelp.alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOKAlD1).performClick();
		assertTrue(second.isFinishing());
		// Second closes as cancelled. Delivering that cancel to First makes First finish too, so
		// confirming the warning leaves neither screen open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
		firstShadow.receiveResult(toSecond.intent, Activity.RESULT_CANCELED, null);
		assertTrue(first.isFinishing());
	}
}
