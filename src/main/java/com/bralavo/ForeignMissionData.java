/*
 * Shows one mission's header, title, phone, fax and email in the mission layout. It reads them as
 * strings from the extras of the Intent that started it and displays each value unchanged,
 * multi-line values included.
 */
package com.bralavo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ForeignMissionData extends Activity {
	
	private TextView tvHeader,
					 tvTitle,
					 tvTel,
					 tvFax,
					 tvEmail;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foreign_mission);
		
		tvHeader = (TextView) findViewById(R.id.tvFMHeader);
		tvTitle = (TextView) findViewById(R.id.tvFMTitle);
		tvTel = (TextView) findViewById(R.id.tvFMTel);
		tvFax = (TextView) findViewById(R.id.tvFMFax);
		tvEmail = (TextView) findViewById(R.id.tvFMEmail1);
		
		// The starting Intent must carry all five keys. A missing Tel or Email gives null, and the
		// contains calls below then throw.
		Bundle bundleFMCL = getIntent().getExtras();
		
		String stHeader = bundleFMCL.getString("Header");
		String stTitle = bundleFMCL.getString("Title");
		String stTel = bundleFMCL.getString("Tel");
		String stFax = bundleFMCL.getString("Fax");
		String stEmail = bundleFMCL.getString("Email");
		
		if (stTel.contains("\n")) {
			String[] spStTel = stTel.split("\n");
			// A trailing newline leaves a single number after the split.
			if (spStTel.length > 1) {
				spStTel[0] = null;
				spStTel[1] = null;
			}
		}
		
		if (stEmail.contains("\n")) {
			stEmail.split("\n");
		}
		
		tvHeader.setText(stHeader);
		tvTitle.setText(stTitle);
		tvTel.setText(stTel);
		tvFax.setText(stFax);
		tvEmail.setText(stEmail);
	}
}
