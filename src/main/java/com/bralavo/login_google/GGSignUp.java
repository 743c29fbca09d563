/*
 * Keeps FbSignUp's whole sign-up flow and changes only the profile it is prefilled from, the
 * sign-up tag it passes on and what Up does.
 */
package com.bralavo.login_google;

import android.view.MenuItem;

import com.bralavo.AppStoreDatas;
import com.bralavo.login_fb.FbSignUp;

/**
 * Sign-up form shown after a Google sign-in that found no account: FbSignUp's form, checks and
 * register call, prefilled from the Google profile that GGLogin keeps in apsGoogle. Up only closes it:
 * GGLogin has already cleared the Google account.
 */
public class GGSignUp extends FbSignUp {

	@Override
	protected AppStoreDatas prefill() {
		return GGLogin.apsGoogle;
	}

	@Override
	protected String signUpWith() {
		return "SignUpWithGG";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true consumes Up, so FbSignUp's handler never runs.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
