/*
 * API, scope: plain Objects here.
 */
package com.google.android.gms.plus;

/** Stand-in for Google+ sign-in (not served as a usable package): the signed-in account's profile. */
public class Plus {

	public static final Object API = new Object();
	public static final Object SCOPE_PLUS_LOGIN = new Object();

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();
}
