/*
 * Holds only a resolution, no error code.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Play Services' ConnectionResult (not served as a usable package). */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final PendingIntent resolution;

	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
