package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google+ sign-in (not served as a usable package): the signed-in account's profile. */
public class Plus {

	public static final Object API = new Object();
	public static final Object SCOPE_PLUS_LOGIN = new Object();

	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return GoogleApiClient.currentAccount(client);
		}
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			Person person = GoogleApiClient.currentAccount(client);
			return person == null ? null : person.getEmail();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.clearAccount();
		}
	}
}
