/*
 * Reads the installed package's versionName through the package manager, giving an empty string
 * when the lookup throws NameNotFoundException.
 */
package com.bralavo.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidSys {

	/** The app's own version name, as the manifest gives it. */
	public static String getApplicationName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
