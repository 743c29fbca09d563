/*
 * Shows a fixed list of mission labels and opens a detail screen for the tapped row. On a tap it
 * reads the bundled JSON array resource and takes the object at the same index as the row. It
 * copies ten string fields from that object into intent extras and starts CambodiaMissionData with
 * them. A row's position is the only link to its record, so the label array and the JSON file must
 * list missions in the same order. Analytics tracking runs from onStart to onStop.
 */
package com.bralavo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CambodiaMission extends ListActivity {

	ListView lvCamMission;

	/**
	 * Entry i is paired with object i of the raw JSON array, so adding, removing or reordering a
	 * label needs the same change in the resource.
	 */
	String[] strCamMission = new String[] { "Australia ( Residence),New Zealand",
			"Belgium ( Residence ),Austria, Nethelands, EU, Luxembourg",
			"Brunei Darussalam, (Bandar Seri Begawan)",
			"People's Republic of China (Beijing)",
			"People's Republic of China (Guangzhou)",
			"People's Republic of China (Hong Kong)",
			"People's Republic of China (Shanghai)",
			"People's Republic of China (Chongqing)",
			"People's Republic of China (Kunming)",
			"People's Republic of China (Nanning)",
			"Republic of Cuba (Havana)",
			"Republic of France (Residence) Spain, Italy, Portugal, Greece",
			"Republic of France (Paris- Unesco)",
			"Federal Republic of Germany (Residence) Slovenia, Malta, Cyprus.",
			"Republic of India (Residence) Bangladesh, Sri Lanka, Pakistan",
			"Republic of Indonesia (Jakarta)", "Japan (Tokyo)",
			"Japan (Osaka)", "Japan (Nagoya)", "Japan (Sapporo)",
			"State of Kuwait", "Korea(D.P.R) (Pyong Yang)",
			"Republic of Korea (Seoul)", "Lao P.D.R (Vientiane)",
			"Malaysia (Kuala Lumpur)",
			"United Kingdom (Residence) Denmark, Finland, Norway,Sweden, Ireland",
			"Union of Myanmar (Yangon)", "Republic of The Philippines (Manila)",
			"Federation of Russia (Residence) Lithuania, Latvia, Estonia",
			"Republic of Singapore",
			"Switzerland Residence in Geneva, Switzerland",
			"Kingdom of Thailand (Bangkok)", "Kingdom of Thailand (Sa Kaew)",
			"Turkey", "U.S.A (Washington)", "U.S.A (UN, New York)",
			"U.S.A (Lowell)", "U.S.A (Washington)",
			"Socialist Republic of Vietnam (Hanoi)",
			"Socialist Republic of Vietnam (Ho Chi Minh)",
			"Islamic Republic of Pakistan ( Lahor City)", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_cambodia_mission_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// ListActivity requires the layout to hold a ListView with the id android.R.id.list.
		ListView lvCMW = (ListView) findViewById(android.R.id.list);
		// With only a layout id, ArrayAdapter expects each row layout to be a TextView and shows
		// each string's toString in it.
		lvCMW.setAdapter(new ArrayAdapter<String>(CambodiaMission.this,
				R.layout.activity_listview_title1, strCamMission));

		lvCMW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The resource is read and parsed again on every tap. Any failure is caught below
				// and only logged, so the tap then shows nothing, for example a missing key or a
				// position past the array's end.
				try {
					// Read data from local json file
					InputStream is = getApplicationContext().getResources()
							.openRawResource(R.raw.cmw_data);
					// The whole resource goes into one buffer sized by available() and is decoded
					// with the platform default charset.
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String readJson = new String(buffer);
					JSONArray jsonArray = new JSONArray(readJson);
					// The tapped row's position picks the record, e.g. the fourth row (position 3)
					// opens the fourth JSON object.
					JSONObject jOCam = (JSONObject) jsonArray.get(position);
					String stCountry, stChief, stPosition, stEmbassy, stAddress;
					String stTel, stTel1, stFax, stEmail, stWebsite;

					// getString throws JSONException when a key is absent, so every record needs
					// all ten keys.
					stCountry = jOCam.getString("Country");
					stChief = jOCam.getString("Chief");
					stPosition = jOCam.getString("Position");
					stEmbassy = jOCam.getString("Embassy");
					stAddress = jOCam.getString("Address");
					stTel = jOCam.getString("Tel");
					stTel1 = jOCam.getString("Tel1");
					stFax = jOCam.getString("Fax");
					stEmail = jOCam.getString("Email");
					stWebsite = jOCam.getString("Website");

					// The extras reuse the JSON key names, and CambodiaMissionData reads them back
					// by those exact names.
					Intent intentToCMSData = new Intent(
							getApplicationContext(), CambodiaMissionData.class);
					intentToCMSData.putExtra("Country", stCountry);
					intentToCMSData.putExtra("Chief", stChief);
					intentToCMSData.putExtra("Position", stPosition);
					intentToCMSData.putExtra("Embassy", stEmbassy);
					intentToCMSData.putExtra("Address", stAddress);
					intentToCMSData.putExtra("Tel", stTel);
					intentToCMSData.putExtra("Tel1", stTel1);
					intentToCMSData.putExtra("Fax", stFax);
					intentToCMSData.putExtra("Email", stEmail);
					intentToCMSData.putExtra("Website", stWebsite);
					startActivity(intentToCMSData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up arrow closes this screen and returns to the one that started it.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the visible period of this screen
		// for analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
