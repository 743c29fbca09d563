package com.bralavo.apply_no_acc;

import android.annotation.SuppressLint;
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
 * Read-only view of the application held in MultiStatusNoAcc.apsdt. The action bar title and the
 * download button follow its status and payment status. MultiStatusNoAcc closed itself when it
 * opened this screen, so Up and Back open it again.
 */
@SuppressLint("SimpleDateFormat")
public class DetailNoAcc extends Activity {
	/**
	 * Parallel to ArrFullEntryPort by index.
	 */
	private String[] ArrEntryPort = { "PP", "SR", "CY", "PO", "BV" };
	private String[] ArrFullEntryPort = { "Phnom Penh International Airport",
			"Siem Reap International Airport", "Cham Yeam (Koh Kong)",
			"Poi Pet (Banteay Meanchey)", "Bavet (Svay Rieng)" };

	private String stRefNo, stApplyDate, stSurname, stPortOfEntryFull,
			stMiddleName, stGivenName, stSex, stDob, stCountry, stNationality,
			stResidentAdd, stPPNo, stPPIssueDate, stPPExpireDate,
			stCountryOfIssue, stEntryDate, stPortOfEntry, stLine, stFGivenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_details);

		AppStoreDatas apsdt = MultiStatusNoAcc.apsdt;
		Button btnDownload = (Button) findViewById(R.id.btn_download);
		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);

		try {
			getDataFromAllStep();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A paid application shows its status as the title; only an approved one can be
		// downloaded.
		if ("Approved".equals(apsdt.getStPaymentStatus())) {
			getActionBar().setTitle(apsdt.getStStatus());
			tvDetail.setVisibility("PENDING-PASS".equals(apsdt.getStStatus().trim()) ? View.VISIBLE : View.GONE);
			btnDownload.setVisibility("Approved".equals(apsdt.getStStatus().trim()) ? View.VISIBLE : View.GONE);
		} else {
			btnDownload.setVisibility(View.GONE);
			tvDetail.setVisibility(View.GONE);
			getActionBar().setTitle("Failed");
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
	 * Copies the application fields and shows dates ("yyyy-MM-dd", the apply date with its time)
	 * as "MMMM dd, yyyy".
	 */
	private void getDataFromAllStep() throws ParseException {
		AppStoreDatas apsdt = MultiStatusNoAcc.apsdt;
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
		stPortOfEntry = apsdt.getStTmpPortEntry();
		// Keeps only the first word of the given name, for the file name of the e-Visa.
		if (stGivenName != null) {
			stFGivenName = stGivenName.trim().split("\\s+")[0];
		}
		for (int i = 0; i < ArrEntryPort.length; i++) {
			if (ArrEntryPort[i].equalsIgnoreCase(stPortOfEntry)) {
				stPortOfEntryFull = ArrFullEntryPort[i];
			}
		}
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
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(this, MultiStatusNoAcc.class));
	}

	private class OnClickListnerDownload implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PDFTools.showPDFUrl(DetailNoAcc.this, "https://evisa.mfaic.gov.kh/images/download/20110211download/"
					+ stLine + "_" + stRefNo + "_" + stFGivenName + ".pdf");
		}
	}
}
