/*
 * Runs the update check in three stages: a connectivity test, a background read of the store
 * version by VersionNameChecker, then a part-by-part comparison with the installed version on the
 * UI thread. The dialog appears only when the activity is a SlideShow that is still running and
 * isNewer returns true.
 */
package com.bralavo.tool;

import android.app.Activity;

import com.bralavo.Const;
import com.bralavo.SlideShow;

public class CheckApp {

	/**
	 * Compares the version on the store page with the app's own and, when the store's is newer,
	 * offers the update in SlideShow's dialog. Offline, or when the page cannot be read, it shows
	 * nothing.
	 */
	public static void check_new_version(final Activity activity) {
		try {
			// isConnected declares checked exceptions, so any failure there is treated like being
			// offline and the check is dropped.
			if (!Internet.isConnected(activity)) return;
		} catch (Exception e) {
			return;
		}
		VersionNameChecker checker = new VersionNameChecker() {
			@Override
			protected void onPostExecute(String storeVersion) {
				if (activity instanceof SlideShow && !activity.isFinishing()
						&& isNewer(storeVersion, AndroidSys.getApplicationName(activity))) {
					((SlideShow) activity).showDialogComfirm(activity, "Cambodia E-Visa",
							"Do you want to update new version?", "Yes", "No");
				}
			}
		};
		// The url must be set before execute, because doInBackground reads it with no default.
		checker.setUrl_id(Const.getInstance().getStoreUrl());
		checker.execute();
	}

	/** Compares dotted versions part by part, so "1.10" is newer than "1.9". */
	static boolean isNewer(String storeVersion, String appVersion) {
		if (storeVersion == null || appVersion == null) return false;
		String[] store = storeVersion.split("\\.");
		String[] app = appVersion.split("\\.");
		try {
			// Missing parts count as 0: "2" against "2.0.1" compares 2=2, 0=0, then 0<1, so the
			// store is not newer.
			for (int i = 0; i < Math.max(store.length, app.length); i++) {
				int s = i < store.length ? Integer.parseInt(store[i].trim()) : 0;
				int a = i < app.length ? Integer.parseInt(app[i].trim()) : 0;
				// The first unequal part decides: "1.10" against "1.9" finds 1=1, then 10>9, so it
				// returns true.
				if (s != a) return s > a;
			}
		} catch (NumberFormatException e) {
			// A part that is not a plain integer, such as "1.2b" or the single empty part of "",
			// makes the result false.
			return false;
		}
		// Every part equal, e.g. "1.0" against "1", means the versions are the same.
		return false;
	}
}
