/*
 * Asks the system ConnectivityManager for the active network and reports whether that network is
 * connected, which CheckApp uses to skip the store lookup when offline.
 */
package com.bralavo.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class Internet {

	/** True when the device has a connected network. */
	public static boolean isConnected(Context context) throws InterruptedException, IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
