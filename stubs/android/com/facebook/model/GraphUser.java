// Stand-in for the Facebook SDK's GraphUser (sign-in service, not rebuilt).
package com.facebook.model;

public class GraphUser {

	private String id, firstName, lastName;

	public GraphUser(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
