/*
 * Holds only names and e-mail; the real Person is an interface.
 */
package com.google.android.gms.plus.model.people;

/** Stand-in for a Google+ profile: a name and the account's e-mail. */
public class Person {

	public static class Name {
		private final String familyName;
		private final String givenName;

		Name(String familyName, String givenName) {
			this.familyName = familyName;
			this.givenName = givenName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public String getGivenName() {
			return givenName;
		}
	}

	private final Name name;
	private final String email;

	public Person(String familyName, String givenName, String email) {
		this.name = new Name(familyName, givenName);
		this.email = email;
	}

	public Name getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
