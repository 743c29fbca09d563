package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.listeners.OnLogoutListener;

/**
 * Stand-in for Simple Facebook (not served as a usable package). Logging out ends at once.
 */
public class SimpleFacebook {

	private static SimpleFacebook instance;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) instance = new SimpleFacebook();
		return instance;
	}

	public void logout(OnLogoutListener listener) {
		listener.onLogout();
	}
}
