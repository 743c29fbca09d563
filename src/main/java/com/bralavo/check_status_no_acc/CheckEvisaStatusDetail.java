/*
 * Shows the saved details of one applicant of a checked reference and, once approved, lets the
 * user open the visa PDF. onCreate first copies and formats every field from
 * CheckDetailsMultiStatus.apsdt through getDataFromAllStep. It then picks the title and decides
 * whether the note and the download button show, and then fills the text views. The download
 * listener reads the line, reference and first given name that getDataFromAllStep stored in
 * fields, so it depends on that step having run. Leaving by Back or Up reopens the status list.
 */
package com.bralavo.check_status_no_acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.PDFTools;
import com.bralavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Read-only view of one applicant of the checked reference, after v3.Details, held in
 * CheckDetailsMultiStatus.apsdt. The action bar title and the download button follow its status
 * and payment status.
 */
public class CheckEvisaStatusDetail extends Activity {
	/**
	 * Parallel by index: a port's code and its full name.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	/**
	 * Must keep the same length and order as ArrEntryPort. A stored code with no match leaves
	 * stPortOfEntryFull null.
	 */
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };

	/**
	 * Filled by getDataFromAllStep; stLine, stRefNo and stFGivenName also make up the PDF file
	 * name.
	 */
	private String stRefNo, stApplyDate, stSurname, stPortOfEntryFull,
			stMiddleName, stGivenName, stSex, stDob, stCountry, stNationality,
			stResidentAdd, stPPNo, stPPIssueDate, stPPExpireDate,
			stCountryOfIssue, stEntryDate, stLine, stFGivenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires, so that getActionBar returns a
		// bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_details);

		Button btnDownload = (Button) findViewById(R.id.btn_download);
		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);

		// A date that fails to parse stops the copy at that point. Fields assigned after it, such
		// as the later dates, stay null, and the screen still opens.
		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A paid reference shows the applicant's status: a pending one the note, an approved one
		// the download. An unpaid one is shown as "Failed".
		String status = CheckDetailsMultiStatus.apsdt.getStStatus();
		// The payment status is compared with the text "null", not with a null reference, and with
		// "Failed". In that branch the download button's visibility is left as it is.
		if ("null".equals(CheckDetailsMultiStatus.apsdt.getStPaymentStatus()) || "Failed".equals(CheckDetailsMultiStatus.apsdt.getStPaymentStatus())) {
			tvDetail.setVisibility(View.GONE);
			getActionBar().setTitle("Failed");
		} else {
			tvDetail.setVisibility("PENDING-PASS".equals(status) ? View.VISIBLE : View.GONE);
			btnDownload.setVisibility("Approved".equals(status) ? View.VISIBLE : View.GONE);
			getActionBar().setTitle(status);
		}

		((TextView) findViewById(R.id.tv_ref_no)).setText(stRefNo);
		((TextView) findViewById(R.id.tv_apply_date)).setText(stApplyDate);
		((TextView) findViewById(R.id.tv_entry_date)).setText(stEntryDate);
		((TextView) findViewById(R.id.tv_point_of_entry)).setText(stPortOfEntryFull);
		((TextView) findViewById(R.id.review_surname)).setText(stSurname);
		((TextView) findViewById(R.id.review_middlename)).setText(stMiddleName);
		((TextView) findViewById(R.id.review_givenname)).setText(stGivenName);
		((TextView) findViewById(R.id.review_sex)).setText(stSex);
		((TextView) findViewById(R.id.review_dob)).setText(stDob);
		((TextView) findViewById(R.id.review_country)).setText(stCountry);
		((TextView) findViewById(R.id.review_country_nationality)).setText(stNationality);
		((TextView) findViewById(R.id.review_residential_address)).setText(stResidentAdd);
		((TextView) findViewById(R.id.review_passport_number)).setText(stPPNo);
		((TextView) findViewById(R.id.review_ppIssueDate)).setText(stPPIssueDate);
		((TextView) findViewById(R.id.review_ppExpireDate)).setText(stPPExpireDate);
		((TextView) findViewById(R.id.review_countryOfIssue)).setText(stCountryOfIssue);
		btnDownload.setOnClickListener(new OnClickListnerDownload());
	}

	/**
	 * Copies the applicant's fields and reformats dates from yyyy-MM-dd to "MMMM dd, yyyy"; the
	 * apply date comes as yyyy-MM-ddTHH:mm:ss, whose time part the parse leaves aside.
	 */
	private void getDataFromAllStep() throws ParseException {
		AppStoreDatas apsdt = CheckDetailsMultiStatus.apsdt;
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

		stRefNo = apsdt.getStTmpRef();
		stLine = apsdt.getStLine();
		stSurname = apsdt.getStTmpSurname();
		stMiddleName = "null".equals(apsdt.getStTmpMiddleName()) ? "" : apsdt.getStTmpMiddleName();
		stGivenName = apsdt.getStTmpGivenName();
		stSex = apsdt.getStTmpSex();
		stCountry = apsdt.getStTmpCOB();
		stNationality = apsdt.getStTmpNationality();
		stResidentAdd = "null".equals(apsdt.getStTmpResidentAdd()) ? "" : apsdt.getStTmpResidentAdd();
		stPPNo = apsdt.getStTmpPPNO();
		stCountryOfIssue = apsdt.getStTmpPPCountry();
		// The PDF's name takes the first word of the given name.
		if (stGivenName != null) {
			// Trims, splits on runs of whitespace and keeps the first part, so "  A B" gives "A".
			// Without the trim, leading spaces would make the first part empty.
			stFGivenName = stGivenName.trim().split("\\s+")[0];
		}
		// The loop does not stop at a match. With distinct codes at most one matches, and because
		// case is ignored, "pp" also gives the first name.
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(apsdt.getStTmpPortEntry())) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
		// Output uses the full month name and a two-digit day, so a stored day 7 of the third
		// month shows as "March 07, " followed by its year.
		stApplyDate = sdf.format(originalDate.parse(apsdt.getStTmpApplyDate()));
		stDob = sdf.format(originalDate.parse(apsdt.getStTmpDob()));
		stPPIssueDate = sdf.format(originalDate.parse(apsdt.getStTmpPPIssue()));
		stPPExpireDate = sdf.format(originalDate.parse(apsdt.getStTmpPPExpire()));
		stEntryDate = sdf.format(originalDate.parse(apsdt.getStTmpEntryDate()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through onBackPressed, so both ways reopen the list.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The status list closed itself to open this screen, so going back opens it again.
	 */
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(this, CheckDetailsMultiStatus.class));
	}

	private class OnClickListnerDownload implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PDFTools.showPDFUrl(CheckEvisaStatusDetail.this,
					"https://evisa.mfaic.gov.kh/images/download/20110211download/" + stLine + "_" + stRefNo + "_"
							+ stFGivenName + ".pdf");
		}
	}
}
