/*
 * login answers at once, with no Facebook dialog; getInstance ignores the activity, so one login
 * state serves all activities.
 */
package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * Stand-in for Simple Facebook (not served as a usable package). It logs in only the account that a
 * test or the start command has set with signIn; with none set, login fails. Logging out ends at once.
 */
public class SimpleFacebook {

	private static SimpleFacebook instance;

	/** The device's Facebook account; null when none is set. */
	private static Profile account;

	private boolean loggedIn;

	public static void signIn(Profile profile) {
		account = profile;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) instance = new SimpleFacebook();
		return instance;
	}

	public void login(OnLoginListener listener) {
		if (account == null) {
			listener.onFail("No Facebook account is set on this device.");
		} else {
			loggedIn = true;
			listener.onLogin();
		}
	}

	public boolean isLogin() {
		return loggedIn;
	}

	/** The logged-in account's profile. */
	public void getProfile(OnProfileListener listener) {
		listener.onComplete(loggedIn ? account : null);
	}

	public void logout(OnLogoutListener listener) {
		loggedIn = false;
		listener.onLogout();
	}
}
