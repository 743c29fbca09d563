/*
 * Returns null while not connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google+ sign-in's People (Plus.PeopleApi): the signed-in account's profile. */
public class People {

	public Person getCurrentPerson(GoogleApiClient client) {
		return GoogleApiClient.currentAccount(client);
	}
}
