/*
 * Displays one mission record received as intent extras and turns its phone, email and website
 * fields into actions. The strings are read once in onCreate into final locals, which the click
 * listeners capture, so every tap uses the values from the launching intent. A phone tap first
 * restyles that text from a color state list resource and then places a call. An email tap sends a
 * plain-text intent addressed to the mission, and a website tap opens the address as HTML. The
 * second phone row and its label are hidden when the value reads "N/A".
 */
package com.bralavo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CambodiaMissionData extends Activity {

	/**
	 * These are assigned in onCreate before any listener is attached, so the listeners can use
	 * them directly.
	 */
	private TextView tvCountry, tvChiefMission, tvAdd, tvTel, tvFax, tvEmail,
			tvWebsite, tvPosition, tvTel1, tvTitleTel1;
	/**
	 * Passed with the website URI so the view intent resolves to an app that handles HTML.
	 */
	private static final String HTML_MIME_TYPE = "text/html";
	/**
	 * A new parser is loaded on each tap and kept in these fields.
	 */
	XmlResourceParser colorParserTel1, colorParserTelGI, colorParserEmailGI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView, which the framework requires.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_cambodia_mission);
		tvCountry = (TextView) findViewById(R.id.tvCountry);
		tvChiefMission = (TextView) findViewById(R.id.tvChiefMission);
		tvAdd = (TextView) findViewById(R.id.tvContAdd);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvTel1 = (TextView) findViewById(R.id.tvTel1);
		tvFax = (TextView) findViewById(R.id.tvFax);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvWebsite = (TextView) findViewById(R.id.tvWebsite);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvTitleTel1 = (TextView) findViewById(R.id.tvTitleTel1);

		// Get data from previous page(CambodiaMission.java)
		Bundle bundleCMWD = getIntent().getExtras();
		final String stCountry = bundleCMWD.getString("Country");
		final String stChief = bundleCMWD.getString("Chief");
		final String stPosition = bundleCMWD.getString("Position");
		bundleCMWD.getString("Embassy");
		final String stAddress = bundleCMWD.getString("Address");
		final String stTel = bundleCMWD.getString("Tel");
		final String stTel1 = bundleCMWD.getString("Tel1");
		final String stFax = bundleCMWD.getString("Fax");
		final String stEmail = bundleCMWD.getString("Email");
		final String stWebsite = bundleCMWD.getString("Website");

		tvCountry.setText(stCountry);
		tvChiefMission.setText(stChief);
		tvPosition.setText(stPosition);
		tvAdd.setText(stAddress);
		tvTel.setText(stTel);
		tvFax.setText(stFax);
		tvEmail.setText(stEmail);
		tvWebsite.setText(stWebsite);

		// The check ignores case, so "n/a" also hides the number and its label. A missing Tel1
		// extra would be null here and make this call throw.
		if (stTel1.equalsIgnoreCase("N/A")) {
			tvTel1.setVisibility(View.GONE);
			tvTitleTel1.setVisibility(View.GONE);

		} else {
			tvTel1.setText(stTel1);
			tvTel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Loads bg_tv_click as a ColorStateList and applies it to the tapped text.
						// A parse failure is only logged, and the call still goes ahead.
						colorParserTel1 = getResources().getXml(
								R.drawable.bg_tv_click);
						ColorStateList colorTel1 = ColorStateList
								.createFromXml(getResources(), colorParserTel1);
						tvTel1.setTextColor(colorTel1);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// ACTION_CALL dials at once instead of opening the dialer, which needs the
					// CALL_PHONE permission. The number is trimmed and prefixed, e.g. " 12345 "
					// becomes "tel:+12345".
					Intent callIntentTel1 = new Intent(Intent.ACTION_CALL);
					callIntentTel1.setData(Uri.parse("tel:+"
							+ stTel1.trim()));
					startActivity(callIntentTel1);
				}
			});
		}

		tvTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					colorParserTelGI = getResources().getXml(
							R.drawable.bg_tv_click);
					ColorStateList colorTelGI = ColorStateList
							.createFromXml(getResources(), colorParserTelGI);
					tvTel.setTextColor(colorTelGI);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent callIntentGI = new Intent(Intent.ACTION_CALL);
				callIntentGI.setData(Uri.parse("tel:+"
						+ stTel.trim()));
				startActivity(callIntentGI);
			}
		});

		tvEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					colorParserEmailGI = getResources().getXml(
							R.drawable.bg_tv_click);
					ColorStateList colorEmailGI = ColorStateList
							.createFromXml(getResources(), colorParserEmailGI);
					tvEmail.setTextColor(colorEmailGI);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent EmailIntentGI = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array of recipients. The text/plain type lets any app that
				// sends plain text handle it.
				EmailIntentGI.putExtra(Intent.EXTRA_EMAIL,
						new String[] { stEmail });
				EmailIntentGI.setType("text/plain");
				startActivity(EmailIntentGI);
			}
		});

		tvWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("http://" + stWebsite),
						HTML_MIME_TYPE);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen and returns to the list.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
