package com.sromku.simple.fb.entities;

/** Stand-in for a Facebook profile: a name and the account's e-mail. */
public class Profile {

	private final String lastName;
	private final String firstName;
	private final String email;

	public Profile(String lastName, String firstName, String email) {
		this.lastName = lastName;
		this.firstName = firstName;
		this.email = email;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getEmail() {
		return email;
	}
}
