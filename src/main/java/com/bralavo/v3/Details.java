/*
 * Shows the stored details of one application and, when both statuses are approved, offers a PDF
 * download. Every value comes from the static MultiStatus.apsdt object. onCreate first calls
 * getDataFromAllStep, which copies the fields into this activity's strings, rewrites the
 * yyyy-MM-dd dates in long form and turns the port code into its full name. Only after that are
 * the strings put into the TextViews. The two statuses set the title, whether the detail text
 * shows and whether the download button shows. The button's listener builds the PDF path from
 * stLine, stRefNo and the first given name that getDataFromAllStep stored.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralavo.PDFTools;
import com.bralavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Details extends Activity {
	/**
	 * Parallel arrays: the code at index i belongs to the full name at the same index in
	 * ArrFullEntryPort, and getDataFromAllStep relies on that pairing.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };

	/**
	 * getDataFromAllStep fills these before onCreate reads them. stPortOfEntryFull stays null when
	 * the code matches no entry.
	 */
	private String stRefNo, stApplyDate, stSurname, stPortOfEntryFull,
			stMiddleName, stGivenName, stSex, stDob, stCountry, stNationality,
			stResidentAdd, stPPNo, stPPIssueDate, stPPExpireDate,
			stCountryOfIssue, stEntryDate, stPortOfEntry, stLine, stFGivenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, because Android refuses window features
		// once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_details);

		TextView tvRefNo = (TextView) findViewById(R.id.tv_ref_no);
		TextView tvApplyDate = (TextView) findViewById(R.id.tv_apply_date);
		TextView tvEntryDate = (TextView) findViewById(R.id.tv_entry_date);
		TextView tvPointOfEntry = (TextView) findViewById(R.id.tv_point_of_entry);

		TextView txtSurName = (TextView) findViewById(R.id.review_surname);
		TextView txtMiddleName = (TextView) findViewById(R.id.review_middlename);
		TextView txtGivenName = (TextView) findViewById(R.id.review_givenname);
		TextView txtSex = (TextView) findViewById(R.id.review_sex);
		TextView txtDob = (TextView) findViewById(R.id.review_dob);
		TextView txtCountry = (TextView) findViewById(R.id.review_country);
		TextView txtCountryNationality = (TextView) findViewById(R.id.review_country_nationality);

		TextView txtResidentialAddress = (TextView) findViewById(R.id.review_residential_address);

		TextView txtPassportNumber = (TextView) findViewById(R.id.review_passport_number);
		TextView txtPassportIssueDate = (TextView) findViewById(R.id.review_ppIssueDate);
		TextView txtPassportExpiryDate = (TextView) findViewById(R.id.review_ppExpireDate);
		TextView txtCountryIssue = (TextView) findViewById(R.id.review_countryOfIssue);
		Button btnDownload = (Button) findViewById(R.id.btn_download);
		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);

		// A ParseException ends getDataFromAllStep at the date that failed, so the fields after it
		// stay null and their views show no text.
		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The payment status is checked first. For example, payment "Approved" with status
		// "PENDING-PASS" shows the detail text, uses the status as the title and hides the button.
		// Any other status with approved payment leaves both views as the layout declares them.
		if ("Approved".equals(MultiStatus.apsdt.getStPaymentStatus())) {
			if (MultiStatus.apsdt.getStStatus().trim().equals("Approved")
					&& MultiStatus.apsdt.getStPaymentStatus().trim()
							.equals("Approved")) {
				tvDetail.setVisibility(View.GONE);
				getActionBar().setTitle(MultiStatus.apsdt.getStStatus());
				btnDownload.setVisibility(View.VISIBLE);
			} else if (MultiStatus.apsdt.getStStatus().trim()
					.equals("PENDING-PASS")) {
				tvDetail.setVisibility(View.VISIBLE);
				getActionBar().setTitle(MultiStatus.apsdt.getStStatus());
				btnDownload.setVisibility(View.GONE);
			} else if (MultiStatus.apsdt.getStStatus().trim()
					.equals("Approved")) {
				tvDetail.setVisibility(View.GONE);
				getActionBar().setTitle(MultiStatus.apsdt.getStStatus());
				btnDownload.setVisibility(View.VISIBLE);
			}
		} else {
			// Any payment status other than "Approved", including null, hides both views and
			// titles the screen "Failed".
			btnDownload.setVisibility(View.GONE);
			tvDetail.setVisibility(View.GONE);
			getActionBar().setTitle("Failed");
		}

		tvRefNo.setText(stRefNo);
		tvApplyDate.setText(stApplyDate);
		tvEntryDate.setText(stEntryDate);
		tvPointOfEntry.setText(stPortOfEntryFull);
		txtSurName.setText(stSurname);
		txtMiddleName.setText(stMiddleName);
		txtGivenName.setText(stGivenName);
		txtSex.setText(stSex);
		txtDob.setText(stDob);
		txtCountry.setText(stCountry);
		txtCountryNationality.setText(stNationality);
		txtResidentialAddress.setText(stResidentAdd);
		txtPassportNumber.setText(stPPNo);
		txtPassportIssueDate.setText(stPPIssueDate);
		txtPassportExpiryDate.setText(stPPExpireDate);
		txtCountryIssue.setText(stCountryOfIssue);
		btnDownload.setOnClickListener(new OnClickListnerDownload());
	}

	private void getDataFromAllStep() throws ParseException {
		// Server dates arrive as yyyy-MM-dd and are shown as a month name: "2015-03-07" becomes
		// "March 07, 2015".
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		sdf.setLenient(false);

		stRefNo = MultiStatus.apsdt.getStTmpRef();
		stApplyDate = sdf.format(originalDate.parse(MultiStatus.apsdt
				.getStTmpApplyDate()));
		stSurname = MultiStatus.apsdt.getStTmpSurname();
		// The text "null" marks an absent value and is shown as empty text; the residential
		// address below is handled the same way.
		stMiddleName = "null".equals(MultiStatus.apsdt.getStTmpMiddleName()) ? ""
				: MultiStatus.apsdt.getStTmpMiddleName();
		stGivenName = MultiStatus.apsdt.getStTmpGivenName();
		stSex = MultiStatus.apsdt.getStTmpSex();
		stDob = sdf.format(originalDate.parse(MultiStatus.apsdt.getStTmpDob()));
		stCountry = MultiStatus.apsdt.getStTmpCOB();
		stNationality = MultiStatus.apsdt.getStTmpNationality();
		stResidentAdd = "null".equals(MultiStatus.apsdt.getStTmpResidentAdd()) ? ""
				: MultiStatus.apsdt.getStTmpResidentAdd();
		stPPNo = MultiStatus.apsdt.getStTmpPPNO();
		stPPIssueDate = sdf.format(originalDate.parse(MultiStatus.apsdt
				.getStTmpPPIssue()));
		stPPExpireDate = sdf.format(originalDate.parse(MultiStatus.apsdt
				.getStTmpPPExpire()));
		stCountryOfIssue = MultiStatus.apsdt.getStTmpPPCountry();
		stEntryDate = sdf.format(originalDate.parse(MultiStatus.apsdt
				.getStTmpEntryDate()));
		stPortOfEntry = MultiStatus.apsdt.getStTmpPortEntry();
		stLine = MultiStatus.apsdt.getStLine();
		// Only the first given name goes into the PDF path: "  Anna Maria " is trimmed and split
		// on whitespace, giving "Anna". A null given name leaves stFGivenName null.
		if (MultiStatus.apsdt.getStTmpGivenName() != null) {
			String[] givenNames = MultiStatus.apsdt.getStTmpGivenName().trim()
					.split("\\s+");
			stFGivenName = givenNames[0];
		}

		// The match ignores case, so "sr" gives "Siem Reap International Airport".
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(stPortOfEntry)) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The Up arrow closes the screen in the same way as the back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// handle back button for this activity
	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * The listener reads stLine, stRefNo and stFGivenName when the button is clicked. A null part
	 * is joined into the path as the text "null".
	 */
	private class OnClickListnerDownload implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The line, the reference and the first given name, joined with underscores.
			PDFTools.showPDFUrl(
					Details.this,
					"https://evisa.mfaic.gov.kh/images/download/20110211download/"
							+ stLine + "_" + stRefNo + "_" + stFGivenName
							+ ".pdf");
		}
	}
}
