/*
 * setAppOptOut and setDryRun are ignored here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Play Services' GoogleAnalytics (not served as a usable package); it sends nothing. */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
	}

	public void setDryRun(boolean dryRun) {
	}
}
