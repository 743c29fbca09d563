/*
 * getAccountName gives null until the client has connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google+ sign-in's Account (Plus.AccountApi): the signed-in account's name. */
public class Account {

	public String getAccountName(GoogleApiClient client) {
		Person person = GoogleApiClient.currentAccount(client);
		return person == null ? null : person.getEmail();
	}

	public void clearDefaultAccount(GoogleApiClient client) {
		GoogleApiClient.clearAccount();
	}
}
