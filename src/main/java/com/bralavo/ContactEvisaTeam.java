/*
 * Contact screen that turns six text views into tap targets: the two phone entries place a call,
 * the three email entries open a send chooser addressed to the shown address, and the website
 * entry opens a browser view. Each tap first tries to restyle the tapped view's text from a color
 * state list parsed from the shared bg_tv_click resource, then builds and starts the matching
 * Intent. Every view has its own XmlResourceParser, opened in onCreate and closed in onDestroy.
 * The Up button in the action bar finishes the screen.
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

public class ContactEvisaTeam extends Activity {
	/**
	 * Views looked up in onCreate; the listeners below reach them through ContactEvisaTeam.this.
	 */
	TextView tvTelGI,tvEmailGI,tvTelPI,tvEmailPI,tvEmailPhotoHelp,tvWebsite;
	/**
	 * Email and website text captured once in onCreate, so later changes to the views' text do not
	 * reach the Intents.
	 */
	private String strEmailGI,strEmailPI,strEmailPH,strWebsite;
	/**
	 * One parser per view, each opened over the same bg_tv_click XML; a parser keeps its read
	 * position, so separate instances keep the views from moving each other's position.
	 */
	XmlResourceParser colorParserTelGI;
	XmlResourceParser colorParserTelPI;
	XmlResourceParser colorParserEmailGI;
	XmlResourceParser colorParserEmailPI;
	XmlResourceParser colorParserEmailHP;
	XmlResourceParser colorParserWebsite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws an
		// exception.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_contact_evisa_team);
		
		// Show the Up button in the action bar.
		setupActionBar();
		
		this.tvTelGI = (TextView) this.findViewById(R.id.tv_telGI);
		this.tvEmailGI = (TextView) this.findViewById(R.id.tv_EmailGI);
		this.tvTelPI = (TextView) this.findViewById(R.id.tv_TelPI);
		this.tvEmailPI = (TextView) this.findViewById(R.id.tv_EmailPI);
		this.tvEmailPhotoHelp = (TextView) this.findViewById(R.id.tv_EmailPhotoHelp);
		this.tvWebsite = (TextView) this.findViewById(R.id.tv_website);
		
		// The phone numbers are not cached here; their listeners read the view's text when the tap
		// happens.
		this.strEmailGI = this.tvEmailGI.getText().toString().trim();
		this.strEmailPI = this.tvEmailPI.getText().toString().trim(); 
		this.strEmailPH = this.tvEmailPhotoHelp.getText().toString().trim(); 
		this.strWebsite = this.tvWebsite.getText().toString().trim(); 
		// Parsers stay open for the activity's life; onDestroy closes all six.
		this.colorParserTelGI = this.getResources().getXml(R.drawable.bg_tv_click); 
		this.colorParserTelPI = this.getResources().getXml(R.drawable.bg_tv_click); 
		this.colorParserEmailGI = this.getResources().getXml(R.drawable.bg_tv_click); 
		this.colorParserEmailPI = this.getResources().getXml(R.drawable.bg_tv_click); 
		this.colorParserEmailHP = this.getResources().getXml(R.drawable.bg_tv_click);
		this.colorParserWebsite = this.getResources().getXml(R.drawable.bg_tv_click);
		this.tvTelGI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A parse failure is only printed, so the call below is still placed even if the
				// color cannot be applied.
				try {
					ColorStateList colorTelGI = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserTelGI);
					ContactEvisaTeam.this.tvTelGI.setTextColor(colorTelGI);
				} catch (XmlPullParserException e) {					
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent callIntentGI = new Intent(Intent.ACTION_CALL);
				// The text gets "tel:+" in front, so a view showing 441234 dials tel:+441234; the
				// shown number must not carry its own plus sign.
				callIntentGI.setData(Uri.parse("tel:+" + ContactEvisaTeam.this.tvTelGI.getText().toString().trim()));
				startActivity(callIntentGI);
			}
		});
		this.tvEmailGI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ColorStateList colorEmailGI = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserEmailGI);
					ContactEvisaTeam.this.tvEmailGI.setTextColor(colorEmailGI);
				} catch (XmlPullParserException e) {					
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// ACTION_SEND with text/plain lets the user choose a mail app; EXTRA_EMAIL needs a
				// String array, here holding one recipient.
				Intent EmailIntentGI = new Intent(Intent.ACTION_SEND);
				EmailIntentGI.putExtra(Intent.EXTRA_EMAIL, new String[]{ContactEvisaTeam.this.strEmailGI});
				EmailIntentGI.setType("text/plain");
				startActivity(EmailIntentGI);
			}
		});
		this.tvTelPI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ColorStateList colorTelPI = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserTelPI);
					ContactEvisaTeam.this.tvTelPI.setTextColor(colorTelPI);
				} catch (Exception e) {}						
				Intent callIntentPI = new Intent(Intent.ACTION_CALL);
				callIntentPI.setData(Uri.parse("tel:+" + ContactEvisaTeam.this.tvTelPI.getText().toString().trim()));
				startActivity(callIntentPI);
			}
		});
		this.tvEmailPI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ColorStateList colorEmailPI = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserEmailPI);
					ContactEvisaTeam.this.tvEmailPI.setTextColor(colorEmailPI);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent EmailIntentPI = new Intent(Intent.ACTION_SEND);
				EmailIntentPI.putExtra(Intent.EXTRA_EMAIL, new String[]{ContactEvisaTeam.this.strEmailPI});
				EmailIntentPI.setType("text/plain");
				startActivity(EmailIntentPI);
			}
		});
		this.tvEmailPhotoHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ColorStateList colorEmailPH = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserEmailHP);
					ContactEvisaTeam.this.tvEmailPhotoHelp.setTextColor(colorEmailPH);
				} catch (Exception e) {}				
				Intent EmailIntentPH = new Intent(Intent.ACTION_SEND);
				EmailIntentPH.putExtra(Intent.EXTRA_EMAIL, new String[]{ContactEvisaTeam.this.strEmailPH});
				EmailIntentPH.setType("text/plain");
				startActivity(EmailIntentPH);
			}
		});
		this.tvWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ColorStateList colorWebsite = ColorStateList.createFromXml(ContactEvisaTeam.this.getResources(), ContactEvisaTeam.this.colorParserWebsite);
					ContactEvisaTeam.this.tvWebsite.setTextColor(colorWebsite);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent IntentWebsite = new Intent(Intent.ACTION_VIEW);
				IntentWebsite.setDataAndType(Uri.parse("http://"+ContactEvisaTeam.this.strWebsite), "text/html");
				startActivity(IntentWebsite);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and closes each of the six parsers opened in onCreate.
		for (XmlResourceParser parser : new XmlResourceParser[] { colorParserTelGI, colorParserTelPI, colorParserEmailGI,
				colorParserEmailPI, colorParserEmailHP, colorParserWebsite })
			parser.close();
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled here; any other item goes to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this screen.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
