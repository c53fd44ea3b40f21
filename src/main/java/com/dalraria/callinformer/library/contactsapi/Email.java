/*
 * Holds one email address read from a contact's data row.
 */
package com.dalraria.callinformer.library.contactsapi;

public class Email {
	private String address;

	public Email(String address) {
		this.address = address;
	}

	public String getAddress() { return address; }
}
