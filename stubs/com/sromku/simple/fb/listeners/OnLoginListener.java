package com.sromku.simple.fb.listeners;

/** Stand-in for Simple Facebook's login listener. */
public interface OnLoginListener {

	void onLogin();

	void onFail(String reason);
}
