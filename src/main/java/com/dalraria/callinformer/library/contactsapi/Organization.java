/*
 * Holds the company name and job title read from a contact's first organisation row.
 */
package com.dalraria.callinformer.library.contactsapi;

public class Organization {
	private String organization;
	private String title;

	public Organization(String organization, String title) {
		this.organization = organization;
		this.title = title;
	}

	public String getOrganization() { return organization; }

	public String getTitle() { return title; }
}
