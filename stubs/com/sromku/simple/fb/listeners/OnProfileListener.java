package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/** Stand-in for Simple Facebook's profile listener. */
public interface OnProfileListener {

	void onComplete(Profile profile);
}
